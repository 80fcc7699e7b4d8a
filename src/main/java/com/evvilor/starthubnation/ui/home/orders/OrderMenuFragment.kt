/*
 * Shows a paged list of products where the user picks quantities, keeps a live cart count and
 * total, and opens checkout with the picked items. onViewCreated attaches the presenter, wires the
 * clicks, toolbar and list, then loads page 0 with the loader shown. The presenter answers through
 * apiSuccess, apiError or apiFaliure, and setData appends the rows and advances pageNo. pageNo,
 * moreData and isRefreshingFlag are shared by the scroll listener, hitApi and setData, and decide
 * whether a request starts, whether the loader shows and whether the list is cleared. dataList is
 * the single list read by the adapter, the count and the total.
 */
package com.evvilor.starthubnation.ui.home.orders

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.order.OrderData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.orders.checkout.CheckoutFragment
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import okhttp3.ResponseBody

class OrderMenuFragment : Fragment(), OrderMenuContract.View {

    /**
     * Created with the fragment, but it only delivers callbacks once init has attached this view.
     */
    private val presenter = OrderMenuPresenter()
    /**
     * Next page to request: starts at 0 and is raised in setData after each successful response,
     * so the first load asks for "0" and the first scroll load asks for "1".
     */
    private var pageNo = 0
    /**
     * Gates the scroll listener: no further page is requested while this is false.
     */
    private var moreData = false
    /**
     * The adapter holds this same list, so setData changes it in place and then notifies the
     * adapter.
     */
    private val dataList = ArrayList<OrderData>()
    private var loadingBox: LoadingDialog? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * True only for the first load, which lets the presenter show the loading dialog; scroll loads
     * set it false and run without the dialog.
     */
    private var isRefreshingFlag = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_menu, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before hitApi so that the presenter has a view and loadingBox exists.
        init(view);
        clickEvents()
        setToolBar()
        setRecyclerView();
        isRefreshingFlag = true;
        hitApi()
    }

    private fun clickEvents() {
        view!!.findViewById<RelativeLayout>(R.id.rlBottom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context!!.checkLoginStatus()) {
                    // The count comes from the label that checkCartCount fills, so that label must
                    // hold an integer before any click.
                    val cartCount = Integer.parseInt(requireView().findViewById<TextView>(R.id.tvCartCount).text.toString())
                    if (cartCount > 0) {
                        val fragment = CheckoutFragment()
                        val bundle = Bundle()
                        // Checkout receives only the picked items, as JSON under the "list" key.
                        bundle.putString("list", Gson().toJson(getList()))
                        fragment.arguments = bundle
                        // add leaves this fragment under checkout and puts the change on the back
                        // stack, so Back returns here with the picks still set.
                        activity?.supportFragmentManager?.beginTransaction()?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)?.
                                add(R.id.frameLayout, fragment)?.addToBackStack(null)?.commit()
                    } else {
                        view?.let { it.showSnack(getString(R.string.error_empty_cart)) }
                    }
                }
            }
        })
    }

    /**
     * Builds a new list of the items whose quantityWant is above zero, in list order; it holds the
     * same item objects.
     */
    private fun getList(): ArrayList<OrderData> {
        val arraylist = ArrayList<OrderData>()
        for (i in 0 until dataList.size) {
            if (dataList[i].quantityWant > 0) {
                arraylist.add(dataList[i])
            }
        }

        return arraylist
    }

    private fun hitApi() {
        // Uses the view's context, so once the view is gone the request is skipped and the offline
        // branch runs.
        val context = getView()?.getContext()
        if (context != null && context.isNetworkActive()) {
            presenter.apiGetProducts(isRefreshingFlag, pageNo.toString())
        } else {
            getView()?.let { it.showSnack(R.string.network_error) }
            // Only a scroll for a later page (not a pull or the first load) cleared moreData before this check.
            if (pageNo > 0 && !isRefreshingFlag) moreData = true
        }
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = layoutManager
        // Each quantity change in a row recomputes the count and total over the whole list.
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = OrderAdapter(context, dataList, object : OrderAdapter.OnItemClickListener {
            override fun onItemClick() {
                checkCartCount();
                calculateTotal()
            }
        })
        recyclerViewScrollPaging()
    }

    /**
     * Sums quantityWant times price over the picked items; 2 at 3.5 plus 1 at 4.0 gives 11.0,
     * shown as the currency, a space and "11.00". price is read only for items with a quantity
     * above zero.
     */
    private fun calculateTotal() {
        var totalAmount = 0.0;
        for (i in 0 until dataList.size) {
            if (dataList[i].quantityWant > 0) {
                totalAmount += dataList[i].quantityWant * dataList[i].price!!
            }

        }
        requireView().findViewById<TextView>(R.id.tvTotal).text = getString(R.string.currency) + " " + String.format("%.2f", totalAmount)

    }

    /**
     * Counts distinct picked items, not units: 3 of one product counts as 1.
     */
    private fun checkCartCount() {
        var count = 0;
        for (i in 0 until dataList.size) {
            if (dataList[i].quantityWant > 0) {
                count++
            }
        }
        requireView().findViewById<TextView>(R.id.tvCartCount).text = count.toString();
    }

    private fun recyclerViewScrollPaging() {
        requireView().findViewById<RecyclerView>(R.id.rvData).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (moreData) {
                    // Fires when the last row is fully visible, for example position 19 after a
                    // first page of 20.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                        // Cleared before the request so further scroll events cannot start
                        // duplicate loads; setData sets it again only after a full page, and
                        // hitApi when offline.
                        moreData = false;
                        isRefreshingFlag = false;
                        hitApi();
                    }
                }
            }
        });
    }

    private fun setToolBar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let {
                    it.onBackPressed()
                }
            }
        })
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.let { it.setLoading(isLoading) }
    }

    /**
     * Called when the request itself fails; apiError handles a response with an error status.
     */
    override fun apiFaliure() {
        getView()?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let {
            activity?.displayApiError(errorBody, view)
        };

    }

    override fun apiSuccess(data: List<OrderData>?) {
        // A null result becomes an empty list, so setData still runs, clears moreData and advances
        // pageNo.
        setData(data as ArrayList<OrderData>? ?: ArrayList());
    }

    private fun setData(arrayList: ArrayList<OrderData>) {
        // Only the first page replaces the list; after page 0 returns 20 rows, page 1 is appended
        // to make 40.
        if (pageNo == 0) {
            dataList.clear();
        }
        dataList.addAll(arrayList);
        // a full page of 20 means more pages may follow
        moreData = arrayList.size == 20;
        pageNo++;
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter.notifyDataSetChanged();

    }


    override fun onDestroyView() {
        // Callbacks after this would reach a view that is gone; init attaches again if it comes back.
        presenter.detachView();
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches again when the fragment itself is destroyed.
        presenter.detachView();
    }
}

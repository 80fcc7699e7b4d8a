/*
 * Shows the order history as a paged list that supports pull-to-refresh and cancelling an order.
 * onViewCreated attaches the presenter, builds the list and requests page 0. The presenter answers
 * through apiSuccess, and setData then appends the page, advances pageNo and sets moreData. The
 * scroll listener asks for the next page only while moreData is set, while a pull resets pageNo so
 * the list is replaced. A confirmed cancel stores the row in pos, so that apiSuccessCancel can
 * update that row when the presenter replies.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.orderhistory.OrderHistoryData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_order_history.*

import okhttp3.ResponseBody

class OrderHistoryFragment : Fragment(), OrderHistoryContract.View {


    /**
     * Row index of the order most recently confirmed for cancellation; apiSuccessCancel writes the
     * returned status into this row.
     */
    private var pos: Int = 0
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Page number sent with the next request. setData raises it after each delivered page, so once
     * page 0 arrives it is 1.
     */
    private var pageNo: Int = 0
    /**
     * True only when the last page held a full 20 items. The scroll listener clears it before it
     * requests the next page, so that repeated onScrolled calls during a request do not send
     * duplicates.
     */
    private var moreData: Boolean = false
    /**
     * Passed to the presenter as isRefreshing. Only the first load sets it true, which brings up
     * the blocking loading dialog; pulls and scroll pages use the swipe spinner instead.
     */
    private var isRefreshingFlag: Boolean = false

    /**
     * The adapter is given this same list, so it is changed in place and the adapter is then
     * notified.
     */
    private val dataList = ArrayList<OrderHistoryData>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init(view)
        setToolbar()
        setRecyclerView()
        setClickEvents()
        // The first load uses the loading dialog rather than the swipe spinner.
        isRefreshingFlag = true
        hitApi()
        setRefresh()
        recyclerViewScrollPaging()
    }

    private fun recyclerViewScrollPaging() {
        rvOrderHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the last item is fully visible
                if (moreData && layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                    moreData = false
                    isRefreshingFlag = false
                    swipe.isRefreshing = true
                    hitApi()

                }
            }
        })
    }

    private fun setRefresh() {
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                isRefreshingFlag = false
                // With pageNo at 0, setData clears dataList before adding the results. For
                // example, after pages 0 and 1 have loaded pageNo is 2; a pull sets it to 0, the
                // response replaces the list, and pageNo becomes 1.
                pageNo = 0
                hitApi()
            }
        })
    }

    private fun hitApi() {
        // When offline, a snackbar is shown, no request is made and the spinner stops.
        if (view!=null && view!!.context!=null && view!!.context!!.isNetworkActive())
            presenter.apiGetMyOrders(isRefreshingFlag, pageNo.toString())
        else {
            view?.showSnack(R.string.network_error)
            swipe?.isRefreshing = false
            // Only a scroll for a later page (not a pull or the first load) cleared moreData before this check.
            if (pageNo > 0 && !isRefreshingFlag) moreData = true
        }
    }

    private val presenter = OrderHistoryPresenter()
    private var loadingBox: LoadingDialog? = null


    private fun init(view: View) {
        pageNo = 0
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)

    }
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Transport failure: shows the generic error and stops the spinner. The presenter has already
     * hidden the dialog.
     */
    override fun apiFaliure() {
        view?.showSomeWWerror()
        swipe.isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody,view)
        swipe.isRefreshing = false
    }

    override fun apiSuccess(data: List<OrderHistoryData>?) {
        // The empty-state text shows only when the first page is empty or missing. An empty later
        // page just ends paging.
        if (data.isNullOrEmpty() && pageNo==0){
            tvNoData.visibility = View.VISIBLE
            tvNoData.text = getString(R.string.no_order_available)
        }
        else
            tvNoData.visibility = View.GONE

        // A missing list counts as an empty page.
        setData(data as ArrayList<OrderHistoryData>? ?: ArrayList())
        swipe.isRefreshing = false
    }

    private fun setToolbar() {
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Only the status of the stored row is replaced, and only that row is redrawn.
     */
    override fun apiSuccessCancel(data: OrderHistoryData?) {
        dataList[pos].status = data?.status
        rvOrderHistory.adapter.notifyItemChanged(pos)
        view?.showSnack("Your order with "+data?.orderNumber.toString()+" has been canceled successfully.")
    }

    private fun setData(data: ArrayList<OrderHistoryData>) {

        // Example: page 0 returns 20 orders, so the list is replaced, moreData becomes true and
        // pageNo 1. Page 1 then returns 7 orders, which are appended; moreData becomes false and
        // scrolling stops requesting.
        if (pageNo == 0) {
            dataList.clear()
        }

        dataList.addAll(data)
        // A full page of 20 means more pages may follow
        moreData = data.size == 20
        pageNo++
        rvOrderHistory.adapter.notifyDataSetChanged()

    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(view?.context)
        rvOrderHistory.layoutManager = layoutManager
        // Each row's click opens a yes/no dialog; only "yes" sends the cancel request for that
        // order id.
        rvOrderHistory.adapter = OrderHistoryAdapter(context, dataList, object : OrderHistoryAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, orderId: String?) {

                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(getString(R.string.order_message))
                builder.setPositiveButton(getString(R.string.option_yes)) { dialog, which ->

                    pos = position
                    if (view != null && view?.context != null && view?.context!!.isNetworkActive())
                        presenter.apiCancelOrder(orderId!!)
                    else
                        view?.showSnack(R.string.network_error)


                    dialog.cancel()
                }

                builder.setNegativeButton(getString(R.string.option_no)) { dialog, which ->
                    dialog.cancel()
                }

                builder.show()

            }

        })
    }

    override fun onDestroyView() {
        // The presenter's callbacks touch the views, so they must not come once the view is gone;
        // init attaches again if it comes back.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches again when the fragment itself is destroyed.
        presenter.detachView()
    }

    private fun setClickEvents() {


    }
}

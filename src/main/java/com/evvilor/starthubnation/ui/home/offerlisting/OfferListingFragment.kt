/*
 * Shows a paged offer list for the category whose id arrives in the host activity's "catId" extra,
 * titled from its "name" extra. The first page is requested from init; results flow through
 * apiSuccess into setData, which replaces or extends dataList. A scroll listener asks for the next
 * page when the last row is fully visible and the previous page was full. A pull-to-refresh starts
 * again at page zero. Every outcome stops the swipe spinner.
 */
package com.evvilor.starthubnation.ui.home.offerlisting

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.offers.OfferCategoryData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.fragment_order_history.*

import okhttp3.ResponseBody

class OfferListingFragment : Fragment(), OfferListingContract.View {

    /**
     * Attached in init and detached in onDestroyView, so callbacks only reach this fragment while
     * its view exists.
     */
    private val presenter = OfferListingPresenter()

    private var loadingBox: LoadingDialog? = null
    /**
     * This is the next page to request. Zero means the next result replaces the list instead of
     * appending to it.
     */
    private var pageNo = 0
    /**
     * This is true only for the first load from init. Pulls and scroll paging set it to false
     * before calling hitApi. It is passed to the presenter as refreshingFlag.
     */
    private var isRefreshingFlag: Boolean = false
    private var layoutManager: LinearLayoutManager? = null
    private val dataList = arrayListOf<OfferCategoryData>()
    /**
     * Set only when the last page held exactly 20 items. Scroll paging is allowed only while it is
     * true.
     */
    private var moreData = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setToolbar()
        setRecyclerView()
    }

    private fun recyclerViewScrollPaging() {
        rvOrderHistory.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 20 rows loaded, this fires when row index 19 is fully visible.
                // layoutManager is read here only at scroll time, after setRecyclerView has
                // assigned it.
                if (moreData && layoutManager?.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                    // Clearing this at once stops later scroll events from sending duplicate
                    // requests while this one is in flight.
                    moreData = false
                    isRefreshingFlag = false
                    swipe.isRefreshing = true
                    hitApi()
                }
            }
        })
    }

    private fun setRefresh() {
        swipe.setOnRefreshListener {
            isRefreshingFlag = false
            pageNo = 0
            hitApi()
        }
    }

    private fun hitApi() {
        // Without an attached view nothing is sent. When offline, a snackbar is shown instead and
        // the spinner stops.
        if (view?.context != null && view!!.context.isNetworkActive())
            // The page number goes as a string. The category id is read from the host activity's
            // intent on every request.
            presenter.apiGetOfferCategory(isRefreshingFlag, pageNo.toString(), activity?.intent!!.getStringExtra("catId"))
        else {
            view?.showSnack(R.string.network_error)
            swipe?.isRefreshing = false
            // Only a scroll for a later page (not a pull or the first load) cleared moreData before this check.
            if (pageNo > 0 && !isRefreshingFlag) moreData = true
        }
    }

    private fun init(view: View) {
        pageNo = 0
        tvTitle.text= activity?.intent?.getStringExtra("name")
        // These values must be set, and the presenter attached, before hitApi, so the first
        // request is page "0" and its reply reaches this view.
        isRefreshingFlag = true
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        setRefresh()
        hitApi()
        recyclerViewScrollPaging()
    }

    private fun setToolbar() {
        toolbar?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        rvOrderHistory.layoutManager = layoutManager
        // The adapter shares the dataList instance, so setData's changes appear after
        // notifyDataSetChanged.
        rvOrderHistory.adapter = OffersListingAdapter(context, dataList)
    }

    /**
     * The presenter drives this modal loading dialog, separate from the swipe spinner.
     */
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
        swipe.isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
        swipe.isRefreshing = false
    }

    override fun apiSuccess(data: List<OfferCategoryData>?) {
        // The empty message appears only when the first page is empty or missing. An empty later
        // page keeps the existing list.
        if (data.isNullOrEmpty() && pageNo == 0) {
            tvNoData.visibility = View.VISIBLE
            tvNoData.text = getString(R.string.no_offers_available)
        } else
            tvNoData.visibility = View.GONE
        // A null page becomes an empty list, so setData still runs and advances pageNo.
        setData(data as ArrayList<OfferCategoryData>? ?: ArrayList())
        swipe.isRefreshing = false
    }

    private fun setData(newItems: ArrayList<OfferCategoryData>) {
        if (pageNo == 0)
            dataList.clear()
        dataList.addAll(newItems)
        // Example: a full page of 20 items keeps paging on, while a page of 7 items ends it until
        // the next refresh.
        if (newItems.size == 20) {
            moreData = true
        } else
            moreData = false
        // After page 0 loads, pageNo is 1, so the next scroll request sends "1". A pull resets it
        // to 0.
        pageNo++
        rvOrderHistory.adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // Callbacks after this would reach a view that is gone; init attaches again if it comes back.
        presenter.detachView()
        super.onDestroyView()
    }
}

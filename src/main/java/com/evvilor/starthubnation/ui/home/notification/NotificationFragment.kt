/*
 * Shows a paged list of notifications in a RecyclerView and gets each page through
 * NotificationPresenter, which answers through the NotificationContract.View callbacks. The first
 * load runs from onViewCreated with the loading dialog. Pull-to-refresh restarts at page zero, and
 * scrolling to the last fully visible row asks for the next page while moreData is set. The shared
 * fields pageNo, moreData and isRefreshingFlag steer this flow: setData replaces or appends rows,
 * moves pageNo on, and turns paging back on only after a full page of 20. init must attach the
 * presenter before hitApi runs, because results come back through that link.
 */
package com.evvilor.starthubnation.ui.home.notification

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.notification.NotificationData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import okhttp3.ResponseBody

class NotificationFragment : Fragment(), NotificationContract.View {

    //------------------------------------------------------------------------------------------------------------------
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The adapter is built over this exact instance, so it is changed in place and the adapter is
     * told to redraw rather than being given a new list.
     */
    private val dataList = arrayListOf<NotificationData>()
    private val presenter = NotificationPresenter()
    private var loadingBox: LoadingDialog? = null
    /**
     * Gates the scroll listener, and only a page of exactly 20 items sets it.
     */
    private var moreData: Boolean = false
    /**
     * Holds the next page to request, starting at 0. It also decides whether setData replaces or
     * appends rows and whether an empty result shows the empty-state animation.
     */
    private var pageNo: Int = 0
    /**
     * Passed to the presenter as showLoader: true shows the blocking LoadingDialog, and false
     * leaves the swipe spinner as the only indicator.
     */
    private var isRefreshingFlag: Boolean = false

    //------------------------------------------------------------------------------------------------------------------
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This layout must contain the toolbar, tvTitle, swipe, rvOrderHistory, tvNoData and
        // animationView ids that the later findViewById calls look up.
        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setRecyclerView()

        // The first load uses the dialog rather than the swipe spinner. init has already attached
        // the presenter, so the reply can reach this view.
        isRefreshingFlag = true
        hitApi()

        setRefresh()
        setToolbar()
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun setToolbar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun setRefresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            // A pull sets pageNo back to 0 so setData clears the old rows, and the swipe layout's
            // own spinner stands in for the dialog.
            isRefreshingFlag = false
            pageNo = 0
            hitApi()
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun hitApi() {
        // Without a connection no request is sent, a snackbar is shown and the spinner stops.
        if (view?.context?.isNetworkActive() == true)
            presenter.apiGetNotifications(
                isRefreshingFlag,
                pageNo.toString()
            )
        else view?.let {
            it.showSnack(R.string.network_error)
            it.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
            // Only a scroll for a later page (not a pull or the first load) cleared moreData before this check.
            if (pageNo > 0 && !isRefreshingFlag) moreData = true
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun setRecyclerView() {

        layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).adapter = NotificationAdapter(context, dataList)
        recyclerViewScrollPaging()
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun recyclerViewScrollPaging() {
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (moreData) {
                    // Fires when the last row is fully shown. For example, with 20 rows loaded,
                    // reaching position 19 requests page 1.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                        // Cleared before the request so further onScrolled calls while it is in
                        // flight cannot start a duplicate load. Only a successful full page sets
                        // it again (or hitApi when offline), so after a failure paging stays off
                        // until a pull-to-refresh succeeds.
                        moreData = false
                        isRefreshingFlag = false
                        // The swipe spinner serves as the paging indicator, and every result
                        // callback turns it off.
                        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                        hitApi()
                    }
                }
            }
        })
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun init(view: View) {
        // Attaching here lets presenter callbacks reach this fragment, and hitApi is only called
        // after this.
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        this.view!!.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.text_notifications)
    }

    //------------------------------------------------------------------------------------------------------------------
    override fun apiSuccess(data: List<NotificationData>?) {
        // The empty-state animation appears only when the first page comes back empty or missing.
        // An empty later page leaves the loaded list in place.
        if (data.isNullOrEmpty() && pageNo == 0) {
            view!!.findViewById<LottieAnimationView>(R.id.animationView).visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            view!!.findViewById<LottieAnimationView>(R.id.animationView).visibility = View.GONE
        }
        // A null result becomes an empty list, so setData still moves pageNo on and turns paging
        // off.
        setData(data as ArrayList<NotificationData>? ?: ArrayList())
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    //------------------------------------------------------------------------------------------------------------------
    private fun setData(arrayList: ArrayList<NotificationData>) {
        // Page 0 means a first load or a refresh, so the old rows are replaced instead of appended
        // to.
        if (pageNo == 0) dataList.clear()
        dataList.addAll(arrayList)
        // A full page of 20 is taken to mean more may follow, and anything shorter ends paging
        // until the next refresh. For example, pages of 20, 20 and 7 make three requests, and the
        // third leaves moreData false.
        moreData = arrayList.size == 20
        // This advances even on an empty page, so a later scroll request would skip ahead by one.
        pageNo++
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).adapter?.notifyDataSetChanged()
    }
    //------------------------------------------------------------------------------------------------------------------
    override fun showLoader(isLoading: Boolean) {
        // Safe-call, because loadingBox is only created in init.
        loadingBox?.setLoading(isLoading)
    }

    //------------------------------------------------------------------------------------------------------------------
    override fun apiFaliure() {
        view?.let { it.showSomeWWerror() }
        // pageNo is left unchanged here, so the next request asks for the same page again.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    //------------------------------------------------------------------------------------------------------------------
    override fun apiError(errorBody: ResponseBody?) {
        activity?.let { it.displayApiError(errorBody, view) }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    //------------------------------------------------------------------------------------------------------------------
    override fun onDestroyView() {
        // Pairs with attachView in init, which runs again if the view comes back.
        presenter.detachView()
        super.onDestroyView()
    }

    //------------------------------------------------------------------------------------------------------------------
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}

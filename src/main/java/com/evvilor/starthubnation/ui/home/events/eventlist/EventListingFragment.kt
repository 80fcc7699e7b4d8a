/*
 * Shows a paged list of events in a RecyclerView and asks EventListPresenter for pages, which come
 * back through the EventListContract.View callbacks. The fields pageNo and moreData are shared by
 * the scroll listener, the swipe-to-refresh listener, the broadcast receiver and setData. A
 * refresh resets pageNo to 0, each successful page increments it, and moreData gates the next
 * scroll-triggered request. onViewCreated must attach the presenter and build the adapter before
 * the first request, because the success path notifies that adapter.
 */
package com.evvilor.starthubnation.ui.home.events.eventlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.eventlisting.EventListingData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.events.AddEventFragment
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import okhttp3.ResponseBody

@Suppress("DEPRECATION")
class EventListingFragment : Fragment(), EventListContract.View {

    /**
     * Passed unchanged as the first argument of apiGetEvents; it is set true for the first load
     * from onViewCreated and false for pull-to-refresh and scroll paging.
     */
    private var isRefreshingFlag = false
    /**
     * Index of the next page to request; 0 means the result replaces the list instead of extending
     * it.
     */
    private var pageNo = 0
    /**
     * True only while the last page came back full, so another page may exist.
     */
    private var moreData = false
    private var loadingBox: LoadingDialog?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jobs, container, false)
    }
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Backing list handed to EventListAdapter; it is changed in place and the adapter notified,
     * never replaced.
     */
    private val dataList: ArrayList<EventListingData> = ArrayList()
    private val presenter = EventListPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (this.view!!.findViewById(R.id.rlAdd) as RelativeLayout).visibility = View.GONE
        // init must run first because it attaches the presenter that hitApi calls.
        init(view)
        setRecyclerView()
        clickEvents()
        setToolbar()
        isRefreshingFlag = true
        pageNo = 0
        hitApi()
        setRefresh()
    }

    private fun setToolbar() {
        (view!!.findViewById(R.id.toolbar) as Toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setRefresh() {
        (view!!.findViewById(R.id.swipe) as SwipeRefreshLayout).setOnRefreshListener {
            this.isRefreshingFlag = false
            pageNo = 0

            hitApi()
        }
    }

    private fun recyclerViewScrollPaging() {
        (view!!.findViewById(R.id.rvData) as RecyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (moreData)
                            // Fires when the final item is fully visible, e.g. with 20 items once
                            // index 19 shows; clearing moreData first stops repeated scroll events
                            // from sending the same page again.
                            if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {

                                moreData = false
                                isRefreshingFlag = false
                                (view!!.findViewById(R.id.swipe) as SwipeRefreshLayout).isRefreshing = true

                                hitApi()
                            }
                    }
                })
    }

    private fun hitApi() {
        // Offline, no request is made and pageNo stays unchanged; the spinner stops, and a next
        // page that paging asked for stays due.
        if (view?.context?.isNetworkActive() == true) {
            // Without a "userId" argument the request goes out with this initial id.
            var id = ""

            arguments?.takeIf { it.containsKey("userId") }?.apply {
                // A present key whose value is null throws here rather than sending a request.
                id = arguments?.getString("userId") ?: throw NullPointerException()
            }

            // The page travels as text, e.g. "0" for the first page.
            presenter.apiGetEvents(isRefreshingFlag, pageNo.toString(), id)
        } else {
            view?.showSnack(R.string.network_error)
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
            // Scrolling already cleared moreData, so it is restored to let a later scroll retry
            // the same pageNo.
            if (pageNo > 0) moreData = true
        }
    }


    override fun showLoader(isLoading: Boolean) {
      loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
        (view!!.findViewById(R.id.swipe) as SwipeRefreshLayout).isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {

        activity?.displayApiError(errorBody,view)
        (view!!.findViewById(R.id.swipe) as SwipeRefreshLayout).isRefreshing = false
    }

    override fun apiSuccess(data: List<EventListingData>?) {

        // The empty-state animation is shown only for an empty first page; an empty later page
        // keeps the existing rows and hides it.
        if (data.isNullOrEmpty() && pageNo == 0) {
            (view!!.findViewById(R.id.animationView) as LottieAnimationView).visibility = View.VISIBLE
            (view!!.findViewById(R.id.tvNoData) as TextView).text = getString(R.string.no_events_available)
        } else {
            (view!!.findViewById(R.id.animationView) as LottieAnimationView).visibility = View.GONE
        }
        // Null data is treated as an empty page, so setData still advances pageNo.
        setData(data as ArrayList<EventListingData>? ?: ArrayList())
        (view!!.findViewById(R.id.swipe) as SwipeRefreshLayout).isRefreshing = false

    }

    //set received data on adapter
    private fun setData(arrayList: ArrayList<EventListingData>) {
        if (pageNo == 0) {
            dataList.clear()
        }
        dataList.addAll(arrayList)
        // A full page of 20 allows another request; e.g. 20 items on page 0 make pageNo 1 and
        // enable paging, while 7 items stop it.
        moreData = arrayList.size == 20
        pageNo++

        (view!!.findViewById(R.id.rvData) as RecyclerView).adapter!!
                .notifyDataSetChanged()
    }

    private fun clickEvents() {
        (view!!.findViewById(R.id.tvAddPost) as TextView).setOnClickListener {
            val context=(view!!.findViewById(R.id.rlAdd) as RelativeLayout).context
            // The add-event screen opens only when checkLoginStatus returns true; otherwise the
            // click does nothing here.
            if(context.checkLoginStatus())
            // Replaces the container's content and adds to the back stack, so back returns to this
            // list.
            fragmentManager
                    ?.beginTransaction()?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)?.replace(R.id.frameLayout, AddEventFragment())?.addToBackStack(null)?.commit()
        }

    }

    //to set recycler view
    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        (view!!.findViewById(R.id.rvData) as RecyclerView).layoutManager = layoutManager
        (view!!.findViewById(R.id.rvData) as RecyclerView).adapter = EventListAdapter(context, dataList)
        // The listener reads layoutManager, which is assigned just above.
        recyclerViewScrollPaging()
    }

    //intialisation
    private fun init(view: View) {
        (this.view!!.findViewById(R.id.tvTitle) as TextView).text=(getString(R.string.title_events))
        (this.view!!.findViewById(R.id.tvAddPost) as TextView).text=(getString(R.string.text_add_event))
        presenter.attachView(this)
        loadingBox= LoadingDialog(view.context)
    }

    /**
     * Pairs with attachView in init, so a recreated view attaches again.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(broadcastReceiver);
        presenter.detachView()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {

        // Starts again from the first page; with no view present the network check fails and only
        // the offline branch runs.
        override fun onReceive(context: Context, intent: Intent) {
            pageNo = 0
            hitApi()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered once, pairing with the unregister in onDestroy.
        activity?.registerReceiver(broadcastReceiver, IntentFilter("refreshEvents"))
    }

}

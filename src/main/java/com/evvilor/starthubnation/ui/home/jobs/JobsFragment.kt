/*
 * Shows a pull-to-refresh, page-by-page list of jobs; requests go through JobsPresenter and
 * answers come back through the JobsContract.View callbacks. The initial load, the refresh
 * listener, the scroll listener and setData share pageNo, moreData and isRefreshingFlag. Each
 * request asks for the current pageNo, and each successful response appends its items, advances
 * pageNo and decides whether another page may be fetched. onViewCreated must build the
 * RecyclerView and attach the presenter before the first request, since setData notifies rvData's
 * adapter and hitApi calls the presenter.
 */
package com.evvilor.starthubnation.ui.home.jobs

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.jobs.JobsData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.jobs.addjob.AddJobFragment
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.fragment_jobs.*
import okhttp3.ResponseBody

class JobsFragment : Fragment(), JobsContract.View {

    private val presenter = JobsPresenter()
    private var loadingBox: LoadingDialog? = null
    private val dataList = ArrayList<JobsData>()
    /**
     * Number of the next page to request, starting at 0; pull-to-refresh resets it to 0.
     */
    private var pageNo: Int = 0
    /**
     * Passed to the presenter with each request; only the first load sets it true, while refresh
     * and paging set it false.
     */
    private var isRefreshingFlag = false
    /**
     * True only while the last page received was full. It is cleared as soon as a paging request
     * starts, so it works as a one-shot gate.
     */
    private var moreData = false
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jobs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view);
        tvAddPost.setText(getString(R.string.text_post_job))
        setClickEvents()
        setRecyclerView()
        setToolBar()
        isRefreshingFlag = true
        hitApi()
        setRefresh()
        recyclerViewScrollPaging()
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    private fun recyclerViewScrollPaging() {
        rvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()

                // Fires when the last item is completely visible, e.g. with 20 items at position
                // 19. Clearing moreData first stops later scroll events from sending the same page
                // again before setData runs.
                if (moreData && lastVisibleItem == dataList.size - 1) {
                    moreData = false
                    isRefreshingFlag = false
                    swipe.isRefreshing = true
                    hitApi()
                }
            }
        })
    }

    private fun hitApi() {
        if (this.view != null && this.view!!.context.isNetworkActive()) {
            presenter.apiGetJobs(isRefreshingFlag, pageNo.toString())
        } else {
            this.view?.showSnack(R.string.network_error)
            // Offline: the spinner stops, and a next page that paging asked for stays due.
            swipe?.isRefreshing = false
            if (pageNo > 0) moreData = true
        }
    }

    private fun setData(arrayList: ArrayList<JobsData>) {
        // Page 0 replaces the list, which covers both the first load and pull-to-refresh; later
        // pages append.
        if (pageNo == 0) dataList.clear()

        dataList.addAll(arrayList)
        // A full page of 20 means more pages may follow
        moreData = arrayList.size == 20
        // pageNo advances on every success, so after pages 0 and 1 the next request asks for "2".
        pageNo = pageNo + 1
        rvData.adapter.notifyDataSetChanged()
    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(view?.context)
        rvData.layoutManager = layoutManager
        rvData.adapter = JobsAdapter(context, dataList)

    }


    private fun setRefresh() {
        swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isRefreshingFlag = false
                // Resetting pageNo makes the next setData clear the list instead of appending.
                pageNo = 0
                hitApi()
            }
        })

    }

    private fun init(view: View) {
        pageNo = 0
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }


    private fun setClickEvents() {
        rlAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (rlAdd.context.checkLoginStatus()) {
                    // Only logged-in users reach the add-job screen. It replaces frameLayout's
                    // content and goes on the back stack, so back returns to this list.
                    fragmentManager
                            ?.beginTransaction()
                            ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                            ?.replace(R.id.frameLayout, AddJobFragment())
                            ?.addToBackStack(null)
                            ?.commit()
                }
            }

        })
    }

    override fun apiSuccess(data: List<JobsData>?) {
        // The empty-state view shows only when the first page is empty; an empty later page just
        // ends paging.
        if (data.isNullOrEmpty() && pageNo == 0) {
            animationView.visibility = View.VISIBLE
            tvNoData.setText(getString(R.string.no_jobs_available))
        } else {
            animationView.visibility = View.GONE
        }
        // A null list becomes an empty one so setData still runs, which sets moreData false and
        // advances pageNo.
        setData(data as ArrayList<JobsData>? ?: ArrayList())
        swipe.isRefreshing = false

    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Failure and error callbacks only report and stop the spinner; pageNo is left unchanged.
     */
    override fun apiFaliure() {
        if (view != null) {
            view?.showSomeWWerror()
        }
        swipe.isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
        swipe.isRefreshing = false
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}

/*
 * Shows a paged list of members in a swipe-to-refresh recycler and lets the user connect with a
 * member or accept one. Requests go through MemberPresenter, which answers on apiSuccess,
 * apiSuccessFilter, apiSuccessConnect, apiError or apiFaliure. pageNo, moreData and dataList are
 * the paging state shared by those callbacks, the scroll listener and the broadcast receivers.
 * Loading starts at page 0 in onViewCreated. Scrolling to the last row asks for the next page.
 * Swipe, broadcasts and hitFilterApi restart from page 0, and the "filter" broadcast swaps the
 * list for a text search.
 */
package com.evvilor.starthubnation.ui.home.members.innermembers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.layout_recycler.*

import okhttp3.ResponseBody

class MemberInnerFragment : Fragment(), MemberContract.View {

    /**
     * Sent to the presenter as showLoader. It is true for the first load and after an accept, and
     * false for swipe and scroll loads; broadcast and hitFilterApi reloads reuse whatever value
     * the last request left.
     */
    private var isRefreshingFlag: Boolean = false
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * True only while the last stored page was full, and read by the scroll listener to decide
     * whether to request another page.
     */
    private var moreData: Boolean = false
    /**
     * The next page to request. At 0 the next result replaces dataList; setData adds one after
     * each page is stored.
     */
    private var pageNo: Int = 0
    private var position: Int = 0
    private var connectStatus: Int = 0
    /**
     * The branch filter sent with every page request, and replaced only by hitFilterApi.
     */
    private val selectedList = ArrayList<BranchData>()
    /**
     * Set by the accept listener so that apiSuccessConnect reloads the list instead of patching
     * one row.
     */
    private var fromAccept: Boolean = false
    private var loadingBox: LoadingDialog? = null
    private val dataList = ArrayList<MembersData>()
    private val presenter = MemberPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setRecyclerView()
        // The first load shows the blocking loader; swipe refresh sets this false and relies on
        // the swipe spinner instead.
        isRefreshingFlag = true
        hitApi()
        setRefresh()
    }

    private fun setRefresh() {
        swipe.setOnRefreshListener {
            isRefreshingFlag = false
            pageNo = 0
            hitApi()
        }
    }

    private fun hitApi() {
        // With no view or no network, the request is not sent and the else branch runs.
        if (view?.context != null && view?.context!!.isNetworkActive()) {
            presenter.apiGetMembers(isRefreshingFlag, pageNo.toString(), selectedList)
        } else {
            view?.showSnack(R.string.network_error)
            // Offline: the spinner stops, and a page request (pageNo > 0, only sent while moreData
            // was on) turns paging back on so scrolling can try again.
            swipe?.isRefreshing = false
            if (pageNo > 0) moreData = true
        }
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        rvData.layoutManager = layoutManager
        rvData.adapter = MembersAdapter(context, dataList,

                object : MembersAdapter.OnItemClickListener {
                    override fun onItemClick(member: MembersData, status: Int, adapterPosition: Int) {
                        // position and connectStatus are read back in apiSuccessConnect to patch just
                        // this row.
                        position = adapterPosition
                        connectStatus = status
                        val param = HashMap<String, String>()
                        param["key"] = "API_KEY_PLACEHOLDER"
                        // _id is asserted non-null, so a member without an id throws here.
                        param["userId"] = member._id!!
                        param["status"] = status.toString()
                        presenter.apiConnect(param)
                    }
                }, object : MembersAdapter.OnItemClickListenerAccept {
            // Accept records no row; apiSuccessConnect sees fromAccept and reloads page 0 with the
            // blocking loader.
            override fun onItemClick(member: MembersData, status: Int) {
                fromAccept = true
                val param = HashMap<String, String>()
                param["key"] = "API_KEY_PLACEHOLDER"
                param["userId"] = member._id!!
                param["status"] = status.toString()
                presenter.apiConnect(param)
            }
        }, 0
        )
        recyclerViewScrollPaging()
    }

    private fun setData(arrayList: ArrayList<MembersData>) {
        // Example: after a refresh pageNo is 0, so old rows are cleared and 20 are added; moreData
        // becomes true and pageNo 1, so the next scroll requests "1".
        if (pageNo == 0)
            dataList.clear()
        dataList.addAll(arrayList)
        // A full page of 20 means another page may follow
        moreData = arrayList.size == 20
        pageNo += 1
        rvData.adapter.notifyDataSetChanged()
    }

    override fun apiSuccessConnect(data: SignUpData?) {
        if (fromAccept) {
            pageNo = 0
            isRefreshingFlag = true
            hitApi()
        } else {
            // Only the clicked row is updated and redrawn. Any connectStatus other than 1 is
            // stored as 0.
            if (connectStatus == 1) {
                dataList[position].status = 1
                rvData.adapter.notifyItemChanged(position)
            } else {
                dataList[position].status = 0
                rvData.adapter.notifyItemChanged(position)
            }

        }
    }

    private fun recyclerViewScrollPaging() {
        rvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (moreData) {
                    // Fires when the last loaded row is fully visible; with 20 rows that is
                    // position 19.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                        // Clearing moreData before the request stops further scroll events from
                        // sending duplicate page requests; setData sets it again from the next
                        // page's size.
                        moreData = false
                        isRefreshingFlag = false
                        swipe.isRefreshing = true
                        hitApi()
                    }
                }
            }
        })
    }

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

    override fun apiSuccess(data: List<MembersData>?) {
        // The empty text shows only when page 0 comes back empty or null. An empty later page
        // hides it and keeps the existing rows.
        if (data.isNullOrEmpty() && pageNo == 0)
            tvNoData.visibility = View.VISIBLE
        else
            tvNoData.visibility = View.GONE
        // A null list is stored as an empty page, which still sets moreData false and moves pageNo
        // on.
        setData(data as ArrayList<MembersData>? ?: ArrayList())
        swipe.isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(broadcast)
        activity?.unregisterReceiver(broadcastFilter)
        presenter.detachView()
    }

    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Reloads from page 0 with the current isRefreshingFlag and branch filter.
            pageNo = 0
            hitApi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // "refreshData" reloads from page 0; "filter" runs a text search in place of paging.
        // Registered once, pairing with onDestroy, and kept while stopped: the company screen
        // sends "filter" from on top of this one.
        activity?.registerReceiver(broadcast, IntentFilter("refreshData"))
        activity?.registerReceiver(broadcastFilter, IntentFilter("filter"))
    }

    /**
     * Copies the chosen branches into the fragment's own list, so paging keeps using them, then
     * reloads from page 0.
     */
    fun hitFilterApi(selectedList: ArrayList<BranchData>) {
        pageNo = 0
        this.selectedList.clear()
        this.selectedList.addAll(selectedList)
        hitApi()
    }

    private val broadcastFilter = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Paging is turned off so scrolling the search results does not append pages.
            moreData = false
            // Looks for a viewPager inside this fragment's view and, if one is found, moves it to
            // its first page without animation.
            view!!.findViewById<ViewPager>(R.id.viewPager)?.setCurrentItem(0, false)
            if (view?.context != null && view?.context!!.isNetworkActive()) {
                presenter.apiGetMembersFilter(intent!!.getStringExtra("key"))
            } else {
                view?.showSnack(R.string.network_error)
            }
        }
    }

    /**
     * Search results replace all rows. pageNo and the empty-state text are left as they were.
     */
    override fun apiSuccessFilter(data: List<MembersData>?) {
        dataList.clear()
        dataList.addAll(data as ArrayList<MembersData>? ?: ArrayList())
        rvData.adapter.notifyDataSetChanged()
    }
}

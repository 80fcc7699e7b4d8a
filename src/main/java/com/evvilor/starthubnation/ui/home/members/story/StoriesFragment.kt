/*
 * Shows a paged list of stories in a RecyclerView, with swipe-to-refresh, loading of the next page
 * on scroll, like/dislike, and sharing a screenshot of an item. Every load goes through hitApi to
 * the presenter, which calls back into apiSuccess, apiError or apiFaliure. On success, setData
 * appends the page to dataList and advances pageNo. The shared state pageNo, moreData and dataList
 * decides whether a load replaces or extends the list and whether scrolling may ask for more. The
 * presenter is attached in init before the first request and detached when the view is destroyed.
 */
package com.evvilor.starthubnation.ui.home.members.story

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.firebase.analytics.FirebaseAnalytics
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.members.addstory.AddPostActivity
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.takeScreenShot

import okhttp3.ResponseBody

class StoriesFragment : Fragment(), StoriesContract.View {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stories, container, false)
    }

    private var loadingBox: LoadingDialog?=null
    private val dataList = arrayListOf<StoriesData>()
    /**
     * Passed to the presenter as isRefreshing. It is true only for the first load in
     * onViewCreated; swipe and scroll loads set it false.
     */
    private var isRefreshingFlag = false
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Next page to request. Zero makes setData clear dataList, and each successful page adds one.
     */
    private var pageNo = 0
    /**
     * Gates scroll paging. It is set true only when the last page held 20 items, and cleared
     * before each scroll request, so one scroll fires one request.
     */
    private var moreData = false
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Item view the user last tapped to share, kept across the permission request so
     * openShareSheet can screenshot it afterwards.
     */
    private var sharedView: View? = null
    private val presenter = StoriesPresenter()
    /**
     * Empty by default; the presenter sends eventId only when this is non-empty.
     */
    private var eventId=""
    /**
     * The order matters: init attaches the presenter before hitApi so callbacks reach this view,
     * and setRecyclerView sets the lateinit layoutManager before the scroll listener can read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        init(view)
        setRecyclerView()
        isRefreshingFlag = true
        hitApi()
        setRefresh()
        setClickEvents()
        recyclerViewScrollPaging()
        setToolBar()
    }

    /**
     * Stores the event filter for later loads and toggles the add-post label; it does not reload
     * by itself. It reads view!!, so it needs the view to exist already.
     */
    fun setApiData(_id: String?, addPost:Boolean?) {
        eventId=_id.toString()
        if(addPost==true)
            view!!.findViewById<TextView>(R.id.tvAddPost).visibility=View.VISIBLE
        else
            view!!.findViewById<TextView>(R.id.tvAddPost).visibility=View.GONE
    }

    private fun setToolBar() {
        val toolBar: Toolbar = view!!.findViewById(R.id.toolbarStories)
        toolBar.visibility=View.VISIBLE
        toolBar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setRefresh() {
        // A pull resets to page zero, so the reply replaces the list rather than extending it.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            isRefreshingFlag = false
            pageNo = 0
            hitApi()
        }
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "name")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image")
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    /**
     * Requests only when a view exists and the network is up. Offline with a view it shows a
     * snackbar, and with no view it does nothing.
     */
    private fun hitApi() {
        when {
            view != null && view?.context != null && view!!.context.isNetworkActive() -> presenter.apiGetPosts(isRefreshingFlag, pageNo.toString(),
                    eventId)
            view != null -> {
                view!!.showSnack(R.string.network_error)
                // Offline: the spinner stops, and a next page that paging asked for stays due.
                view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
                if (pageNo > 0) moreData = true
            }
        }
    }

    private fun recyclerViewScrollPaging() {
        view!!.findViewById<RecyclerView>(R.id.rvData).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // For example, after one page of 20 items, pageNo is 1 and moreData is true. When
                // item 19 is fully visible, page "1" is requested.
                if (moreData && layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                    moreData = false
                    isRefreshingFlag = false
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                    hitApi()
                }
            }
        })
    }

    private fun setClickEvents() {
        view!!.findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener {
            // Opens the add-post screen only when checkLoginStatus passes for this context.
            if (view!!.findViewById<RelativeLayout>(R.id.rlAdd)
                    .context.checkLoginStatus()) {
                startActivity(Intent(context, AddPostActivity::class.java))
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading=isLoading)
    }

    override fun apiFaliure() {
        if (view != null)
            view?.showSomeWWerror()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let { it.displayApiError(errorBody, view) }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiSuccess(data: List<StoriesData>?) {
        // The empty state appears only when the first page comes back empty (or with no list). An
        // empty later page leaves the loaded items and hides the message.
        if (data.isNullOrEmpty() && pageNo == 0)
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
         else
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        // A null list becomes an empty one, so setData still runs and pageNo still advances.
        setData(data as ArrayList<StoriesData>? ?: ArrayList())
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiSuccessLike(data: SignUpData?) {

    }

    /**
     * For example, page 0 with 20 items clears the list, adds 20, sets moreData true and makes
     * pageNo 1. A following page of 7 gives 27 items, moreData false and pageNo 2.
     */
    private fun setData(arrayList: ArrayList<StoriesData>) {
        if (pageNo == 0)
            dataList.clear()
        dataList.addAll(arrayList)
        // a full page of 20 means more pages may follow
        moreData = arrayList.size == 20
        pageNo++
        view!!.findViewById<RecyclerView>(R.id.rvData).adapter.notifyDataSetChanged()
    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(view?.context)
        view!!.findViewById<RecyclerView>(R.id.rvData).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvData).adapter =
                StoriesAdapter(context, dataList, object : StoriesAdapter.OnItemClickListener {
                    // A like sends status "1" and anything else sends "2", with the story's
                    // newsId. apiSuccessLike is empty, so the list is not changed by the reply.
                    override fun onItemClick(like: Boolean, newsId: String) {
                        val hashMap = HashMap<String, String>()
                        hashMap["key"] = "YOUR_API_KEY"
                        hashMap["newsId"] = newsId
                        if (like)
                            hashMap["status"] = "1"
                        else
                            hashMap["status"] = "2"
                        presenter.apiLikeDislike(hashMap)
                    }
                }, object : StoriesAdapter.OnItemClickListenerShare {
                    override fun onItemClick(itemView: View) {
                        sharedView = itemView
                        checkPermissionStatus()

                    }
                })
    }

    /**
     * Request code matched in onRequestPermissionsResult to tell this storage request apart from
     * others.
     */
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_STORAGE)
            else
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_STORAGE)
        } else {
            openShareSheet()
        }
    }

    /**
     * A grant opens the share sheet and a denial shows the storage-permission message. An empty
     * result array falls to the last branch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            when {
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> openShareSheet()
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED -> context?.showMessageOKCancel(getString(R.string.storage_permission))
                else -> openShareSheet()
            }
        }
    }

    /**
     * Builds an ACTION_SEND image intent whose stream is the path returned by takeScreenShot for
     * sharedView, parsed as a Uri, and shows it through a chooser.
     */
    private fun openShareSheet() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        val screenshotPath = if (sharedView != null) sharedView!!.takeScreenShot(context!!) else null
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(screenshotPath))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context?.startActivity(Intent.createChooser(shareIntent, context?.resources?.getString(R.string.share_via)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK for request code 100 runs the permission check again, which can lead on to
        // sharing.
        if (resultCode == Activity.RESULT_OK && requestCode == 100)
            checkPermissionStatus()
    }

    /**
     * After detaching, presenter callbacks that arrive late find no view, because the presenter
     * reaches the view only through view?.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(broadcastReceiver)
        presenter.detachView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any "refreshStories" broadcast sent while registered reloads the list. Registered once,
        // pairing with the unregister in onDestroy.
        activity?.registerReceiver(broadcastReceiver, IntentFilter("refreshStories"))
    }

    /**
     * Reloads from page zero so setData replaces the old list. isRefreshingFlag keeps whatever
     * value it last had.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            pageNo=0
            hitApi()
        }
    }

}

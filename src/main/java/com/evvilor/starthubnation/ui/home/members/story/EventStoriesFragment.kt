/*
 * Shows one event's stories as a paged list and lets the user like, dislike or share a story as a
 * screenshot. setApiData stores the event id and resets to page 0, and hitApi then asks
 * StoriesPresenter for a page. The presenter answers through apiSuccess, apiError or apiFaliure,
 * and apiSuccess passes the list to setData. pageNo, moreData, dataList and isRefreshingFlag are
 * shared by pull-to-refresh, scroll paging and result handling. setApiData uses view!!, so it must
 * run after onViewCreated.
 */
package com.evvilor.starthubnation.ui.home.members.story

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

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

class EventStoriesFragment : Fragment(), StoriesContract.View {


    /**
     * Created in init; showLoader switches it on and off.
     */
    private var loadingBox: LoadingDialog? = null
    private val presenter = StoriesPresenter()
    /**
     * Zero-based page index sent to the presenter. Resetting it to 0 makes the next setData
     * replace the list instead of appending, and each successful page moves it up by one.
     */
    private var pageNo: Int = 0
    /**
     * Scroll paging consumes this flag, so only one next-page request is in flight at a time. It
     * becomes true again only after a full page arrives, or when an offline paging attempt leaves
     * the page due.
     */
    private var moreData: Boolean = false
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The adapter gets this same list object, so setData mutates it in place and then notifies the
     * adapter.
     */
    private val dataList = ArrayList<StoriesData>()
    /**
     * Passed to the presenter as isRefreshing. It is true for the first load and for setApiData
     * loads, and false for swipe refreshes and scroll paging.
     */
    var isRefreshingFlag: Boolean = false

    private var eventId: String = ""

    /**
     * Holds the tapped item until storage permission is settled, so openShareSheet can screenshot
     * it afterwards.
     */
    private var sharedView: View? = null
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stories, container, false)
    }


    /**
     * The order matters: init attaches the presenter before any load, and setRecyclerView assigns
     * layoutManager before the scroll listener can read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setRecyclerView()
        isRefreshingFlag = true
        setRefresh()
        setClickEvents()
        recyclerViewScrollPaging()
    }

    private fun setRefresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            isRefreshingFlag = false
            // Page 0 makes setData clear the old list before adding the fresh results.
            pageNo = 0
            hitApi()
        }
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    fun hitApi() {

        // The presenter is called only when a context exists and the network is up.
        if (view?.context != null && view?.context!!.isNetworkActive())
            presenter.apiGetPosts(isRefreshingFlag, pageNo.toString(), eventId)
        else {
            view?.showSnack(R.string.network_error)
            // Offline: the spinner stops, and a next page that paging asked for stays due.
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
            if (pageNo > 0) moreData = true
        }

    }

    private fun recyclerViewScrollPaging() {
        view!!.findViewById<RecyclerView>(R.id.rvData)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // Fires when the last fully visible row is the last loaded item. For example, with
                // 20 items loaded, it fires when the row at index 19 is fully visible. moreData is
                // cleared first so later scroll events can't send the same request again.
                if ((moreData) && layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {
                    moreData = false
                    isRefreshingFlag = false
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                    hitApi()
                }
            }
        })
    }

    private fun setClickEvents() {
        view!!.findViewById<RelativeLayout>(R.id.rlAdd)!!.setOnClickListener {
        }
    }


    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
        // moreData is not restored here, so scroll paging stays off until a later load returns a
        // full page.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiSuccess(data: List<StoriesData>?) {
        // The empty-state text shows only when the first page comes back empty (or with no
        // list). An empty later page leaves the existing list visible.
        if (data.isNullOrEmpty() && pageNo == 0)
            view!!.findViewById<TextView>(R.id.tvNoData)!!.visibility = View.VISIBLE
        else
            view!!.findViewById<TextView>(R.id.tvNoData)!!.visibility = View.GONE

        // A null list is treated as an empty page, so pageNo still advances.
        setData(data as ArrayList<StoriesData>? ?: ArrayList())
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiSuccessLike(data: SignUpData?) {

    }

    /**
     * Example: pageNo 0 with 20 items clears the list, adds 20, sets moreData true and moves to
     * page 1. A next page of 7 items gives 27 rows, sets moreData false and moves to page 2.
     */
    private fun setData(arrayList: ArrayList<StoriesData>) {

        if (pageNo == 0) dataList.clear()

        dataList.addAll(arrayList)
        // a full page of 20 means more pages may follow
        moreData = arrayList.size == 20
        pageNo += 1

        view!!.findViewById<RecyclerView>(R.id.rvData)!!.adapter.notifyDataSetChanged()

    }

    private fun setRecyclerView() {
        layoutManager = LinearLayoutManager(view?.context)
        view!!.findViewById<RecyclerView>(R.id.rvData)!!.layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvData)!!.adapter = StoriesAdapter(context,
                dataList, object : StoriesAdapter.OnItemClickListener {
            // A like is sent as status "1" and anything else as "2". The map goes to the
            // presenter, and apiSuccessLike does nothing with the reply.
            override fun onItemClick(like: Boolean, newsId: String) {

                val map = HashMap<String, String>()
                map["key"] = "YOUR_API_KEY"
                map["newsId"] = newsId
                if (like)
                    map["status"] = "1"
                else
                    map["status"] = "2"

                presenter.apiLikeDislike(map)

            }
        }, object : StoriesAdapter.OnItemClickListenerShare {
            override fun onItemClick(itemView: View) {
                sharedView = itemView
                checkPermissionStatus()
            }
        })
    }


    //MARK: - the code for handing the sharing
    private fun checkPermissionStatus() {

        // Shares at once if storage permission is already granted. Otherwise both branches request
        // it under MY_PERMISSIONS_REQUEST_STORAGE, and onRequestPermissionsResult handles the
        // answer.
        if (context!!.let {
                    ContextCompat.checkSelfPermission(it,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                } != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE)

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE)
            }

        } else {

            openShareSheet()

            // Permission has already been granted
        }
    }

    /**
     * A grant opens the share sheet and a denial shows the storage message. An empty result array,
     * as when the request is cancelled, reaches the last branch and also opens the share sheet.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {

            MY_PERMISSIONS_REQUEST_STORAGE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openShareSheet()
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    context?.showMessageOKCancel(getString(R.string.storage_permission))

                } else {
                    openShareSheet()
                }
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    private fun openShareSheet() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        // The screenshot of the saved item view is parsed into a URI and sent as the stream extra.
        val uri = if (sharedView != null) sharedView!!.takeScreenShot(context!!) else null
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context?.startActivity(Intent.createChooser(shareIntent, context?.resources?.getString(R.string.share_via)))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful result for this request code runs the permission check and share flow
        // again.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Make sure the request was successful
            checkPermissionStatus()
        }
    }


    override fun onDestroyView() {
        // The presenter is detached both here and in onDestroy.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun setApiData(_id: String?, addPost: Boolean?) {
        // A null id becomes the text "null" through Kotlin's toString on a nullable value.
        eventId = _id.toString()

        view!!.findViewById<TextView>(R.id.tvAddPost)!!.visibility = View.GONE
        // Starts a fresh load from page 0, replacing whatever was shown before.
        isRefreshingFlag = true
        pageNo = 0
        hitApi()
    }

    fun performClickAction() {
        // AddPostActivity opens with the current eventId only when checkLoginStatus returns true.
        if (view!!.findViewById<RelativeLayout>(R.id.rlAdd).context.checkLoginStatus()) {
            startActivity(Intent(context, AddPostActivity::class.java)
                    .putExtra("eventId", eventId))
            activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }
}

/*
 * Lists the members who applauded a post, reusing the fragment_jobs layout with a new title, the
 * add-post button hidden and swipe refresh turned off. init attaches the presenter and starts the
 * request before the RecyclerView is set up. This works because the callback arrives later, after
 * onViewCreated has returned. The adapter shares dataList, which apiSuccess refills in place
 * before it notifies. The presenter is attached in init and detached in onDestroyView.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.likelisting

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

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.util.HashMap

import okhttp3.ResponseBody

/**
 * Shows the members who applauded a post.
 *
 */
class LikeListingFragment : Fragment(), LikeListingContract.View {

    /**
     * Created in init before any request is sent, so showLoader(true) from the presenter already
     * finds a dialog.
     */
    private var loadingBox: LoadingDialog? = null
    /**
     * The adapter holds this exact instance, so it must be cleared and refilled, never reassigned.
     */
    private val dataList = ArrayList<MembersData>()
    private val presenter = LikeListingPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_jobs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        this.view!!.findViewById<TextView>(R.id.tvTitle).text =
            getString(R.string.text_applauds)
        this.view!!.findViewById<TextView>(R.id.tvAddPost).visibility = View.GONE
        setToolbar()
        // Swipe refresh is disabled because this screen sets no refresh listener.
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false
        setRecyclerView()
    }

    private fun setRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rvData)
            .layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvData)
            .adapter = LikeListAdapter(context, dataList)

    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        // When there is no network, no request is sent and no message is shown here, so the list
        // stays empty.
        if (view.context.isNetworkActive()) {
            val map = HashMap<String, String>()

            map["key"] = "API_KEY_PLACEHOLDER"
            // The postId argument is required: missing arguments or a missing key make the !!
            // throw.
            map["newsId"] = arguments?.getString("postId")!!

            presenter.apiGetMembers(map)
        }
    }


    private fun setToolbar() {
        // The toolbar's navigation icon acts like the system back button, and does nothing once
        // the fragment is detached from its activity.
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {

            activity?.onBackPressed()

        }
    }

    override fun onDestroyView() {
        // This is called before super so the presenter lets go of this view while the view is
        // still being torn down.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * The error is shown only while the fragment still has a view.
     */
    override fun apiFaliure() {
        view?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {

        activity?.let { it.displayApiError(errorBody,view) }

    }

    /**
     * Replaces the whole list rather than appending to it, so showing the data again does not
     * create duplicates.
     */
    override fun apiSuccess(data: List<MembersData>?) {
        this.dataList.clear()
        // A null `data` adds nothing; a list that is not an ArrayList makes this cast throw.
        this.dataList.addAll(data as ArrayList<MembersData>? ?: ArrayList())
        // This assumes the view still exists; notifyDataSetChanged redraws all rows from the
        // refilled dataList.
        view!!.findViewById<RecyclerView>(R.id.rvData).adapter.notifyDataSetChanged()
    }
}

/*
 * Shows a four-column grid of communities that CommunityPresenter loads, with pull-to-refresh, an
 * add button and a "refreshCommunity" broadcast that reloads the list. onViewCreated registers the
 * receiver, wires the click and refresh listeners, attaches the presenter and creates the loading
 * dialog, then makes the first request. The presenter answers through showLoader, apiSuccess,
 * apiError or apiFaliure. apiSuccess copies the items into dataList and rebuilds the RecyclerView.
 * onDestroy unregisters the receiver and detaches the presenter.
 */
package com.evvilor.starthubnation.ui.home.members.communitylist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.arasthel.spannedgridlayoutmanager.SpannedGridLayoutManager
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.community.CmmunityData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import okhttp3.ResponseBody

/**
 * userId goes unchanged into every community request; an empty string sends no userId entry. It is
 * kept in the arguments, so a fragment the system recreates (no-argument constructor) asks for the
 * same communities.
 */
class CommunityListFragment(userId: String = "") : Fragment(), CommunityContract.View {
    init { arguments = Bundle().apply { putString("userIds", userId) } }
    /**
     * The getter reads the Bundle on every access and does not cache it, so it always returns what
     * the arguments currently hold.
     */
    val userId: String get() = arguments?.getString("userIds") ?: ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_community, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any "refreshCommunity" broadcast reloads the list with the loading dialog shown; the
        // receiver is unregistered only in onDestroy.
        activity?.registerReceiver(
            broadcast,
            IntentFilter("refreshCommunity")
        )

        clickEvents()
        // init must run before hitApi: it attaches the presenter so callbacks reach this fragment,
        // and it creates loadingBox, which showLoader(true) then uses.
        init(view)
        hitApi(true)
        setRefresh()
    }

    private fun clickEvents() {
        requireView().findViewById<TextView>(R.id.tvAddPost).setOnClickListener {
            // The login check uses the context of the rlAdd view; BaseActivity opens with
            // check="community" only when that check passes.
            val addContext = requireView().findViewById<RelativeLayout>(R.id.rlAdd).context
            if (addContext.checkLoginStatus()) {
                startActivity(
                    Intent(context, BaseActivity::class.java)
                        .putExtra("check", "community")
                )
                activity?.overridePendingTransition(
                    R.anim.slide_in,
                    R.anim.slide_out
                )

            }
        }


    }


    private fun setRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            hitApi(false)
        }
    }

    /**
     * isLoading true shows the loading dialog; pull-to-refresh passes false because the swipe
     * spinner already shows progress. Offline, a snackbar appears, the spinner stops and no request
     * is made.
     */
    private fun hitApi(isLoading: Boolean) {
        // Comparing with true treats a missing view or context as offline.
        if (view?.context?.isNetworkActive() == true) {
            presenter.apiGetCommunities(isLoading, userId)
        } else {
            view?.showSnack(R.string.network_error)
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
        }
    }


    private val broadcast = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            hitApi(true)
        }

    }


    /**
     * loadingBox stays null until init, so an earlier showLoader call does nothing.
     */
    private var loadingBox: LoadingDialog? = null
    private val presenter = CommunityPresenter()
    /**
     * Each adapter is built with this same list instance, and setData refills it in place.
     */
    private val dataList = ArrayList<CmmunityData>()

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    /**
     * Both fields are set only in setRecyclerView, which runs only after a successful response.
     */
    private lateinit var spannedGridLayoutManager: SpannedGridLayoutManager
    private lateinit var adapter: CommunityAdapter


    private fun setRecyclerView() {
        spannedGridLayoutManager = SpannedGridLayoutManager(
            orientation = SpannedGridLayoutManager.Orientation.VERTICAL,
            spans = 4
        )
        spannedGridLayoutManager.itemOrderIsStable = true

        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = spannedGridLayoutManager
        // Decoration is added only when none exists, so repeated loads don't stack extra spacing.
        if (requireView().findViewById<RecyclerView>(R.id.rvData).itemDecorationCount == 0) requireView().findViewById<RecyclerView>(R.id.rvData).addItemDecoration(
            SpaceItemDecorator(
                middleSpacing = 1,
                bottomSpacing = 1,
                topSpacing = 1,
                edgeSpacing = 1
            )
        )
        // A fragment that is not attached has no context here and throws instead of building an
        // adapter.
        adapter = CommunityAdapter(context ?: throw NullPointerException(), dataList)
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
    }

    private fun setData(arrayList: ArrayList<CmmunityData>) {
        dataList.clear()
        dataList.addAll(arrayList)
        // The layout manager and adapter are rebuilt on every load instead of notifying the
        // existing adapter.
        setRecyclerView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun apiError(errorBody: ResponseBody?) {
        // The error body and the fragment's view both go to displayApiError, and then the swipe
        // spinner is stopped.
        activity?.displayApiError(errorBody, view)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    /**
     * The empty-state animation shows for an empty or null list.
     */
    override fun apiSuccess(data: List<CmmunityData?>?) {
        if (data.isNullOrEmpty()) {
            requireView().findViewById<LottieAnimationView>(R.id.animationView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LottieAnimationView>(R.id.animationView).visibility = View.GONE
        }
        // A null list becomes an empty ArrayList: for example, null data shows the animation,
        // clears dataList and leaves an empty grid.
        setData(data as ArrayList<CmmunityData>? ?: ArrayList())
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false

    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(broadcast)
        presenter.detachView()
    }
}

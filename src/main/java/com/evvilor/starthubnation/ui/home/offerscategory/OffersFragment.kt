/*
 * Shows offer categories in a two-column grid, reusing the fragment_order_history layout with
 * pull-to-refresh turned off. When the view is created, the fragment attaches to the presenter and
 * requests categories if the network is up; otherwise it shows a snackbar. It then wires the
 * toolbar and the grid. Replies return through the contract methods. apiSuccess refills the shared
 * dataList in place and switches the empty-state label.
 */
package com.evvilor.starthubnation.ui.home.offerscategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.offers.OfferCategoryData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

class OffersFragment : Fragment(), OffersCategoryContract.View {

    /**
     * This same instance is handed to OffersCategoryAdapter. It is cleared and refilled, never
     * replaced, so the adapter always reads the current items.
     */
    private val dataList = ArrayList<OfferCategoryData>()
    private val presenter = OffersCategoryPresenter()
    private var loadingBox: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init starts the request before setRecyclerView attaches the adapter. This is safe
        // because Retrofit delivers callbacks later on the main thread, after onViewCreated has
        // returned.
        init(view)
        setToolbar()
        setRecyclerView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let { it.displayApiError(errorBody, view) }
    }

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun init(view: View) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_offers)
        presenter.attachView(this)
        // The dialog is created before the request, because the presenter calls showLoader(true)
        // as soon as the request is sent.
        loadingBox = view.context?.let { LoadingDialog(it) }
        // Only one fetch happens per view creation, so the swipe gesture is disabled.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false
        if (view.context?.let { it.isNetworkActive() }!!) {
            val map = HashMap<String, String>()
            map["key"] = "YOUR_API_KEY"
            presenter.apiGetOfferCategory(map)
        } else {
            // With no network no request is made. The grid stays empty and the no-data label stays
            // hidden.
            view.showSnack(R.string.network_error)
        }
    }

    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvOrderHistory).layoutManager = GridLayoutManager(view?.context, 2)
        requireView().findViewById<RecyclerView>(R.id.rvOrderHistory).adapter = OffersCategoryAdapter(context, dataList)
    }

    override fun apiSuccess(data: List<OfferCategoryData>?) {
        dataList.clear()
        // data is expected to be an ArrayList or null. Null adds nothing, which leaves the list
        // empty.
        dataList.addAll(data as ArrayList<OfferCategoryData>? ?: ArrayList())
        // The adapter holds dataList itself, so a full refresh is enough to show the new contents.
        requireView().findViewById<RecyclerView>(R.id.rvOrderHistory).adapter.notifyDataSetChanged()
        // Zero or missing categories show the no-offers message instead of an empty grid.
        if (data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoData).text = getString(R.string.no_offers_available)
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

        }
    }

    override fun onDestroyView() {
        // Callbacks after this would reach a view that is gone; init attaches again if it comes back.
        presenter.detachView()
        super.onDestroyView()
    }
}

/*
 * A screen that lists companies and sends the chosen company's name back to its activity. When its
 * view is created, it attaches the presenter and builds the adapter over a list that the fragment
 * owns. It also sets up the toolbar and disables pull-to-refresh, then asks for the companies if
 * the network is active. The presenter's callbacks show or hide the loading dialog and report
 * errors. On success they replace the list's contents and refresh the adapter. Tapping a row
 * broadcasts a "filter" Intent with the name and then goes back.
 */
package com.evvilor.starthubnation.ui.home.members.companylist

import android.content.Intent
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
import com.evvilor.starthubnation.model.companylisting.CompanyListData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import okhttp3.ResponseBody

class CompanyListFragment : Fragment(), CompanyListContract.View {

    private val presenter = CompanyListPresenter()
    private var loadingBox: LoadingDialog? = null
    /**
     * This same instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private val companyListData = ArrayList<CompanyListData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // init attaches the presenter, and setRecyclerView sets the adapter. Both must happen
        // before the fetch, because apiSuccess dereferences the adapter with !!.
        init(view)
        setRecyclerView()
        setToolbar()

        // With the refresh gesture off, the loading dialog is the only sign of progress.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false

        if (view.context.isNetworkActive()) {
            presenter.apiGetCompanies()
        } else {
            view.showSnack(R.string.network_error)
        }
    }

    private fun setToolbar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
    }

    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvOrderHistory).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvOrderHistory).adapter =
            CompanyListAdapter(context, companyListData, object : CompanyListAdapter.OnItemClickListener {
                override fun onItemClick(companyName: String?) {
                    // The name may be null. It goes out under "key" to any receiver registered for
                    // the "filter" action.
                    activity?.sendBroadcast(Intent("filter").putExtra("key", companyName))
                    activity?.onBackPressed()
                }
            })
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_filter)
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }

    override fun apiSuccess(data: List<CompanyListData>?) {
        companyListData.clear()
        // A null result empties the list. A non-null result must actually be an ArrayList for this
        // cast to succeed.
        companyListData.addAll(data as ArrayList<CompanyListData>? ?: ArrayList())
        // This needs the fragment's view to still exist when the response arrives.
        requireView().findViewById<RecyclerView>(R.id.rvOrderHistory).adapter!!.notifyDataSetChanged()

    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the attachView call in init.
        presenter.detachView()
    }
}

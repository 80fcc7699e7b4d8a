/*
 * Shows the user's help-desk tickets in a list and opens the add-ticket screen from a button. When
 * the view is created, it attaches the presenter and starts the fetch if the network is up, then
 * sets up the list, the add button and the toolbar. The presenter reports back through showLoader,
 * apiSuccess, apiError and apiFaliure. ticketList is the same list the adapter holds, so results
 * are copied into it in place.
 */
package com.evvilor.starthubnation.ui.home.helpdesk

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.addticket.AddTicketData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.helpdesk.addticket.AddTicketFragment
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import okhttp3.ResponseBody

class HelpDeskFragment:Fragment(), HelpDeskContract.View {
    private val presenter = HelpDeskPresenter()
    private var loadingBox: LoadingDialog? = null
    /**
     * Shared with HelpDeskAdapter. Replacing this reference would detach the adapter from later
     * results.
     */
    private val ticketList = arrayListOf<AddTicketData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help_desk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init may start the request before setRecyclerView runs. apiSuccess reads the adapter
        // back from rvTickets, so the adapter must be set before any response is handled.
        init(view)
        setRecyclerView()
        clickEvents()
        setToolBar()
    }

    private fun setToolBar() {
        // view!! holds only after onCreateView has returned, which is why these setup methods are
        // called from onViewCreated.
        val  toolbar = view!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.onBackPressed()
            }
        })
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        // Without a network no request is made, and the list stays empty until the fragment is
        // created again.
        if(view.context.isNetworkActive()){
            presenter.apiGetTickets()
        }else{
            view.showSnack(R.string.sww_error)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the attachView call in init.
        presenter.detachView()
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

    override fun apiSuccess(data: ArrayList<AddTicketData>?) {
        // Clearing and refilling, instead of assigning a new list, keeps the adapter pointing at
        // the same data.
        ticketList.clear()
        // A null list leaves the list empty.
        ticketList.addAll(data ?: ArrayList())
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvTickets)
        recyclerView.adapter.notifyDataSetChanged()
    }

    private fun clickEvents(){
        view!!.findViewById<RelativeLayout>(R.id.rlAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The custom animations are, in order, enter, exit, pop-enter and pop-exit.
                // addToBackStack lets Back return to this list.
                fragmentManager
                        ?.beginTransaction()
                        ?.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_left_in, R.anim.slide_out_right)
                        ?.replace(R.id.frameLayout, AddTicketFragment())
                        ?.addToBackStack(null)
                        ?.commit()
            }
        })
    }

    private fun setRecyclerView(){
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvTickets)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = HelpDeskAdapter(context,ticketList)
    }
}

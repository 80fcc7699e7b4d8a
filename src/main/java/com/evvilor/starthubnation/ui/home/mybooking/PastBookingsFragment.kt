/*
 * Lists the user's past bookings and reloads them on swipe-to-refresh or on a local
 * "refreshMyBookings" broadcast. When the view is created, the fragment attaches itself to a
 * MyBookingsPresenter, shows a loader and requests bookings through hitApi. Results return through
 * the MyBookingsContract.View callbacks. On success, the shared dataList that PastAdapter reads is
 * refilled, the empty-state text is toggled and both spinners stop. On failure or an error
 * response, a message is shown and the refresh spinner stops. The presenter has to be attached
 * before the first request and is detached with the view.
 */
package com.evvilor.starthubnation.ui.home.mybooking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.generateqr.QRData
import com.evvilor.starthubnation.model.mybookings.MyBookingData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.meetingroom.mybookings.MyBookingsContract
import com.evvilor.starthubnation.ui.home.meetingroom.mybookings.MyBookingsPresenter
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.requireView
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import okhttp3.ResponseBody

class PastBookingsFragment : Fragment(), MyBookingsContract.View {

    /**
     * The loader stays null until init runs, and every use goes through ?., so calls made before
     * then do nothing.
     */
    private var loadingBox: LoadingDialog? = null
    private var positionToDelete = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters here. init attaches the presenter and creates the loader that hitApi
        // relies on, and the adapter must be in place before any result reaches
        // apiSuccessMyBooking.
        init(view)
        setRecyclerView()
        // Exactly one path hides this loader again: the offline branch in hitApi or a successful
        // load.
        loadingBox?.setLoading(true)
        hitApi()
        setRefresh()

    }

    /**
     * A swipe runs the same request as the first load, and the outcome callbacks clear the
     * spinner.
     */
    private fun setRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            hitApi()
        }
    }

    /**
     * Requests bookings only when online; otherwise it shows a snackbar and stops the loader and
     * the refresh spinner.
     */
    private fun hitApi() {
        if (context?.isNetworkActive() == true) {
            presenter.apiGetMyBookings("true")
        } else {
            view?.showSnack(R.string.network_error)
            loadingBox?.setLoading(false)
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any local "refreshMyBookings" broadcast reloads the list.
        // Registered once, pairing with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(activity!!)
            .registerReceiver(broadcastReceiver, IntentFilter("refreshMyBookings"))

    }

    /**
     * This is a property initializer, so it runs during construction, before onCreate registers
     * the receiver.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // If the view is already gone, the offline branch's view?. calls simply do nothing.
            hitApi()
        }
    }

    /**
     * There is one presenter per fragment instance. Since it is created with the fragment, it
     * exists before init attaches it.
     */
    private val presenter: MyBookingsPresenter = MyBookingsPresenter()

    /**
     * The adapter is handed the same dataList instance, so refilling that list and notifying the
     * adapter updates the rows. context has to be an AppCompatActivity for PastAdapter to accept
     * it.
     */
    private fun setRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rvMyBookings).layoutManager =
            LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.rvMyBookings).adapter = PastAdapter(
            context,
            dataList,
            object : PastAdapter.OnItemClickListener {
                override fun onItemClick(myBookingData: MyBookingData, adapterPosition: Int) {

                    positionToDelete = adapterPosition
                }
            })
    }

    /**
     * The result callbacks call requireView(), which throws once there is no view, so the
     * presenter is detached together with the view.
     */
    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * This unregister pairs with the single registration in onCreate. activity is still non-null
     * at this point.
     */
    override fun onDestroy() {
        super.onDestroy()

        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
        presenter.detachView()
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * A generic error is shown on the current view, and the pull-to-refresh spinner is stopped.
     */
    override fun apiFaliure() {

        view?.showSomeWWerror()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    /**
     * The raw error body is passed to displayApiError to be turned into a message shown on this
     * view.
     */
    override fun apiError(errorBody: ResponseBody?) {

        activity?.displayApiError(errorBody, view)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    /**
     * The contract's visitor, image and cancel callbacks are empty here, so those results change
     * nothing on this screen.
     */
    override fun apiSuccessVistor(data: QRData?) {

    }

    override fun apiSuccessImage(data: ImageUrl?) {

    }

    /**
     * Although it is declared after setRecyclerView, it is initialised during construction.
     * Because it is a val, the adapter and this fragment always share one instance.
     */
    private val dataList = ArrayList<MyBookingData>()

    override fun apiSuccessMyBooking(data: List<MyBookingData>?) {
        // Clearing and then adding keeps the same instance the adapter holds and drops rows from
        // the previous load, so a reload never duplicates bookings.
        dataList.clear()
        // A null response counts as no bookings. Any other List that is not an ArrayList fails this
        // cast and throws.
        dataList.addAll(data as ArrayList<MyBookingData>? ?: ArrayList())

        // A null response becomes an empty list, so it also shows the no-data text.
        if (dataList.isEmpty()) {

            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }

        (requireView().findViewById<RecyclerView>(R.id.rvMyBookings).adapter)?.notifyDataSetChanged()

        // Both indicators are stopped, because either one may have started this load: the first
        // load or a swipe.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        loadingBox?.setLoading(false)
    }

    override fun apiSuccessCancel(data: SignUpData?) {

    }
}

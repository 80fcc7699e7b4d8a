/*
 * Shows the stored user's chat list and keeps it current. onViewCreated sets things up in a fixed
 * order: it attaches the presenter and starts the first load, then sets up the toolbar, the chat
 * socket, the swipe-to-refresh listener and finally the RecyclerView. ChatListPresenter fetches
 * the list and reports back through the View callbacks. apiSuccess refills chatList, the same list
 * instance the ChatListAdapter was built with, so a notify is enough to redraw. Socket events
 * update single rows in place by matching a row's sender id, and a swipe or a local "refreshChat"
 * broadcast reloads the whole list.
 */
package com.evvilor.starthubnation.ui.home.chat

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
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.chat.ChatDatum
import com.evvilor.starthubnation.socket.UserChatSocket
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSomeWWerror
import okhttp3.ResponseBody

class ChatListFragment : Fragment(), ChatListContract.View {
    private var loadingBox: LoadingDialog? = null
    private val presenter: ChatListPresenter = ChatListPresenter()
    private var adapter: ChatListAdapter?=null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * The adapter shares this list by reference, so apiSuccess clears and refills it rather than
     * replacing it.
     */
    private val chatList= ArrayList<ChatDatum>()
    private var userData: SignUpData?=null
    private var chatSocket: UserChatSocket?=null
    /**
     * Stays true until the first swipe, so the first load shows the loading dialog. Once a swipe
     * sets it false, every later load skips the dialog, including loads started by the socket or
     * the broadcast.
     */
    private var isRefresh=true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setToolbar()
        setSocket()
        refresh()
        setRecyclerView()
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        userData= PrefsManager.get().getObject(AppConstants.USER_DATA,SignUpData::class.java)
        // The request is enqueued, so its answer arrives after onViewCreated has finished and
        // setRecyclerView has set the adapter that apiSuccess notifies.
        hitApi()
        view.findViewById<TextView>(R.id.tvTitle).text=getString(R.string.text_chat)
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Every outcome, including this one, stops the swipe spinner, whether or not a swipe started
     * the load.
     */
    override fun apiFaliure() {
        this.view?.let { it.showSomeWWerror() }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing=false
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let { it.displayApiError(errorBody,this.view) }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing=false
    }

    override fun apiSuccess(data: List<ChatDatum>?) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing=false
        chatList.clear()
        // Null data becomes an empty list, so the list is cleared and the empty-state text shows.
        chatList.addAll(data as ArrayList<ChatDatum>? ?: ArrayList())

        if (chatList.isEmpty()){
                view!!.findViewById<TextView>(R.id.tvNoData).visibility=View.VISIBLE
        }else{
            view!!.findViewById<TextView>(R.id.tvNoData).visibility=View.GONE
        }
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).adapter!!.notifyDataSetChanged()
    }

    /**
     * Does nothing when the view is gone or the network is inactive. Otherwise it loads, showing
     * the dialog only while isRefresh is still true.
     */
    private fun hitApi() {
        if(view?.context?.let { it.isNetworkActive() } == true)
            presenter.apiChatList(isRefresh)
    }

    private fun refresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            isRefresh=false
            hitApi()
        }
    }


    private fun setSocket() {
        UserChatSocket(activity,
                PrefsManager.get().getString(AppConstants.USER_ID, ""),
                object : UserChatSocket.SocketChatCallback {
                    override fun otherUserOnline(isOnline: Boolean, userId: String, lastSeen: String) {
                    }

                    override fun onMessageReceived(senderId: String?, receiverId: String?, msg: String?, msgSentAt: String?, messageType: Int) {
                        // If rows exist, only the first row whose sender id equals senderId gets
                        // the new text and time, and a sender with no row changes nothing. If the
                        // list is empty, the whole list is reloaded instead.
                        if(chatList.size>0)

                        for (i in 0 until chatList.size){
                            if(chatList[i].senderId?._id==senderId){
                                adapter?.onNewMessage(i,msg,msgSentAt)
                                break
                            }
                        }
                        else hitApi()
                    }

                    override fun onMessageSentSuccessfully(timestamp: String) {

                    }
                    override fun isUserTyping(senderId: String, receiverId: String) {
                        for (i in 0 until chatList.size){
                            // A row matches only when its sender is the typing user and the
                            // current user is the receiver. stoppedTyping and allMessagesSeen use
                            // the same match and pass the same index i to the adapter.
                            if(chatList[i].senderId?._id?.equals(senderId)!!&&userData?._id.equals(receiverId)){
                                adapter?.isTyping(i)
                                break
                            }
                        }
                    }
                    override fun stoppedTyping(senderId: String, receiverId: String) {
                        for (i in 0 until chatList.size){
                            if(chatList[i].senderId?._id?.equals(senderId)!!&&userData?._id!!.equals(receiverId)){
                                adapter?.stoppedTyping(i)
                                break
                            }
                        }
                    }
                    override fun allMessagesSeen(senderId: String, receiverId: String) {
                        for (i in 0 until chatList.size){
                            if(chatList[i].senderId?._id?.equals(senderId)!!&&userData?._id!!.equals(receiverId)){
                                adapter?.allMessagesSeen(i)
                                break
                            }
                        }
                    }
                    override fun onBadgeReceived() {
                    }

                }).also { chatSocket=it }.socketOn()
    }
    /**
     * Reloads on each "refreshChat" local broadcast for as long as the fragment exists. While its
     * view is gone, hitApi finds no context and requests nothing.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            hitApi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action string must match the one the sender broadcasts. Registered once, pairing
        // with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadcastReceiver, IntentFilter("refreshChat"))
    }

    override fun onDestroyView() {
        // Pairs with setSocket and init in onViewCreated: a view that comes back adds both again.
        chatSocket?.socketOff()
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)

    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    private fun setToolbar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setRecyclerView() {
        // Holds chatList itself and the current user's id, which init read from preferences.
        adapter= ChatListAdapter(context, chatList, userData?._id)
        layoutManager= LinearLayoutManager(view?.context)
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).layoutManager=layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvOrderHistory).adapter=adapter

    }

}

/*
 * Shows a news item's comments in a dialog and lets the user add one. On view creation it attaches
 * a CommentDialogPresenter, wires the list, toolbar, send button and swipe refresh, then requests
 * comments, and the presenter answers through the contract callbacks at the end of the class.
 * msgId decides whether a response replaces the list or is put in front of it. commentList is the
 * adapter's backing list, so each change to it is followed by a notify call on rvComment.adapter.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.comment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.comment.DataItem
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.hideKeyboard
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import kotlinx.android.synthetic.main.dialog_fragment_comment.*
import okhttp3.ResponseBody

class CommentDialogFragment : DialogFragment(), CommentDialogContract.View{

    private var loadingBox: LoadingDialog? = null
    private val presenter = CommentDialogPresenter()
    /**
     * Handed to CommentAdapter as its data, so change it only together with a matching notify
     * call.
     */
    val commentList = ArrayList<DataItem>()
    private var pageNo = 1
    var count = 0
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Empty until the first refresh that finds a non-empty list; after that it holds the id of the
     * first comment shown and switches both the request (commentId) and apiSuccess into prepend
     * mode.
     */
    private var msgId=""

    /**
     * Only one listener is kept; a later call replaces the earlier one, and onDismiss forwards to
     * it after the framework's own handling.
     */
    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        this.onDismissListener = onDismissListener
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_comment, container, false)
    }

    //this is used to show the dailog animation
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context, R.style.DialogAnimation)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the presenter is attached and the adapter set before hitApi, because the
        // responses call back into this view and use rvComment.adapter.
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        setRecyclerView()
        setToolbar()
        setClickEvents()
        swipeToRefresh()
        hitApi()
    }


    /**
     * Builds the query from newsId in the fragment arguments (empty if absent) and a limit of 30,
     * adding commentId only once msgId is set; offline, nothing is sent and a snackbar is shown
     * instead.
     */
    private fun hitApi(){
        if (context!!.isNetworkActive())
        {
            val map = HashMap<String, String>()
            map["newsId"] = arguments!!.getString("newsId","")
            map["limit"]="30"
            map.put("getComments","true")
            map.put("key","YOUR_API_KEY")

            if (msgId.isNotEmpty())
                map["commentId"] = msgId

            presenter.apiGetComments(map)
        }
        else view?.let { it.showSnack(R.string.network_error) }
    }


    private fun swipeToRefresh(){
        // With an empty list msgId keeps its value, so a refresh before any comment has loaded
        // requests the whole list again.
        swipe.setOnRefreshListener {
            if(commentList.isNotEmpty())
                msgId = commentList[0]._id.toString()
            hitApi()
        }
    }


    private fun setClickEvents(){
        ivSend.setOnClickListener {
            // Blank or whitespace-only input is ignored; the field is cleared as soon as the
            // request is queued, before any reply.
            if(etComment.text.toString().trim().isNotEmpty())
            {
                if (etComment.context.isNetworkActive())
                {
                    presenter.apiPostComment(arguments!!.getString("newsId",""), etComment.text.toString().trim())
                    etComment.setText("")
                }
                else etComment.showSnack(R.string.network_error)
            }
        }
    }


    private fun setRecyclerView() {
        rvComment.layoutManager = LinearLayoutManager(context)
        rvComment.adapter = CommentAdapter(context, commentList)
    }

    private fun setToolbar() {
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener {
            // Hides the keyboard first, then closes the dialog, which also runs onDismiss and the
            // stored listener.
            view?.let { it.hideKeyboard(context!!) }
            this.dialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with attachView in onViewCreated.
        presenter.detachView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }


    override fun apiFaliure() {
        // Both failure callbacks stop the swipe spinner so a failed refresh does not leave it
        // running.
        swipe.isRefreshing=false
        view?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {
        swipe.isRefreshing=false
        activity?.let { it.displayApiError(errorBody,view) }
    }

    override fun apiSuccessPostComment(data: DataItem?) {
        // The new comment goes to the end, the same end a full load scrolls to (a reply without
        // it adds nothing). count takes the total the response carries, when it carries one.
        commentList.add(data ?: return)
        count = data.commentCount ?: count
        rvComment.adapter.notifyItemInserted(commentList.size - 1)
        rvComment.scrollToPosition(commentList.size - 1)
    }

    override fun apiSuccess(data: List<DataItem>?) {
        swipe.isRefreshing = false
        // Example: 30 comments shown and a refresh returns 20, so they take indexes 0..19, the old
        // ones shift to 20..49, and only that range is notified; a null list counts as empty.
        if (msgId.isNotEmpty()){
            commentList.addAll(0, data as ArrayList<DataItem>? ?: ArrayList())
            rvComment.adapter.notifyItemRangeInserted(0, data?.size ?: 0)

        }
        else{
            // A full load replaces everything and scrolls to the last item.
            commentList.clear()
            commentList.addAll(data as ArrayList<DataItem>? ?: ArrayList())
            rvComment.adapter.notifyDataSetChanged()
            rvComment.scrollToPosition(commentList.size - 1)
        }
    }

}

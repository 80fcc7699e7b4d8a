/*
 * Shows one post with its comments and lets the user applaud it, comment on it, share a screenshot
 * of it and open its image or video. When the view is created, init attaches the presenter and the
 * views are wired up; then, if the network is up, the post and its comments are requested
 * separately. The presenter answers through the apiSuccess overloads, which fill the header, keep
 * the post in `data` and feed `commentList`, the list the comment adapter shows. Click handling in
 * onClick reads and changes `data` and sends like and comment requests back through the presenter.
 * Sharing goes through a storage permission check before a screenshot is handed to the system
 * chooser.
 */
package com.evvilor.starthubnation.ui.home.notification.singlepost

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.comment.DataItem
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.customviews.YoutubeActivity
import com.evvilor.starthubnation.ui.home.members.addstory.comment.CommentAdapter
import com.evvilor.starthubnation.ui.home.members.addstory.comment.CommentDialogFragment
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.setTimeStamp
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.takeScreenShot

import kotlinx.android.synthetic.main.fragment_post_detail.view.*

import okhttp3.ResponseBody

/**
 * Serves as the presenter's view and as the single click listener for its buttons, branching on
 * the clicked view's id.
 */
class SinglePostFragment:Fragment(),SinglePostContract.View,View.OnClickListener {
    /**
     * Created with the fragment but only attached in init and detached when the view is destroyed.
     */
    private val presenter = SinglePostPresenter()
    /**
     * Request code matched in onRequestPermissionsResult to pick out the storage permission
     * answer.
     */
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    /**
     * Null until init runs, so showLoader does nothing before then.
     */
    private var loadingBox: LoadingDialog? = null
    /**
     * Null until the post arrives; click handlers use safe calls on it, so they still run before
     * then.
     */
    private var data: StoriesData? = null
    /**
     * The view captured by the share screenshot; it is set only when the share button is tapped.
     */
    private var viewLike: View? = null
    /**
     * Passed by reference to CommentAdapter, so changing this list and then calling a notify
     * method is what refreshes the list on screen.
     */
    val commentList = ArrayList<DataItem>()

    override fun apiSuccess(data: List<DataItem>?) {
        // Fetched comments go in at index 0, ahead of any comment already appended by a post made
        // before this fetch returned. A missing list adds nothing.
        this.commentList.addAll(0,data as ArrayList<DataItem>? ?: ArrayList())
        // A full refresh is used because inserting at the front shifts the position of every item
        // already shown.
        view!!.rvComment.adapter.notifyDataSetChanged()
    }

    override fun apiSuccessPostComment(data: DataItem?) {
        // The singular label is used only when the count is exactly 1; 0, 2 or more use the plural
        // label.
        if (data?.commentCount == 1) {
            view!!.tvComments.text = "${data?.commentCount.toString()} ${getString(R.string.text_comment)}"
        } else {
            view!!.tvComments.text = "${data?.commentCount.toString()} ${getString(R.string.text_comments)}"
        }
        // A new comment goes at the end; with 5 comments after adding, position 4 is reported as
        // inserted.
        this.commentList.add(data!!)
        view!!.rvComment.adapter.notifyItemInserted(commentList.size - 1)
        // Scrolls the outer scroll view so its last child's bottom edge lines up with the visible
        // bottom. Example: bottom 2000, scrollY 500, height 1200 gives delta 300.
        val bottom = view!!.nested.getChildAt(view!!.nested.childCount - 1).bottom + view!!.nested.paddingBottom
        val sy = view!!.nested.scrollY
        val height = view!!.nested.height
        val delta = bottom - (sy + height)
        view!!.nested.smoothScrollBy(0, delta)

    }

    /**
     * The like result is not used because onClick already changed the count and icon before
     * sending.
     */
    override fun apiSuccessLike(data: SignUpData?) {
        return
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_post_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        init(view)
        clickEvents()
        setToolbar()
        setRecyclerView()
        // The post and comments requests are independent, so their responses may arrive in either
        // order.
        if (view.context.isNetworkActive()){
            presenter.apiGetSinglePost(arguments?.getString("postId","")!!)
            val hashMap:HashMap<String, String> = HashMap()
            // Comments are requested by the post id with getComments set to "true"; the post id
            // comes from the fragment arguments.
            hashMap["newsId"] = arguments!!.getString("postId","")
            hashMap["getComments"] = "true"
            hashMap["key"] = "YOUR_API_KEY"
            presenter.apiGetComments(hashMap)
        }else{
            view.showSnack(R.string.network_error)
        }

    }

    private fun setToolbar() {
        // The navigation icon hands back navigation to the host activity.
        view!!.toolbar.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                activity?.onBackPressed()
            }

        })
    }

    /**
     * Every listener registered here routes to onClick below.
     */
    private fun clickEvents() {
        view!!.ivShare.setOnClickListener(this)
        view!!.cvImage.setOnClickListener(this)
        view!!.ivLike.setOnClickListener(this)
        view!!.ivSend.setOnClickListener(this)
        view!!.tvLikeCount.setOnClickListener(this)
    }

    private fun setRecyclerView() {
        view!!.rvComment.layoutManager = LinearLayoutManager(context)
        view!!.rvComment.adapter = CommentAdapter(context,commentList)
        view!!.rvComment.isNestedScrollingEnabled = false
    }

    override fun onClick(clickedView: View?) {
        // Records whether this tap adds an applause, which decides the status sent with the
        // request.
        var isLike = false
        when (clickedView?.id) {
            R.id.tvLikeCount-> {
                // The likes list opens for any count other than 0.
                if (data?.likeCount != 0){
                    context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","likeListing").putExtra("postId",data?._id))
                    (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            R.id.toolbarSendReply->{
                // Only a logged-in user gets the comment dialog, which receives the post id and
                // position "0".
                if (view?.context!=null&&view?.context!!.checkLoginStatus()){
                    val commentDialogFragment = CommentDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("position","0")
                    bundle.putString("newsId", data?._id)
                    commentDialogFragment.arguments = bundle
                    commentDialogFragment.show((context as AppCompatActivity).supportFragmentManager, "comment")
                    commentDialogFragment.setOnDismissListener(object :DialogInterface.OnDismissListener{
                        override fun onDismiss(dialog: DialogInterface?) {
                            // After the dialog closes, if it collected any comments, its nonzero
                            // count replaces the post's count and its last comment becomes the
                            // post's shown comment, whose author fills tvUserName.
                            if (commentDialogFragment.commentList.size > 0) {
                                if (commentDialogFragment.count!=0){
                                    data?.commentCount = commentDialogFragment.count
                                    if (data?.commentCount == 1) {
                                        view!!.tvComments.text = "${data?.commentCount.toString()} ${getString(R.string.text_comment)}"
                                    } else {
                                        view!!.tvComments.text = "${data?.commentCount.toString()} ${getString(R.string.text_comments)}"
                                    }
                                }
                                data?.comment=commentDialogFragment.commentList[commentDialogFragment.commentList.size-1]
                                view!!.tvUserName.text = data?.comment?.userId?.userName
                            }
                        }
                    })
                }


            }
            R.id.ivShare -> {
                // The share area is stored first so openShareSheet, which may run later after a
                // permission answer, knows which view to capture.
                viewLike = view!!.viewShare
                checkPermissionStatus()
            }
            R.id.ivLike->{
                if (context!=null&&(context as Context).isNetworkActive()) {
                    // Changes the screen before the request is sent: a liked post with 3 applauds
                    // drops to 2 and sends status "2"; an unliked one with 3 rises to 4 and sends
                    // status "1".
                    val currentLikes = data?.likeCount
                    if (data?.isLiked == true) {
                        data?.likeCount = currentLikes?.minus(1)
                        data?.isLiked = false
                        view!!.ivLike.setImageResource(R.drawable.applaud_inactive)
                    } else {
                        data?.likeCount = currentLikes?.plus(1)
                        data?.isLiked = true
                        view!!.ivLike.setImageResource(R.drawable.ic_clap_hands_black)
                        isLike = true
                    }
                    // A count of 1 uses text_likes; every other count uses text_applauds.
                    if (data?.likeCount == 1) {
                        view!!.tvLikeCount.text = "${data?.likeCount.toString()} ${context?.getString(R.string.text_likes)}"
                    } else {
                        view!!.tvLikeCount.text = "${data?.likeCount.toString()} ${context?.getString(R.string.text_applauds)}"
                    }
                    val hashMap: HashMap<String, String> = HashMap()
                    hashMap["key"] = "YOUR_API_KEY"
                    hashMap["newsId"] = arguments?.getString("postId", "")!!
                    if (isLike) {
                        hashMap["status"] = "1"
                    } else {
                        hashMap["status"] = "2"
                    }
                    presenter.apiLikeDislike(hashMap)
                }
            }
            R.id.cvImage->{
                // Type 1 posts open the image viewer with the original image URL. Other posts are
                // treated as videos: everything after the first "v=" is the video id, so
                // "watch?v=abc&t=5" gives "abc&t=5". Short links give everything after the
                // youtu.be prefix. The "v=" test runs first, so a link containing both patterns
                // uses it.
                if (data?.type==1){
                    context?.startActivity(Intent(context,BaseActivity::class.java).putExtra("check","imageViewer").putExtra("imageUrl",data?.image?.original))
                    (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

                }else if (data?.link!=null&&data?.link !!.contains("v=")){
                    context?.startActivity(Intent(context, YoutubeActivity::class.java).putExtra("videoId",data?.link.toString().substringAfter("v=")))
                }else if (data?.link!=null&&data?.link !!.contains("https://youtu.be/")){
                    context?.startActivity(Intent(context, YoutubeActivity::class.java).putExtra("videoId",data?.link.toString().substringAfter("https://youtu.be/")))
                }else{
                    // A link matching neither pattern only shows an error snackbar.
                    view?.let { it.showSnack(R.string.error_video_link) }
                }

            }

            R.id.ivSend->{
                // A blank or whitespace-only comment does nothing.
                if (view!!.etComment.text.toString().trim().isEmpty()){

                }else{
                    if (view!!.etComment.context.isNetworkActive()){
                        presenter.apiPostComment(arguments!!.getString("postId",""),view!!.etComment.text.toString().trim())
                        // The field is cleared as soon as the request is sent, before any answer
                        // arrives.
                        view!!.etComment.setText("")
                    }else{
                        view!!.etComment.showSnack(R.string.network_error)
                    }
                }
            }
        }
    }

    /**
     * With storage permission already granted the share sheet opens at once; otherwise the system
     * asks and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissionStatus(){
        if (ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_STORAGE)
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), MY_PERMISSIONS_REQUEST_STORAGE)
            }
        } else {
           openShareSheet()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            // Received permission result for storage permission.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               openShareSheet()
            }else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED){
                if (context!=null){
                    context!!.showMessageOKCancel(context!!.getString(R.string.storage_permission))
                }
            } else {

                openShareSheet()
            }
        }
    }

    /**
     * Captures viewLike through takeScreenShot, passes the returned path as a Uri in EXTRA_STREAM
     * with read permission granted, and shows a chooser titled with share_via.
     */
    private fun openShareSheet() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "image/*"
        val imagePath: String?
        if (viewLike!=null) {imagePath = viewLike!!.takeScreenShot(context!!) }else{ imagePath= null}
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath))
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context?.startActivity(Intent.createChooser(share, context?.resources?.getString(R.string.share_via)))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful result for request code 100 runs the permission check again, which opens
        // the share sheet if permission is granted.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            checkPermissionStatus()
        }
    }

    override fun apiSuccess(data: StoriesData?) {
        // Stored before the views are filled, so later click handlers work on this same object.
        this.data = data
        if (data?.likeCount == 1) {
            view!!.tvLikeCount.text ="${data.likeCount.toString()} ${context?.getString(R.string.text_likes)}"
        } else {
            view!!.tvLikeCount.text =  "${data?.likeCount.toString()} ${context?.getString(R.string.text_applauds)}"
        }
        context!!.setTimeStamp(data?.createdOn, view!!.tvUserDes)
        if (data?.isLiked == true) {
            view!!.ivLike.setImageResource(R.drawable.ic_clap_hands_black)
        } else {
            view!!.ivLike.setImageResource(R.drawable.applaud_inactive)
        }
        if (data?.commentCount == 1) {
            view!!.tvComments.text = "${data.commentCount.toString()} ${getString(R.string.text_comment)}"
        } else {
            view!!.tvComments.text ="${data?.commentCount.toString()} ${getString(R.string.text_comments)}"
        }
        // Type 1 shows the image and description, type 2 shows only text, and type 3 shows a video
        // thumbnail with a play icon. Other types leave the layout's visibilities unchanged.
        when(data?.type){
            1->{
                view!!.tvText.visibility = View.GONE
                view!!.cvImage.visibility = View.VISIBLE
                view!!.tvDes.visibility = View.VISIBLE
                view!!.ivPlay.visibility = View.GONE
                view!!.tvDes.text = data.description
                Glide.with(context).load(data.image?.original).apply(RequestOptions().placeholder(R.drawable.image_placeholder)).into(view!!.ivImage)
            }
            2->{
                view!!.tvText.text = data.description
                view!!.tvText.visibility = View.VISIBLE
                view!!.ivPlay.visibility = View.GONE
                view!!.cvImage.visibility = View.GONE
                view!!.tvDes.visibility = View.GONE
            }
            3->{
                view!!.tvText.visibility = View.GONE
                view!!.cvImage.visibility = View.VISIBLE
                view!!.ivPlay.visibility = View.VISIBLE
                view!!.tvDes.visibility = View.VISIBLE
                view!!.tvDes.text = data.description
                if (data.link?.contains("v=") == true){
                    Glide.with(context).load("https://img.youtube.com/vi/" + data.link.toString().substringAfter("v=") + "/0.jpg").apply(RequestOptions().placeholder(R.drawable.video_placeholder))
                            .into(view!!.ivImage)
                }else if (data.link?.contains("https://youtu.be/") == true){
                    Glide.with(context).load("https://img.youtube.com/vi/${data.link.toString().trim().substringAfter("https://youtu.be/")}/0.jpg").apply(RequestOptions().placeholder(R.drawable.video_placeholder))
                            .into(view!!.ivImage)
                }else {
                    Glide.with(context).load("").apply(RequestOptions().placeholder(R.drawable.video_placeholder))
                            .into(view!!.ivImage)
                }

            }
        }

        // With no user id the post is shown as an admin's, with that admin's thumbnail and name;
        // otherwise the user's thumbnail and user name are used.
        if (data?.userId==null) {
            Glide.with(context).load(data?.adminId?.imageUrl?.thumbnail).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder)).into(view!!.ivUser)
            view!!.tvUserName.text = data?.adminId?.name
        }else{
            Glide.with(context).load(data.userId?.imageUrl?.thumbnail).apply(RequestOptions.circleCropTransform().error(R.drawable.user_placeholder)).into(view!!.ivUser)
            view!!.tvUserName.text = data.userId?.userName
        }
        // The scrolling content is made visible only once a post has been bound.
        view!!.nested.visibility = View.VISIBLE
    }

    override fun showLoader(isLoading: Boolean) {
        // Does nothing until init has created the dialog.
        when {
            loadingBox != null -> loadingBox?.setLoading(isLoading)
        }
    }

    override fun apiFaliure() {
        // The generic error is shown only while the fragment still has a view.
        if (view != null) (view as View).showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        // Error display is handed to the activity together with this fragment's view.
        activity?.let { it.displayApiError(errorBody, view) }
    }

    override fun onDestroyView() {
        // Callbacks after this would reach a view that is gone; init attaches again if it comes back.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches a second time when the fragment itself is destroyed.
        presenter.detachView()
    }

    private fun init(view: View) {
        // Attaching here, before onViewCreated sends any request, lets the responses reach this
        // fragment.
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        // Gives the image a height of 40% of the screen height: a 1920-pixel screen gives 768.
        view.ivImage.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(height*.4).toInt())


    }
}

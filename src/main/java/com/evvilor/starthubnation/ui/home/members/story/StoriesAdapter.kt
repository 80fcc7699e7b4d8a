/*
 * Shows a feed of posts in a RecyclerView, binding each StoriesData entry into an item_stories row
 * and handling taps inside that row. Each ViewHolder registers itself once as the click listener
 * for its child views. bind fills the row from its model, and onClick reads the same dataList
 * entry by adapterPosition. A tap can open a screen through BaseActivity with a "check" extra,
 * start YoutubeActivity, show the comment dialog or popup menu, or toggle the like state locally
 * and pass it to the listener. Delete and report send Retrofit requests that share one
 * LoadingDialog; a successful delete also removes the entry from dataList.
 */
package com.evvilor.starthubnation.ui.home.members.story

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.customviews.YoutubeActivity
import com.evvilor.starthubnation.ui.home.members.addstory.AddPostActivity
import com.evvilor.starthubnation.ui.home.members.addstory.comment.CommentDialogFragment
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.getJSONFromOBJ
import com.evvilor.starthubnation.utils.getPlaceHolder
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.setTimeStamp
import com.evvilor.starthubnation.utils.showSnack

import kotlinx.android.synthetic.main.item_stories.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * context is dereferenced with !! in init and cast to AppCompatActivity in several tap paths, so
 * it has to be a non-null activity. dataList is kept by reference and changed in place by likes,
 * comments, deletion and the image fallback in bind. listener receives like toggles, and
 * listenerShare receives share taps from both the icon and the menu.
 */
class StoriesAdapter(
    val context: Context?,
    val dataList: ArrayList<StoriesData>,
    val listener: OnItemClickListener ,
    val listenerShare: OnItemClickListenerShare
) : RecyclerView.Adapter<StoriesAdapter.ViewHolder>() {

    /**
     * Created once per adapter and shared by deletePost and reportPost. Each call turns it on
     * before its request and off in both onResponse and onFailure.
     */
    private var loadingDialog: LoadingDialog? = null

    init {
        loadingDialog = LoadingDialog(context!!)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stories, parent, false))

    /**
     * Holders are recycled, so bind has to set every toggled view explicitly on each call.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(dataList[position])

    override fun getItemCount(): Int = dataList.size

    /**
     * Declared inner so it can reach the adapter's context, dataList, listeners, loading dialog
     * and notify methods.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Listeners are set once when the holder is created, not in bind, so they survive
         * recycling. onClick looks up the current item through adapterPosition at tap time instead
         * of keeping the bound item.
         */
        init {
             itemView?.findViewById<ImageView>(R.id.ivShare)?.setOnClickListener(this)
             itemView?.findViewById<CardView>(R.id.cvImage)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<ImageView>(R.id.ivLike)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<TextView>(R.id.tvComments)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<TextView>(R.id.tvLikeCount)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<ImageView>(R.id.ivMenu)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<ImageView>(R.id.ivUser)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<TextView>(R.id.tvUserName)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<ImageView>(R.id.ivImageOne)?.setOnClickListener(this@ViewHolder)
             itemView?.findViewById<TextView>(R.id.tvUserOne)?.setOnClickListener(this@ViewHolder)
        }

        /**
         * Dispatches on the tapped view's id; ids with no branch do nothing.
         */
        override fun onClick(view: View?) {
            when (view?.id) {

                // Opens the profile of the author of the comment shown in the preview row. That
                // row is visible only when commentCount > 0 (see bind), and the comment's userId
                // is dereferenced with !!.
                R.id.tvUserOne -> {
                    context?.startActivity(
                        Intent(
                            context,
                            BaseActivity::class.java
                        ).putExtra("check", "profile")
                            .putExtra("userId", dataList[adapterPosition].comment.userId!!._id)
                    )
                    (context as AppCompatActivity).overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out
                    )
                }
                    // Tapping the commenter's avatar opens the same profile as tapping the
                    // commenter's name above.
                    R.id.ivImageOne->{
                        context?.startActivity(
                            Intent(
                                context,
                                BaseActivity::class.java
                            ).putExtra("check", "profile")
                                .putExtra("userId", dataList[adapterPosition].comment.userId!!._id)
                        )
                        (context as AppCompatActivity).overridePendingTransition(
                            R.anim.slide_in,
                            R.anim.slide_out
                        )
                        }
                // Opens the post author's profile. userId is set for user posts; admin posts carry
                // adminId instead and open nothing.
                R.id.tvUserName -> {
                    if (dataList[adapterPosition].userId == null) return
                    context?.startActivity(
                        Intent(
                            context,
                            BaseActivity::class.java
                        ).putExtra("check", "profile")
                            .putExtra("userId", dataList[adapterPosition].userId!!._id)
                    )
                    (context as AppCompatActivity).overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out
                    )
                }
                // Same as tvUserName for the author avatar; admin posts (null userId) return
                // without opening anything.
                R.id.ivUser -> {
                    if (dataList[adapterPosition].userId == null) return
                    context?.startActivity(
                        Intent(
                            context,
                            BaseActivity::class.java
                        ).putExtra("check", "profile")
                            .putExtra("userId", dataList[adapterPosition].userId!!._id)
                    )
                    (context as AppCompatActivity).overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out
                    )
                }

                // The menu opens only when checkLoginStatus passes. The owner id handed on is
                // userId for user posts and adminId otherwise; showPopupMenu compares it with the
                // stored user's id to decide which entries to show.
                R.id.ivMenu -> {
                    if( itemView.context.checkLoginStatus()) {
                    if (dataList[adapterPosition].userId!=null){
                        showPopupMenu(itemView.ivMenu, dataList[adapterPosition].userId!!._id.toString()+"",""+dataList[adapterPosition]._id,adapterPosition,itemView)

                    }else{
                        showPopupMenu(itemView.ivMenu, dataList[adapterPosition].adminId!!._id.toString()+"",""+dataList[adapterPosition]._id,adapterPosition,itemView)

                    }

                    }
                }
               // Sharing is handled entirely by the host, which receives the whole row view.
               R.id.ivShare ->
                listenerShare.onItemClick(itemView)

                // Opens the list of likers only for logged-in users and only when the count is not
                // zero.
                R.id.tvLikeCount -> {
                    if( itemView.context.checkLoginStatus()) {
                    if (dataList[adapterPosition].likeCount != 0) {
                        context?.startActivity(
                            Intent(
                                context,
                                BaseActivity::class.java
                            ).putExtra("check", "likeListing").putExtra("postId", dataList[adapterPosition]._id)
                        )
                        (context as AppCompatActivity).overridePendingTransition(
                            R.anim.slide_in,
                            R.anim.slide_out
                        )
                    }
                    }


                }

                R.id.cvImage -> {
                    if(dataList[adapterPosition].type==1){
                        context?.startActivity(
                            Intent(
                                context,
                                BaseActivity::class.java
                            ).putExtra("check", "imageViewer")
                                .putExtra("imageUrl", dataList[adapterPosition].image?.original)
                        )
                        (context as AppCompatActivity).overridePendingTransition(
                            R.anim.slide_in,
                            R.anim.slide_out
                        )
                    }else if(!dataList[adapterPosition].link.isNullOrEmpty() && dataList[adapterPosition].link!!.contains("v=")){
                        context?.startActivity(
                            Intent(
                                context,
                                YoutubeActivity::class.java
                            ).putExtra(
                                "videoId", dataList[adapterPosition].link.toString()
                                    .substringAfter("v=")
                            )
                        )
                    }else if(!dataList[adapterPosition].link.isNullOrEmpty() && dataList[adapterPosition].link!!.contains("https://youtu.be/")){
                        context?.startActivity(
                            Intent(
                                context,
                                YoutubeActivity::class.java
                            ).putExtra(
                                "videoId", dataList[adapterPosition].link.toString()
                                    .substringAfter("https://youtu.be/")
                            )
                        )
                    }else{
                        // Reached for a null or empty link or one matching neither pattern.
                        itemView.showSnack(R.string.error_video_link)
                    }
                }
                // Opens the comment dialog for this post. On dismiss, if the fragment holds any
                // comments, it copies the fragment's count (only when non-zero) and its last
                // comment into the model. notifyItemChanged then rebinds so the preview row and
                // the count label refresh.
                R.id.tvComments -> {
                    if( itemView.context.checkLoginStatus()) {
                        val fragment = CommentDialogFragment()
                        val bundle = Bundle()
                        bundle.putString("position", "0")
                        bundle.putString("newsId", dataList[adapterPosition]._id)
                        fragment.arguments = bundle
                        fragment.show((context as AppCompatActivity).supportFragmentManager, "comment")
                        fragment.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface?) {
                                if (fragment.commentList.size > 0) {
                                    if (fragment.count != 0) {
                                        dataList[this@ViewHolder.adapterPosition].commentCount = fragment.count
                                    }
                                    dataList[this@ViewHolder.adapterPosition].comment =
                                        fragment.commentList[fragment.commentList.size - 1]
                                    notifyItemChanged(adapterPosition)
                                }
                            }

                        })
                    }

                }
                // Optimistic like toggle: the model, icon and label change at once without a
                // rebind, and the host is then told the new state. Example: isLiked true with
                // likeCount 5 becomes false with 4, and the listener gets (false, id). A null
                // isLiked counts as not liked, and a null count stays null because of the safe
                // calls.
                R.id.ivLike -> {
                    if (itemView.context.checkLoginStatus() && itemView.context.isNetworkActive()) {

                        // Holds the state after the toggle, which is what the listener receives.
                        var isLike = false

                        val count = dataList[adapterPosition].likeCount
                        if (dataList[adapterPosition].isLiked == true) {
                            dataList[adapterPosition].likeCount = count?.minus(1)
                            dataList[adapterPosition].isLiked = false
                            itemView.findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.applaud_inactive)
                        } else {
                            dataList[adapterPosition].likeCount = count?.plus(1)
                            dataList[adapterPosition].isLiked = true
                            isLike=true
                            itemView.findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.ic_clap_hands_black)
                        }
                        // The singular string is used only for exactly 1; for example 2 gives "2 "
                        // plus text_applauds.
                        if(dataList[adapterPosition].likeCount==1)
                            itemView.tvLikeCount.text = dataList[adapterPosition].likeCount.toString() + " " + context?.getString(R.string.text_likes)
                        else
                            itemView.tvLikeCount.text = dataList[adapterPosition].likeCount.toString() + " " + context?.getString(R.string.text_applauds)

                        // A null post id is sent as an empty id.
                        listener.onItemClick(isLike, dataList[adapterPosition]._id?:"")
                    }

                }
            }
        }


        /**
         * Fills every part of the row from storiesData, setting both sides of each visibility
         * toggle so recycled rows keep no leftover state.
         */
        fun bind(storiesData: StoriesData) {
            itemView.apply {

                // Chooses the singular label for exactly one like and text_applauds for any other
                // count, e.g. 0 or 3.
                if (storiesData.likeCount == 1)
                    tvLikeCount.text = storiesData.likeCount.toString() + " " + context?.getString(R.string.text_likes)
                else
                    tvLikeCount.text = storiesData.likeCount.toString() + " " + context?.getString(R.string.text_applauds)

                // Same singular/plural choice for comments: 1 uses text_comment, and any other
                // count uses text_comments.
                if (storiesData.commentCount == 1)
                    tvComments.text = storiesData.commentCount.toString() + " " + context.getString(R.string.text_comment)
                else
                    tvComments.text = storiesData.commentCount.toString() + " " + context.getString(R.string.text_comments)

                // With at least one comment, shows the latest comment's text, author and avatar;
                // view2 is always set opposite to llComment and view.
                if (storiesData.commentCount > 0) {
                    view2.visibility = View.GONE
                    llComment.visibility = View.VISIBLE
                    view.visibility = View.VISIBLE
                    tvCommentOne.text = storiesData.comment?.text
                    tvUserOne.text = storiesData.comment?.userId?.userName
                    // The circle-crop placeholder is built from the first letter of the
                    // commenter's upper-cased userName. A null name fails the !! and an empty name
                    // fails substring(0, 1), so both throw.
                    Glide.with(itemView.context).load(storiesData.comment?.userId?.imageUrl?.thumbnail)
                        .apply(
                            RequestOptions.circleCropTransform().placeholder(
                                getPlaceHolder(
                                    storiesData.comment?.userId?.userName?.toUpperCase()?.substring(
                                        0,
                                        1
                                    )!!
                                )
                            )

                        ).into(ivImageOne)
                } else {
                    view2.visibility = View.VISIBLE
                    llComment.visibility = View.GONE
                    view.visibility = View.GONE
                }



                // setTimeStamp receives createdOn and writes the result into tvUserDes.
                context.setTimeStamp(storiesData.createdOn, tvUserDes)


                if (storiesData.isLiked==true) // for check like on post
                    itemView.findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.ic_clap_hands_black)
                else
                    itemView.findViewById<ImageView>(R.id.ivLike).setImageResource(R.drawable.applaud_inactive)


                //for description
                when (storiesData.type) {
                    3 -> {
                        viewPager.visibility = View.GONE
                        circleIndictor.visibility = View.GONE
                        tvText.visibility = View.GONE
                        cvImage.visibility = View.VISIBLE
                        ivPlay.visibility = View.VISIBLE
                        tvDes.visibility = View.VISIBLE
                        tvDes.text = storiesData.description
                        if(!storiesData.link.isNullOrEmpty() && storiesData.link!!.contains("v=")) {
                            Glide.with(itemView.context)
                                .load("https://img.youtube.com/vi/" + storiesData.link.toString()
                                    .substringAfter("v=") + "/0.jpg")
                                .apply(
                                    RequestOptions().placeholder(
                                        R.drawable.video_placeholder
                                    ).error(
                                        R.drawable.video_placeholder
                                    )
                                )
                                .into(ivImage)
                        }else if(!storiesData.link.isNullOrEmpty() && storiesData.link!!.contains("https://youtu.be/")) {
                            // The short-link branch trims the link before extracting the id; the
                            // "v=" branch above does not.
                            Glide.with(itemView.context)
                                .load("https://img.youtube.com/vi/" + storiesData.link.toString()
                                    .trim()
                                    .substringAfter("https://youtu.be/") + "/0.jpg")
                                .apply(
                                    RequestOptions().placeholder(
                                        R.drawable.video_placeholder
                                    ).error(
                                        R.drawable.video_placeholder
                                    )
                                )
                                .into(ivImage)
                        }else{
                            Glide.with(itemView.context)
                                .load("")
                                .apply(
                                    RequestOptions().placeholder(
                                        R.drawable.video_placeholder
                                    ).error(
                                        R.drawable.video_placeholder
                                    )
                                )
                                .into(ivImage)
                        }
                    }
                    // Type 2 text post: only tvText is shown and every media view is hidden.
                    2 -> {
                        tvText.text = storiesData.description
                        tvText.visibility = View.VISIBLE
                        ivPlay.visibility = View.GONE
                        cvImage.visibility = View.GONE
                        tvDes.visibility = View.GONE
                        viewPager.visibility = View.GONE
                        circleIndictor.visibility = View.GONE
                    }
                    // Type 1 image post: the pager inside cvImage shows the images, and the
                    // description goes in tvDes.
                    1 -> {
                        tvText.visibility = View.GONE
                        cvImage.visibility = View.VISIBLE
                        tvDes.visibility = View.VISIBLE
                        ivPlay.visibility = View.GONE
                        tvDes.text = storiesData.description

                        // If images is empty, the single image (asserted non-null) is added to the
                        // model's list itself, so later binds see a list of one. The indicator
                        // appears only for two or more images.
                        if(storiesData.images.isEmpty()) {
                            storiesData.images.add(storiesData.image!!)
                            circleIndictor.visibility=View.GONE
                        }else if(storiesData.images.size>1) {
                            circleIndictor.visibility=View.VISIBLE
                        }else{
                            circleIndictor.visibility=View.GONE
                        }
                        // A new pager adapter is built on each bind. The indicator is attached to
                        // the pager and registered as the adapter's observer so its dots follow
                        // the page count.
                        val adapter = CustomPagerAdapter(itemView.context,storiesData.images)

                        itemView.viewPager.adapter = adapter
                        itemView.circleIndictor.setViewPager(viewPager)
                        adapter.registerDataSetObserver(itemView.circleIndictor.dataSetObserver)
                        viewPager.visibility=View.VISIBLE
                    }

                }



              //for username


                if (storiesData.userId == null) {
                    //for admin
                    Glide.with(itemView.context).load(storiesData.adminId?.imageUrl?.thumbnail)
                        .apply(
                            RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder)
                        )
                        .into(ivUser)

                    tvUserName.text = storiesData.adminId?.name
                } else {
                    //for user
                    Glide.with(itemView.context).load(storiesData.userId?.imageUrl?.thumbnail)
                        .apply(
                            RequestOptions.circleCropTransform().placeholder(
                                getPlaceHolder(
                                    storiesData.userId?.userName?.toUpperCase()?.substring(
                                        0,
                                        1
                                    )!!
                                )
                            )
                        ).into(ivUser)

                    tvUserName.text = storiesData.userId?.userName


                }
            }
        }

    }

    /**
     * Inflates menu_item and shows edit and delete only when userId equals the stored user's _id,
     * and report otherwise. Share and cancel are never hidden here. The click listener returns
     * true for every item, so all clicks are consumed.
     */
    private fun showPopupMenu(ivMenu: View, userId:String, postId: String, position: Int,itemView: View) {

        val menu = PopupMenu(context,ivMenu)
        menu.menuInflater.inflate(R.menu.menu_item, menu.menu)
        // userData is asserted non-null; the only shown caller reaches here after checkLoginStatus
        // has passed.
        val userData=PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        if(userId.equals(userData!!._id)){
            menu.menu.findItem(R.id.ivDelete).isVisible = true
            menu.menu.findItem(R.id.ivReport).isVisible = false
            menu.menu.findItem(R.id.tvEdit).isVisible = true
        }else{
            menu.menu.findItem(R.id.tvEdit).isVisible = false
            menu.menu.findItem(R.id.ivDelete).isVisible = false
            menu.menu.findItem(R.id.ivReport).isVisible = true
        }

        menu.setOnMenuItemClickListener(object :PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(item :MenuItem?): Boolean{
                when(item!!.itemId){

                    // Report asks for confirmation and calls reportPost on yes. The popup is
                    // dismissed right away while the dialog stays open.
                    R.id.ivReport->{
                        val builder = AlertDialog.Builder(context!!)
                        builder.setMessage(context.getString(R.string.report_message))

                        builder.setPositiveButton(context.getString(R.string.option_yes), DialogInterface.OnClickListener { di, i ->
                            reportPost(ivMenu, postId, position)
                            di.cancel()
                        })
                        builder.setNegativeButton(context.getString(R.string.option_no), DialogInterface.OnClickListener { di, i ->
                            di.cancel()
                        })
                        builder.show()

                        menu.dismiss()
                    }
                    // Edit serializes the model at the position captured when the menu opened into
                    // JSON via getJSONFromOBJ. It passes that JSON to AddPostActivity along with
                    // the edit flag.
                    R.id.tvEdit->{
                        if(context!!.checkLoginStatus()) {
                            val intent = Intent(context, AddPostActivity::class.java)
                            intent.putExtra("edit", true)
                            intent.putExtra("storiesData", context.getJSONFromOBJ(dataList[position]))
                            context.startActivity(intent)
                        }
                        menu.dismiss()
                    }
                    // Delete asks for confirmation and calls deletePost on yes.
                    R.id.ivDelete->{
                        val builder = AlertDialog.Builder(context!!)
                        builder.setMessage(context.getString(R.string.delete_message))

                        builder.setPositiveButton(context.getString(R.string.option_yes), DialogInterface.OnClickListener { di, i ->
                            deletePost(ivMenu, postId, position)
                            di.cancel()
                        })
                        builder.setNegativeButton(context.getString(R.string.option_no), DialogInterface.OnClickListener { di, i ->
                            di.cancel()
                        })
                        builder.show()
                        menu.dismiss()
                    }
                    // The share item goes to the same listener as the share icon.
                    R.id.tvShare->{
                        listenerShare.onItemClick(itemView)
                        menu.dismiss()
                    }
                    R.id.cancel->{
                        menu.dismiss()
                    }
                }
                return true
            }
        })

        menu.show()
    }

    /**
     * Sends a delete request with id, key and type "1" plus the stored token. Only a successful
     * (2xx) response removes the entry at position and calls notifyItemRemoved, so the rows below
     * shift up. A non-success response or failure leaves the list unchanged, and the loading
     * dialog is hidden in every outcome.
     */
    fun deletePost(
        view: View,
        postId: String,
        position: Int
    ) {
        loadingDialog!!.setLoading(true)

        val params = HashMap<String, String>()
        params.put("id", postId)
        params.put("key", "YOUR_API_KEY")
        params.put("type", "1")



        RetrofitClient.api
            .apiDelete(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), params)
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                    if(response.isSuccessful) {
                        // position is the index captured when the menu opened, not looked up again
                        // when the response arrives.
                        dataList.removeAt(position)
                        notifyItemRemoved(position)
                    }
                    loadingDialog!!.setLoading(false)
                }

                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {

                    loadingDialog!!.setLoading(false)
                }
            })

    }
    /**
     * Same request shape as deletePost, sent to apiReport. The list is never changed; a 2xx
     * response only shows a confirmation toast.
     */
    fun reportPost(
        view: View,
        postId: String,
        position: Int
    ) {
        loadingDialog!!.setLoading(true)

        val params = HashMap<String, String>()
        params.put("id", postId)
        params.put("key", "YOUR_API_KEY")
        params.put("type", "1")



        RetrofitClient.api
            .apiReport(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), params)
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                    if(response.isSuccessful)
                    Toast.makeText(context,context!!.getString(R.string.reported_sucess),Toast.LENGTH_SHORT).show()
                    loadingDialog!!.setLoading(false)
                }

                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {

                    loadingDialog!!.setLoading(false)
                }
            })

    }


    /**
     * Receives the post's like state after the local toggle and its id, so the host can sync it.
     */
    interface OnItemClickListener {
        fun onItemClick(isLike: Boolean, dataId:String)
    }

    /**
     * Receives the row view of the post to share.
     */
    interface OnItemClickListenerShare {
        fun onItemClick(itemView: View)
    }

    /**
     * Shows one page per ImageUrl. mContext is used for inflating pages, while the outer adapter's
     * context is used for Glide and for starting the viewer.
     */
    inner class CustomPagerAdapter(private val mContext: Context, val imageList:ArrayList<ImageUrl>) : PagerAdapter() {


        /**
         * Inflates a page, loads the original image with the same placeholder for loading and
         * error, and makes a tap open the full-size viewer for that page's URL. The inflated
         * layout is returned as the page key.
         */
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(mContext)
            val layout = inflater.inflate(R.layout.item_images, collection, false)
            val ivImage =layout.findViewById<ImageView>(R.id.ivImages)
            Glide.with(context).load(imageList[position].original)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                )
                .into(ivImage)

            ivImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    context?.startActivity(
                        Intent(
                            context,
                            BaseActivity::class.java
                        ).putExtra("check", "imageViewer")
                            .putExtra("imageUrl", imageList[position].original)
                    )
                    (context as AppCompatActivity).overridePendingTransition(
                        R.anim.slide_in,
                        R.anim.slide_out
                    )
                }

            })

            // PagerAdapter requires instantiateItem to add the page to the container itself.
            collection.addView(layout)
            return layout
        }

        /**
         * Removes the page that instantiateItem added, since the key is the view itself.
         */
        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            return imageList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        /**
         * The keys returned by instantiateItem are the page views, so identity comparison matches
         * them.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

    }


}

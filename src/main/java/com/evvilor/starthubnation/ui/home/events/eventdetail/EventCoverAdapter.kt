/*
 * Feeds a ViewPager with one card per entry of coverPost, inflating each card from
 * item_event_pager and filling it according to the entry's type and isEdit flag. instantiateItem
 * sets the first card it ever builds to full size and the rest shrunk and faded. It binds an
 * image, a hidden body or a YouTube thumbnail, and attaches tap handlers that open a YouTube
 * player, the add-post screen or the post detail. The inflated view itself serves as the page key,
 * and getItemPosition makes every page rebuild when the data changes.
 */
package com.evvilor.starthubnation.ui.home.events.eventdetail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.ui.customviews.YoutubeActivity
import com.evvilor.starthubnation.ui.home.members.addstory.AddPostActivity
import com.evvilor.starthubnation.utils.showSnack

class EventCoverAdapter : PagerAdapter {
    val context: Context?
    val coverPost: ArrayList<StoriesData>
    private val mLayoutInflater: LayoutInflater
    /**
     * Set by the first instantiateItem call and never cleared, so every later page starts shrunk,
     * including pages rebuilt after a data change.
     */
    private var mIsDefaultItemSelected: Boolean = false
    val eventId: String?

    constructor(context: Context?, coverPost: ArrayList<StoriesData>, eventId: String?) : super() {
        this.context = context
        this.coverPost = coverPost
        this.eventId = eventId
        // Fetched once from the given context; every page is inflated through it.
        mLayoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * instantiateItem returns the inflated view as the page key, so an identity comparison is
     * enough.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun getCount(): Int {
        return coverPost.size
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = mLayoutInflater.inflate(R.layout.item_event_pager, container, false)

        // Only the first page starts at full size; the rest are shrunk and faded
        if (!mIsDefaultItemSelected) {
            itemView.bringToFront()
            itemView.scaleX = 1f
            itemView.scaleY = 1f
            itemView.alpha = 1f
            mIsDefaultItemSelected = true
        } else {
            itemView.scaleX = 0.85714287f
            itemView.scaleY = 0.85714287f
            itemView.alpha = 0.6f
        }
        itemView.tag = position

        val tvDescp = itemView.findViewById<TextView>(R.id.tvDescp)
        val tvRead = itemView.findViewById<TextView>(R.id.tvRead)
        val ivEvent = itemView.findViewById<ImageView>(R.id.ivEvent)
        val ivPlace = itemView.findViewById<ImageView>(R.id.ivPlace)
        val ivPlay = itemView.findViewById<ImageView>(R.id.ivPlay)
        val rlMainView = itemView.findViewById<RelativeLayout>(R.id.rlMainView)
        // An isEdit entry becomes a "Post Something" card with the image, play icon and
        // description hidden. The type branch below runs afterwards and shows the image and play
        // icon again for a type 3 entry.
        if (coverPost[position].isEdit == true) {
            ivPlace.visibility = View.VISIBLE
            ivEvent.visibility = View.GONE
            ivPlay.visibility = View.GONE
            tvDescp.visibility = View.GONE

            tvRead.text = "Post Something"
            tvRead.setTextColor(ContextCompat.getColor(context!!, R.color.appColor))
        } else
            tvDescp.text = coverPost[position].description

        // Type 1 loads the original image, type 2 hides the whole main layout, and type 3 shows a
        // video thumbnail. Any other value leaves the views as inflated.
        when (coverPost[position].type) {
            1 -> {
                rlMainView.visibility = View.VISIBLE
                ivPlay.visibility = View.GONE
                Glide.with(context!!).load(coverPost[position].image?.original).apply(RequestOptions()
                        .placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder)).into(ivEvent)

            }
            2 -> {
                rlMainView.visibility = View.GONE
            }
            3 -> {

                rlMainView.visibility = View.VISIBLE
                ivEvent.visibility = View.VISIBLE
                ivPlay.visibility = View.VISIBLE
                // Show the YouTube thumbnail of the linked video
                if (coverPost[position].link != null && coverPost[position].link?.contains("v=") == true) {
                    // The id is the text between "v=" and the next "&", so a link ending in
                    // "watch?v=abc123&t=5" yields the thumbnail id abc123.
                    val thumbnailUrl = "https://img.youtube.com/vi/${coverPost[position].link.toString().substringAfter("v=").substringBefore("&")}/0.jpg"
                    Glide.with(context).load(thumbnailUrl).apply(RequestOptions()
                            .placeholder(R.drawable.video_placeholder)
                            .error(R.drawable.video_placeholder))
                            .into(ivEvent)

                } else if (coverPost[position].link != null && coverPost[position].link?.contains("https://youtu.be/") == true) {
                    // For short links, the id is the text after the short-link prefix up to any
                    // "?", taken after trimming surrounding spaces; "abc123?t=5" gives abc123.
                    val thumbnailUrl = "https://img.youtube.com/vi/${coverPost[position].link.toString().trim().substringAfter("https://youtu.be/").substringBefore("?")}/0.jpg"

                    Glide.with(context).load(thumbnailUrl).apply(RequestOptions()
                            .placeholder(R.drawable.video_placeholder)
                            .error(R.drawable.video_placeholder))
                            .into(ivEvent)
                } else
                    Glide.with(context).load("").apply(RequestOptions()
                            .placeholder(R.drawable.video_placeholder)
                            .error(R.drawable.video_placeholder))
                            .into(ivEvent)
            }
        }


        container.addView(itemView)


        // Only type 3 entries react. They extract the video id the same way as for the thumbnail
        // and pass it to YoutubeActivity as videoId; a link in neither form shows the video-link
        // error snackbar.
        ivEvent.setOnClickListener(View.OnClickListener {
            if (coverPost[position].type != null && coverPost[position].type == 3) {
                if (coverPost[position].link != null && coverPost[position].link?.contains("v=") == true) {

                    context?.startActivity(Intent(context, YoutubeActivity::class.java)
                            .putExtra("videoId", coverPost[position].link.toString().substringAfter("v=").substringBefore("&")))
                } else if (coverPost[position].link != null && coverPost[position].link?.contains("https://youtu.be/") == true) {

                    context?.startActivity(Intent(context, YoutubeActivity::class.java)
                            .putExtra("videoId", coverPost[position].link.toString().substringAfter("https://youtu.be/").substringBefore("?")))
                } else
                    itemView.showSnack(R.string.error_video_link)

            }
        })

        // A card tap opens the add-post screen for this event when isEdit is true. Otherwise it
        // opens the post detail through BaseActivity with the entry's id.
        itemView.setOnClickListener(View.OnClickListener {
            if (coverPost[position].isEdit == true) {
                context?.startActivity(Intent(context, AddPostActivity::class.java)
                        .putExtra("eventId", eventId)
                        .putExtra("coverPost", true))
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            } else {
                context?.startActivity(Intent(context, BaseActivity::class.java)
                        .putExtra("check", "postDetail")
                        .putExtra("postId", coverPost[position]._id))
            }

        })

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The key is the view added in instantiateItem, so it can be removed directly.
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the ViewPager drop and re-create every page on notifyDataSetChanged,
        // so changes to coverPost appear.
        return POSITION_NONE
    }
}

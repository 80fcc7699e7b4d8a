/*
 * Shows notifications in a RecyclerView, one row per entry of dataList, using the
 * item_notification layout. bind fills in the message and time, then picks the row's image by
 * notification type: either a round avatar loaded with Glide or a fixed icon in rlOrder. A click
 * on a row reads the entry at the holder's current adapterPosition. It starts BaseActivity with a
 * "check" extra naming the target screen, plus any id or text that screen needs, and then applies
 * a slide transition to the context, cast to an activity.
 */
package com.evvilor.starthubnation.ui.home.notification

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.notification.NotificationData
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.getPlaceHolder
import com.evvilor.starthubnation.utils.setTimeStamp
import kotlinx.android.synthetic.main.item_notification.view.*

import java.util.ArrayList

class NotificationAdapter(val context: Context?, val dataList: ArrayList<NotificationData>) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row its layout params, while leaving it
        // to the RecyclerView to attach the view.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder, but adapterPosition is read at click time, so a
            // recycled holder opens the entry it currently shows.
            itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Types without a branch here, such as PROFILE_APPROVED or NEWUSER, start no
                    // activity, but the transition below still runs.
                    when (dataList[adapterPosition].type) {
                        // Like, news and comment notifications all open the same post detail
                        // screen, keyed by newsId.
                        AppConstants.LIKE, AppConstants.NEWS, AppConstants.PUSH_COMMENT -> {
                            context?.startActivity(Intent(context, BaseActivity::class.java)
                                    .putExtra("check", "postDetail")
                                    .putExtra("postId", dataList[adapterPosition].newsId))
                        }
                        AppConstants.JOB -> {
                            context?.startActivity(Intent(context, BaseActivity::class.java)
                                    .putExtra("check", "jobs"))
                        }
                        // The notification text is passed on whole as the message to show.
                        AppConstants.ADMIN_MSG -> {
                            context?.startActivity(Intent(context, BaseActivity::class.java)
                                    .putExtra("check", "admin").putExtra("message", dataList[adapterPosition].text))
                        }
                        AppConstants.REQUEST_ACCEPT -> {
                            // byUser may be null, in which case userId is put as a null extra.
                            context?.startActivity(Intent(context, BaseActivity::class.java)
                                    .putExtra("check", "profile").putExtra("userId", dataList[adapterPosition].byUser?._id))
                        }
                        AppConstants.ORDER -> {
                            context?.startActivity(Intent(context, BaseActivity::class.java)
                                    .putExtra("check", "orderHistory"))
                        }

                    }

                    (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            })
        }

        /**
         * Returns Any because the branches yield either a Glide target or Unit, and
         * onBindViewHolder ignores the value.
         */
        fun bind(notificationData: NotificationData): Any {
            itemView.tvMessage.text = notificationData.text

            itemView.context.setTimeStamp(notificationData.createdOn, itemView.tvTime)
            // Holders are recycled, so each branch resets both visibility flags itself; the Unit
            // branches change neither visibility nor image, and keep whatever the holder last
            // showed.
            return when (notificationData.type) {
                AppConstants.NEWS -> {
                    itemView.rlOrder.visibility = View.GONE
                    // GONE for rlOrder here collapses its space, while the branches using
                    // INVISIBLE keep it, so row layouts differ by type.
                    itemView.ivImage.visibility = View.VISIBLE
                    Glide.with(itemView?.context)
                            .load(notificationData.adminId?.imageUrl?.thumbnail)
                            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder))
                            .into(itemView.ivImage)
                }
                AppConstants.JOB -> {
                    itemView.rlOrder.visibility = View.VISIBLE
                    // ivImage stays INVISIBLE but keeps its last image, and rlOrder shows a fixed
                    // drawable instead.
                    itemView.ivImage.visibility = View.INVISIBLE
                    itemView.ivOrder.setImageResource(R.drawable.job_posts)
                }
                AppConstants.PROFILE_APPROVED -> Unit
                AppConstants.ADMIN_MSG -> {
                    itemView.rlOrder.visibility = View.GONE
                    itemView.ivImage.visibility = View.VISIBLE
                    Glide.with(itemView?.context)
                            .load(notificationData.adminId?.imageUrl?.thumbnail)
                            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder))
                            .into(itemView.ivImage)
                }
                AppConstants.LIKE, AppConstants.PUSH_COMMENT -> {
                    itemView.rlOrder.visibility = View.INVISIBLE
                    itemView.ivImage.visibility = View.VISIBLE
                    // The avatar comes from the user who acted, not the admin, and the placeholder
                    // is chosen from the text's first character: text "Sam liked your post" gives
                    // getPlaceHolder("S").
                    Glide.with(itemView?.context)
                            .load(notificationData.byUser?.imageUrl?.thumbnail)
                            .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(notificationData.text?.substring(0, 1)!!)))
                            .into(itemView.ivImage)
                }
                AppConstants.ORDER -> {
                    itemView.rlOrder.visibility = View.VISIBLE
                    itemView.ivImage.visibility = View.INVISIBLE
                    itemView.ivOrder.setImageResource(R.drawable.food_order)
                }
                // ivImage is made visible but nothing is loaded into it, so it shows whatever
                // drawable the recycled view already held.
                AppConstants.NEWUSER -> {
                    itemView.rlOrder.visibility = View.INVISIBLE
                    itemView.ivImage.visibility = View.VISIBLE
                }
                // Same avatar handling as LIKE and PUSH_COMMENT, using byUser and the text's first
                // character.
                AppConstants.REQUEST_ACCEPT -> {
                    itemView.rlOrder.visibility = View.INVISIBLE
                    itemView.ivImage.visibility = View.VISIBLE
                    Glide.with(itemView?.context)
                            .load(notificationData.byUser?.imageUrl?.thumbnail)
                            .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(notificationData.text?.substring(0, 1)!!)))
                            .into(itemView.ivImage)
                }
                else -> Unit
            }
        }
    }
}

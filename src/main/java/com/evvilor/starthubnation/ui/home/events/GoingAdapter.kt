/*
 * Shows up to four event attendees as a row of circular avatars, and every avatar after the first
 * overlaps the previous one through a negative start margin. Tapping a row opens that member's
 * profile in BaseActivity. The member is looked up by the holder's adapter position at the moment
 * of the click.
 */
package com.evvilor.starthubnation.ui.home.events

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.communityDetails.Member
import com.evvilor.starthubnation.utils.getPlaceHolder
import kotlinx.android.synthetic.main.item_user.view.*

class GoingAdapter(val context: Context, val goingList: ArrayList<Member>) :
    RecyclerView.Adapter<GoingAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(goingList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated with the parent's context, while clicks and image loading use the
        // adapter's context.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false))
    }

    // Shows at most four attendees
    override fun getItemCount(): Int = if (goingList.size < 4) goingList.size else 4

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView?.setOnClickListener {
                context.startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "profile").putExtra("userId", goingList[adapterPosition]._id))
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }

        fun bind(member: Member): Target<Drawable> {
            // with returns the last value of its block, so bind returns the Glide target that
            // receives the avatar.
            return with(itemView) {
                // Overlap every avatar after the first one
                if (adapterPosition > 0) {
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                    params.marginStart = -(context.resources.getDimensionPixelOffset(R.dimen.twelveDp))
                    llPeople.layoutParams = params
                }
                // While the image loads, the placeholder is built from the upper-cased first
                // letter of the user name, so "zed" gives "Z"; a null name gives an empty string.
                Glide.with(context).load(member.imageUrl?.thumbnail).apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(member.userName.orEmpty().toUpperCase().take(1)))).into(ivPeoplePic)

            }
        }
    }
}

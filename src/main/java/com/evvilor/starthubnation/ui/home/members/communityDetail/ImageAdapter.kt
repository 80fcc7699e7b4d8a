/*
 * Lists community members as circle-cropped avatars in item_users rows and opens a member's
 * profile when a row is tapped. Each ViewHolder registers its click listener once, at creation,
 * and looks up the member through adapterPosition at click time, so the listener follows whatever
 * row the holder is bound to after recycling. bind takes a letter-based placeholder from
 * getPlaceHolder while Glide loads the thumbnail.
 */
package com.evvilor.starthubnation.ui.home.members.communityDetail

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.communityDetails.Member
import com.evvilor.starthubnation.utils.getPlaceHolder
import kotlinx.android.synthetic.main.item_users.view.*

class ImageAdapter(val context: Context?, val members: List<Member>) :
    RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_users, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(members.get(position))
    }

    override fun getItemCount(): Int {
        return members.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        // Opens the tapped member's profile
        init {
            itemView?.setOnClickListener {
                // The launch passes check="profile" and the member's _id under the userId key to
                // BaseActivity, then applies the slide_in and slide_out animations, which requires
                // context to be an AppCompatActivity.
                context?.startActivity(
                    Intent(
                        context,
                        BaseActivity::class.java
                    ).putExtra("check", "profile")
                        .putExtra("userId", members[adapterPosition]._id)
                )
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)

            }

        }

        /**
         * The upper-cased first letter of userName picks the placeholder, e.g. "anna" gives "A"; a
         * missing or empty name gives none.
         */
        fun bind(member: Member): Target<Drawable> {
            // A null imageUrl gives Glide a null model, so the letter placeholder stays in place
            // of the avatar.
            return Glide.with(itemView.context)
                .load(member.imageUrl?.thumbnail)
                .apply(
                    RequestOptions.circleCropTransform().placeholder(
                        getPlaceHolder(
                            member.userName.orEmpty().toUpperCase().take(1)
                        )
                    )
                )
                .into(itemView.ivUser)
        }

    }
}

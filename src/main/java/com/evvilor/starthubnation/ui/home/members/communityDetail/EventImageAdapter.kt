/*
 * Shows each Member of an event as a circle-cropped thumbnail in an item_users row, and serves as
 * the nested list inside each EventAdapter row. Rows have no click handling and no state besides
 * the members list.
 */
package com.evvilor.starthubnation.ui.home.members.communityDetail

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.communityDetails.Member
import kotlinx.android.synthetic.main.item_users.view.*

class EventImageAdapter(val context: Context?, val members: List<Member>) :
    RecyclerView.Adapter<EventImageAdapter.ViewHolder>() {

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
        fun bind(member: Member): Target<Drawable> {
            // A null imageUrl gives Glide a null model, which it treats as a failed load; with
            // only a placeholder set, user_placeholder stays shown, and onBindViewHolder ignores
            // the returned Target.
            return Glide.with(itemView.context)
                .load(member.imageUrl?.thumbnail)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder))
                .into(itemView.ivUser)
        }

    }
}

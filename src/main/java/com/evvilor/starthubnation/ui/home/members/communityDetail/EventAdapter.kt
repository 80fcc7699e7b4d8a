/*
 * Binds a list of Event items to item_event rows: each row shows the description and going count,
 * loads the event thumbnail with Glide, and nests a list of the event's members through
 * EventImageAdapter. The adapter holds no state beyond the list it was given, so RecyclerView
 * drives every call.
 */
package com.evvilor.starthubnation.ui.home.members.communityDetail

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.communityDetails.Event
import kotlinx.android.synthetic.main.item_event.view.*

class EventAdapter(val context: Context?, val events: List<Event>) :
    RecyclerView.Adapter<EventAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_event, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(events.get(position))
    }

    override fun getItemCount(): Int {
        return events.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bind(event: Event): Target<Drawable> {
            itemView.tvDes.text = event.description
            itemView.tvGoing.text = "" + event.goingCount
            // A fresh LinearLayoutManager and EventImageAdapter are set on every bind, so a
            // recycled row never keeps the previous event's members; member and images must be
            // non-null or the !! throws.
            itemView.rvGoing.layoutManager = LinearLayoutManager(itemView.context)
            itemView.rvGoing.adapter = EventImageAdapter(itemView.context, event.member!!)
            return Glide.with(itemView.context)
                .load(event.images!!.thumbnail).into(itemView.ivMember)
        }

    }
}

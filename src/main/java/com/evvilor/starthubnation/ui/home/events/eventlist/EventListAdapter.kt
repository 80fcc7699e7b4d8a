/*
 * Shows a RecyclerView list of events, one item_events row per entry in dataList. Each row shows
 * an optional Organizer or Going label, a thumbnail, the name, the formatted date with the venue,
 * the going count and a horizontal strip of going members. Tapping a row opens BaseActivity with
 * the extra "check" set to "event" and the row's event id, then applies slide animations. Rows
 * read dataList directly, so a caller that changes the list has to notify the adapter before the
 * rows match it.
 */
package com.evvilor.starthubnation.ui.home.events.eventlist

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.communityDetails.Member
import com.evvilor.starthubnation.model.eventlisting.EventListingData
import com.evvilor.starthubnation.ui.home.events.GoingAdapter
import com.evvilor.starthubnation.utils.getFormatFromDate

import kotlinx.android.synthetic.main.item_events.view.*

import java.util.ArrayList
import java.util.Date

class EventListAdapter(val context: Context?, val dataList: ArrayList<EventListingData>) :
        RecyclerView.Adapter<EventListAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_events, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder and reads adapterPosition at tap time, so it
            // opens whichever entry the recycled row holds at that moment.
            itemView?.setOnClickListener {
                context?.startActivity(
                    Intent(context, BaseActivity::class.java).putExtra(
                        "check",
                        "event"
                    ).putExtra("eventId", dataList[adapterPosition]._id)
                )
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }

        }

        @SuppressLint("SetTextI18n")
        fun bind(eventListingData: EventListingData) {
            itemView.apply {
                // The organiser check comes first, so an entry that is both organiser and going
                // shows "Organizer". A null flag counts as false.
                if (eventListingData.isOrganiser == true) {
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.text = "Organizer"
                } else if (eventListingData.isGoing == true){
                    tvStatus.visibility = View.VISIBLE
                    tvStatus.text = "Going"
                }else {
                    // Hiding the label here stops a recycled row from keeping a label left by an
                    // earlier entry.
                    tvStatus.visibility = View.GONE
                }
                // Glide loads the thumbnail asynchronously into the reused ImageView, replacing
                // the earlier row's request.
                Glide.with(context).load(eventListingData.images?.thumbnail).into(ivEventImage)
                tvName.text = eventListingData.name
                // The pattern gives the full month name, a two-digit day and a four-digit year. A
                // middle dot and space then join the venue.
                tvDate.text = "${getFormatFromDate(Date(eventListingData.date!!), "MMMM dd yyyy")} \u00b7 ${eventListingData.venue}"
                tvGoing.text = "${eventListingData.goingCount} ${context.getString(R.string.text_going)}"

                // Each bind makes a new layout manager and a new GoingAdapter for the nested list,
                // so the strip always reflects this entry's members.
                rvGoing.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rvGoing.adapter = GoingAdapter(context,eventListingData.goingMembers as ArrayList<Member>)
            }
        }
    }
}

/*
 * Binds help-desk tickets to list rows, one row per element of the list passed in. The adapter
 * keeps that list instance rather than a copy, so whoever owns it can refill it and call
 * notifyDataSetChanged to redraw. Each row shows the ticket title, its number after a "#", the
 * description, the creation date and time, a coloured status label and an image loaded with Glide.
 */
package com.evvilor.starthubnation.ui.home.helpdesk

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.addticket.AddTicketData
import com.evvilor.starthubnation.utils.getFormatFromDate

import kotlinx.android.synthetic.main.item_ticket.view.*

import java.util.Date

/**
 * dataList is read on every getItemCount and bind, so it must not be changed without notifying the
 * adapter.
 */
class HelpDeskAdapter(val context: Context?,val dataList: ArrayList<AddTicketData>) : RecyclerView.Adapter<HelpDeskAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpDeskAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false))
    }

    override fun onBindViewHolder(holder: HelpDeskAdapter.ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bind(addTicketData: AddTicketData) = with(itemView) {
            tvTitle.text = addTicketData.titleId?.name
            tvId.text = "#"+addTicketData.ticketNumber
            tvDes.text = addTicketData.description
            // createdOn must not be null, or the !! throws while binding. It is passed to
            // Date(Long), which treats it as milliseconds since the epoch, and the same instant is
            // formatted twice and joined with " at ".
            tvDateTime.text = getFormatFromDate(Date(addTicketData.createdOn!!),"MMMM dd yyyy")+" at "+getFormatFromDate(Date(addTicketData.createdOn!!),"hh:mm a")

            // Only the values 1 to 4 set the label. Any other status leaves the text and colour
            // that a previously bound ticket left on this recycled row.
            when(addTicketData.status){
                1->{
                    tvStatusValue.text = itemView.context.getString(R.string.pendingd)
                    tvStatusValue.setTextColor(ContextCompat.getColor(itemView.context, R.color.pending_color))
                }

                2->{
                    tvStatusValue.text = itemView.context.getString(R.string.status_progress)
                    tvStatusValue.setTextColor(ContextCompat.getColor(itemView.context, R.color.progress_green))
                }

                3->{
                    tvStatusValue.text = itemView.context.getString(R.string.closed)
                    tvStatusValue.setTextColor(ContextCompat.getColor(itemView.context, R.color.package_green))
                }

                4->{
                    tvStatusValue.text = itemView.context.getString(R.string.closeddd)
                    tvStatusValue.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
                }
            }

            // The placeholder is shown while the image loads.
            Glide.with(itemView.context).load(addTicketData.imageUrl?.original)
                    .apply(RequestOptions().placeholder(R.drawable.image_placeholder)).into(ivImage)
        }
    }


}

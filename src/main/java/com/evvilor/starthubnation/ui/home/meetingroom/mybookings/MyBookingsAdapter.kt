/*
 * Shows a list of meeting-room bookings in a RecyclerView, one inflated item_my_booking row per
 * entry of dataList, and turns taps on a row into callbacks. Each ViewHolder wires three child
 * views once in its init block and routes their clicks by view id: invite goes to inviteListener,
 * cancel goes to listener, and the service image opens an image viewer screen. Click handlers read
 * dataList at the holder's current adapterPosition, so the list must still match what is displayed
 * when a tap arrives.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.mybookings

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.mybookings.MyBookingData
import com.evvilor.starthubnation.utils.getFormatFromDate

import kotlinx.android.synthetic.main.item_my_booking.view.*

import java.util.Date

class MyBookingsAdapter(val context: Context?, val dataList: ArrayList<MyBookingData>, val listener: OnItemClickListener, val inviteListener: OnInviteItemClickListener) : RecyclerView.Adapter<MyBookingsAdapter.ViewHolder>() {

    private var screenHeight: Int = 0

    /**
     * The unchecked cast means context must be an AppCompatActivity despite its nullable type; the
     * display height in pixels is read once, when the adapter is built.
     */
    init {
        val displaymetrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager
                ?.defaultDisplay
                ?.getMetrics(displaymetrics)
        screenHeight = displaymetrics.heightPixels


    }

    interface OnItemClickListener {
        fun onItemClick(myBookingData: MyBookingData, adapterPosition: Int)
    }

    interface OnInviteItemClickListener {
        fun onItemClick(myBookingData: MyBookingData)
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                // adapterPosition is read at tap time, so it indexes the row's current place in
                // dataList rather than the position it was bound at.
                R.id.tvInvite -> inviteListener.onItemClick(dataList[adapterPosition])
                R.id.tvCancel -> listener.onItemClick(dataList[adapterPosition], adapterPosition)
                // Opens BaseActivity in image-viewer mode with the amenity's original image URL,
                // which may be null, then applies the slide transition to the activity.
                R.id.ivService -> {
                    if (context != null)
                        context.startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "imageViewer").putExtra("imageUrl", dataList[adapterPosition].amenitiyId?.imageUrl?.original))
                    (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
        }


        /**
         * Only tvInvite, tvCancel and ivService are wired here, so these are the only ids that reach
         * onClick from this holder.
         */
        init {
            itemView?.tvInvite?.setOnClickListener(this)
            itemView?.tvCancel?.setOnClickListener(this)
            itemView?.ivService?.setOnClickListener(this)
        }

        fun bind(myBookingData: MyBookingData) {


            // Both views are hidden for every booking row bound by this adapter.
            itemView.tvStatus.visibility = View.GONE
            itemView.tvTitle.visibility = View.GONE

            itemView.tvName.text = myBookingData.amenitiyId?.name
            itemView.tvAmount.text = itemView.context.getString(R.string.currency) + " " + myBookingData.amountPaid
            // Only the tail of the id is shown as the booking number
            itemView.tvBookingId.text = "#" + myBookingData._id?.substring(18)
            // cronTime must be non-null; Date reads it as milliseconds since the epoch, and it is
            // shown as full month name, two-digit day and four-digit year.
            itemView.tvDate.text = getFormatFromDate(Date(myBookingData.cronTime!!), "MMMM dd yyyy")
            itemView.tvTime.text = myBookingData.startTime + " - " + myBookingData.endTime

        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyBookingsAdapter.ViewHolder {

        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_booking, parent, false))
    }

    override fun onBindViewHolder(holder: MyBookingsAdapter.ViewHolder, position: Int) {

        holder.bind(dataList[position])
    }


}

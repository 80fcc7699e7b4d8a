/*
 * Shows past bookings in a RecyclerView, one item_my_booking row per entry of the dataList it is
 * given. The adapter only reads that list, so whoever owns it refills it and calls
 * notifyDataSetChanged to update the rows. Each row is filled in ViewHolder.bind from one
 * MyBookingData: a status chosen by isDeleted, the amenity name, the currency and amount paid, a
 * shortened booking id, a date formatted from cronTime, and the start and end times.
 */
package com.evvilor.starthubnation.ui.home.mybooking

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.mybookings.MyBookingData
import com.evvilor.starthubnation.utils.getFormatFromDate

import java.util.Date

/**
 * dataList is kept as the same ArrayList the caller passes in, so any later changes the caller
 * makes to it show up once the adapter is notified.
 */
class PastAdapter(
    val context: Context?,
    val dataList: ArrayList<MyBookingData>,
    val listener: OnItemClickListener
) :
    RecyclerView.Adapter<PastAdapter.ViewHolder>() {

    private var screenHeight = 0

    /**
     * context must be an AppCompatActivity; the cast throws for any other context, and for null.
     */
    init {
        val displayMetrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels
    }

    /**
     * The count is read from dataList on every call, so it follows whatever the list holds at that
     * moment.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Inflating with the parent but attachToRoot false applies the parent's layout params, and
     * leaves adding the row to the RecyclerView itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_my_booking,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView?.findViewById<TextView?>(R.id.tvInvite)?.setOnClickListener(this)
            itemView?.findViewById<TextView?>(R.id.tvCancel)?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
            }
        }

        /**
         * with(itemView) makes the row view the receiver. Every call sets each field again, so a
         * recycled row never keeps text or colour from the booking it showed before.
         */
        fun bind(myBookingData: MyBookingData) = with(itemView) {

            itemView.findViewById<LinearLayout>(R.id.llGone).visibility = View.GONE
            // Only an explicit true counts as cancelled; both false and null fall through to the
            // success branch.
            if (myBookingData.isDeleted == true) {
                itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.color_background_notification
                    )
                )
                itemView.findViewById<TextView>(R.id.tvStatus).text =
                    itemView.context.getString(R.string.text_canceled)

            } else {
                itemView.findViewById<TextView>(R.id.tvStatus).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.acceptedColor
                    )
                )
                itemView.findViewById<TextView>(R.id.tvStatus).text =
                    itemView.context.getString(R.string.text_sucess)
            }
            // If amenitiyId is null, the name is set to null, which a TextView shows as empty
            // text.
            itemView.findViewById<TextView>(R.id.tvName).text = myBookingData.amenitiyId?.name
            // This is plain string concatenation, so a null amountPaid shows up as the word null
            // after the currency.
            itemView.findViewById<TextView>(R.id.tvAmount).text =
                itemView.context.getString(R.string.currency) + " " + myBookingData.amountPaid
            // Shows the id from index 18 on, so a 24-character id gives "#" plus its last 6
            // characters. A shorter id throws, and a null id shows "#null".
            itemView.findViewById<TextView>(R.id.tvBookingId).text =
                "#" + myBookingData._id?.substring(18)
            // cronTime is read as epoch milliseconds and must not be null. The pattern gives the
            // full month name, a two-digit day and a four-digit year.
            itemView.findViewById<TextView>(R.id.tvDate).text =
                getFormatFromDate(Date(myBookingData.cronTime!!), "MMMM dd yyyy")
            // A null startTime or endTime shows as null on either side of the dash.
            itemView.findViewById<TextView>(R.id.tvTime).text =
                myBookingData.startTime + " - " + myBookingData.endTime


        }
    }

    /**
     * This callback carries the booking and its adapter position. The past-bookings screen's
     * version of it stores the position.
     */
    interface OnItemClickListener {
        fun onItemClick(myBookingData: MyBookingData, adapterPosition: Int)
    }
}

/*
 * Displays past orders, one row per element of dataList, and each row holds its own nested list of
 * that order's products. onBindViewHolder passes the element at the position to ViewHolder.bind,
 * which fills in the order number, creation time, computed total, status text and colour, cancel
 * button visibility and a nested OrderInsideAdapter. The cancel click listener is attached once
 * per holder in init and looks up adapterPosition at click time, so a recycled holder reports the
 * order it currently shows.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.orderhistory.OrderHistoryData
import com.evvilor.starthubnation.model.orderhistory.Product
import com.evvilor.starthubnation.utils.getFormatFromDate

import kotlinx.android.synthetic.main.item_order_history.view.*

import java.util.Date

/**
 * The click listener gets the row position and the order's _id.
 */
class OrderHistoryAdapter(val context: Context?, val dataList: ArrayList<OrderHistoryData>, val listener: OnItemClickListener) :
    RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_order_history, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView?.tvCancel?.setOnClickListener {
                listener.onItemClick(adapterPosition, dataList[adapterPosition]._id)
            }
        }

        fun bind(orderHistoryData: OrderHistoryData) {
            itemView.apply {
                tvOrderId.text = "#${orderHistoryData.orderNumber}"
                // createdOn is taken as a millisecond timestamp and shown as the full month name,
                // day and year, then 12-hour time with an AM/PM marker.
                tvDateTime.text =
                    getFormatFromDate(Date(orderHistoryData.createdOn!!), "MMMM dd yyyy, h:mm a")
                calculateTotal(tvTotal, orderHistoryData.products as ArrayList<Product>)

                // Status 1 is pending, 2 is accepted, 3 is delivered, 4 and 6 are canceled, and 5
                // is rejected; any other value sets no status text.
                when (orderHistoryData.status) {
                    1 -> tvStatus.text = context.getString(R.string.text_pending_order)
                    2 -> tvStatus.text = context.getString(R.string.text_accepted)
                    3 -> tvStatus.text = context.getString(R.string.text_delivered)
                    4, 6 -> tvStatus.text = context.getString(R.string.text_canceled)
                    5 -> tvStatus.text = context.getString(R.string.rejected)
                }
                when (orderHistoryData.status) {
                    // Only pending orders (status 1) can be cancelled, so the button is hidden for
                    // every other status.
                    1 -> tvCancel.visibility = View.VISIBLE
                    else -> tvCancel.visibility = View.GONE
                }

                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        when (orderHistoryData.status) {
                            // Canceled and rejected orders use the notification colour; every
                            // other status, including unknown ones, uses acceptedColor.
                            4, 5, 6 -> R.color.color_background_notification
                            else -> R.color.acceptedColor
                        }
                    )
                )

                rvItems.layoutManager = LinearLayoutManager(context)
                rvItems.adapter = OrderInsideAdapter(context, orderHistoryData.products as ArrayList<Product>)
            }
        }

        /**
         * Sums quantity times price for each product, multiplying as Float and widening to Double.
         * For example, 2 at 10.5 plus 1 at 4 gives 25.0, which is shown after the currency string
         * and a space; an empty list shows 0.0.
         */
        private fun calculateTotal(tvTotal: TextView, products: ArrayList<Product>) {
            var total = 0.0
            for (i in 0 until products.size) {
                total += (products[i].quantity!!.toFloat() * products[i].price!!).toDouble()
            }
            tvTotal.text = "${context?.getString(R.string.currency)} $total"
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, orderId: String?)
    }
}

/*
 * Shows a list of OrderData items in a RecyclerView, each row with an image, name, description,
 * price, a stock hint and plus/minus controls for the wanted quantity. A tap on plus or minus
 * steps the row's counter text through setValue, copies that number back into the item's
 * quantityWant, calls the OnItemClickListener, and then asks for the row to be rebound so that
 * bind redraws it from the updated data. A tap on the image opens BaseActivity with the image's
 * original URL, if there is one. The adapter edits the data list it was given in place.
 */
package com.evvilor.starthubnation.ui.home.orders

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.order.OrderData

/**
 * The context starts the image viewer and is cast to AppCompatActivity for the transition, so that
 * path needs an activity context.
 */
class OrderAdapter(val context: Context?, val data: ArrayList<OrderData>, val listener: OnItemClickListener) : RecyclerView.Adapter<OrderAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each holder registers itself once as the click handler for the plus, minus and image views,
     * and onClick tells them apart by view id.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView?.findViewById<RelativeLayout>(R.id.rlAdd)?.setOnClickListener(this)
            itemView?.findViewById<RelativeLayout>(R.id.rlMinus)?.setOnClickListener(this)
            itemView?.findViewById<ImageView>(R.id.ivProduct)?.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.rlAdd -> {
                    // The counter and minus button are shown only while more can still be added:
                    // with 2 wanted of 5 they appear, and with 5 of 5 they are left unchanged.
                    if (data[adapterPosition].quantityWant < data[adapterPosition].quantity!!) {
                        itemView.findViewById<TextView>(R.id.tvText).visibility = View.VISIBLE
                        itemView.findViewById<RelativeLayout>(R.id.rlMinus).visibility = View.VISIBLE
                    }
                    setValue(itemView.findViewById<TextView>(R.id.tvText), true, data[adapterPosition].quantity!!)
                    // The counter text is read back after setValue, so quantityWant follows the
                    // capped result: 5 of 5 stays 5.
                    data[adapterPosition].quantityWant = itemView.findViewById<TextView>(R.id.tvText).text.toString().toInt()
                    // The listener gets no arguments, and quantityWant in data is already updated
                    // when it is called.
                    listener.onItemClick()
                    // Rebinding the row makes the stock hint and the visibilities follow the new
                    // quantityWant.
                    notifyItemChanged(adapterPosition)
                }
                R.id.rlMinus -> {
                    setValue(itemView.findViewById<TextView>(R.id.tvText), false, data[adapterPosition].quantity!!)
                    data[adapterPosition].quantityWant = itemView.findViewById<TextView>(R.id.tvText).text.toString().toInt()
                    listener.onItemClick()
                    // This hides the counter and minus button on reaching zero, which matches bind
                    // hiding them when quantityWant is 0.
                    if (data[adapterPosition].quantityWant == 0) {
                        itemView.findViewById<TextView>(R.id.tvText).visibility = View.GONE
                        itemView.findViewById<RelativeLayout>(R.id.rlMinus).visibility = View.GONE
                    }
                    notifyItemChanged(adapterPosition)
                }
                R.id.ivProduct -> {
                    // Only a non-empty original URL opens the viewer, while the row itself shows
                    // the thumbnail.
                    if (data[adapterPosition].imageUrl?.original != null && data[adapterPosition].imageUrl?.original!!.isNotEmpty()) {
                        // BaseActivity receives "check" set to "imageViewer" and the URL under
                        // "imageUrl".
                        context?.startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "imageViewer").putExtra("imageUrl", data[adapterPosition].imageUrl?.original))
                        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    }
                }
            }
        }

        /**
         * Draws the row from orderData alone, both on first display and again after each
         * notifyItemChanged from onClick.
         */
        fun bind(orderData: OrderData) {
            // food_placeholder is shown while the thumbnail loads and also if loading fails.
            Glide.with(itemView.context)
                    .load(orderData.imageUrl?.thumbnail)
                    .apply(RequestOptions().placeholder(R.drawable.food_placeholder).error(R.drawable.food_placeholder))
                    .into(itemView.findViewById<ImageView>(R.id.ivProduct))
            itemView.findViewById<TextView>(R.id.tvName).text = orderData.name
            itemView.findViewById<TextView>(R.id.tvPack).text = orderData.description
            itemView.findViewById<TextView>(R.id.tvText).text = orderData.quantityWant.toString()
            itemView.findViewById<TextView>(R.id.tvPrice).text = itemView.context.getString(R.string.currency) + " " + orderData.price

            // When stock is 3 or less, for example quantity 3 with 1 wanted, the hint reads 2
            // followed by text_left. With none wanted it reads 3 followed by text_left.
            if (orderData.quantity!! <= 3 && orderData.quantity != 0) {
                if (orderData.quantityWant != 0) {
                    itemView.findViewById<TextView>(R.id.tvLeft).text = (orderData.quantity!! - orderData.quantityWant).toString() + " " + itemView.context.getString(R.string.text_left)
                } else {
                    itemView.findViewById<TextView>(R.id.tvLeft).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvLeft).text = orderData.quantity.toString() + " " + itemView.context.getString(R.string.text_left)
                }
            } else if (orderData.quantityWant != 0 && orderData.quantity!! - orderData.quantityWant <= 3) {
                itemView.findViewById<TextView>(R.id.tvLeft).text = (orderData.quantity!! - orderData.quantityWant).toString() + " " + itemView.context.getString(R.string.text_left)
                itemView.findViewById<TextView>(R.id.tvLeft).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvLeft).visibility = View.GONE
            }

            // A quantity of 0 or less dims rlClick to 0.2 alpha and shows text_stock instead of
            // the price.
            if (orderData.quantity!! <= 0) {
                itemView.findViewById<RelativeLayout>(R.id.rlClick).alpha = 0.2f
                itemView.findViewById<TextView>(R.id.tvPrice).text = itemView.context.getString(R.string.text_stock)
            } else {
                itemView.findViewById<RelativeLayout>(R.id.rlClick).alpha = 1f
            }

            // The counter and minus button are visible only while quantityWant is positive.
            if (orderData.quantityWant > 0) {
                itemView.findViewById<TextView>(R.id.tvText).visibility = View.VISIBLE
                itemView.findViewById<RelativeLayout>(R.id.rlMinus).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tvText).visibility = View.GONE
                itemView.findViewById<RelativeLayout>(R.id.rlMinus).visibility = View.GONE
            }
        }
    }

    // Steps the number shown in textView up (at most to value) or down (at least to zero).
    private fun setValue(textView: TextView, plusMinus: Boolean, value: Int) {
        // An empty counter counts as 0, and any other text is parsed as an integer.
        var count = if (textView.text.toString().isEmpty()) 0 else Integer.parseInt(textView.text.toString())

        if (plusMinus && count < value) {
            count++
        } else if (!plusMinus && count > 0) {
            count--
        }
        textView.text = count.toString()
    }

    /**
     * It is called after each plus or minus tap once quantityWant is updated, but not for image
     * taps.
     */
    interface OnItemClickListener {
        fun onItemClick()
    }
}

/*
 * Binds offers from the list it is given to rows of item_offer_listing. Each row shows the sponsor
 * name, the offer name and the description, and loads the thumbnail with Glide behind a
 * placeholder. The adapter keeps the caller's list and reads it on every bind. Changes the owner
 * makes appear only after a notify call.
 */
package com.evvilor.starthubnation.ui.home.offerlisting

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.offers.OfferCategoryData

import java.util.ArrayList

class OffersListingAdapter(val context: Context?, val dataList: ArrayList<OfferCategoryData>) : RecyclerView.Adapter<OffersListingAdapter.ViewHolder>() {

     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_offer_listing, parent, false))

     override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

     override fun getItemCount(): Int = dataList.size

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder when it is created, not on each bind. It ignores
            // which item the row shows, so every row's tvGet gives the same toast.
            itemView?.findViewById<TextView>(R.id.tvGet)?.setOnClickListener {
                Toast.makeText(context, "Please contact admin for complete details", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Returns the Glide target for the image load. onBindViewHolder discards it.
         */
        fun bind(offerCategoryData: OfferCategoryData): Target<Drawable> {
            itemView.findViewById<TextView>(R.id.tvName).text = offerCategoryData.sponserName
            // tvdiscount is filled from the offer's name field, not from a discount value.
            itemView.findViewById<TextView>(R.id.tvdiscount).text = offerCategoryData.name
            itemView.findViewById<TextView>(R.id.tvDes).text = offerCategoryData.description
            // Binding a recycled holder starts a new load into the same ImageView, and the
            // placeholder shows until it finishes.
            return Glide.with(itemView.context).load(offerCategoryData.imageUrl?.thumbnail)
                    .apply(RequestOptions().placeholder(R.drawable.image_placeholder))
                    .into(itemView.findViewById<ImageView>(R.id.ivImage))
        }
    }
}

/*
 * Shows offer categories as grid tiles, each with an image and a name. The image is the full-size
 * original loaded with Glide behind a placeholder. Tapping a tile starts BaseActivity with three
 * extras: check set to "offersListing", the category name, and its _id as catId. A slide
 * transition then plays.
 */
package com.evvilor.starthubnation.ui.home.offerscategory

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.offers.OfferCategoryData

import java.util.ArrayList

class OffersCategoryAdapter(
        val context: Context?,
        val dataList: ArrayList<OfferCategoryData>
) : RecyclerView.Adapter<OffersCategoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_offer_category, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bind(offerCategoryData: OfferCategoryData) {
            // The original image is used here, while the listing rows use the thumbnail.
            Glide.with(itemView.context).load(offerCategoryData.imageUrl?.original)
                    .apply(RequestOptions().placeholder(R.drawable.image_placeholder))
                    .into(itemView.findViewById<ImageView>(R.id.ivOffer))
            itemView.findViewById<TextView>(R.id.tvName).text = offerCategoryData.name
        }

        init {
            // adapterPosition is read at tap time rather than bind time. The extras therefore
            // follow whichever item the row currently shows.
            itemView?.setOnClickListener {
                context?.startActivity(Intent(context, BaseActivity::class.java)
                        .putExtra("check", "offersListing")
                        .putExtra("name", dataList[adapterPosition].name)
                        .putExtra("catId", dataList[adapterPosition]._id))
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }
    }
}

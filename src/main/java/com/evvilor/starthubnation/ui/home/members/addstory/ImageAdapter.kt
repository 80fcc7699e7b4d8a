/*
 * Shows a list of ImageUrl rows, each loading its original image through Glide and carrying a
 * delete control. The adapter works on the caller's own dataList rather than a copy of it. A
 * delete tap removes the entry from that list, so any code holding the list sees the removal. Row
 * count and binding both read the list by position at the time they run.
 */
package com.evvilor.starthubnation.ui.home.members.addstory

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.utils.checkLoginStatus

import java.util.ArrayList

/**
 * dataList is the live backing list, so changes made elsewhere only show once the adapter is
 * notified.
 */
class ImageAdapter(val context: Context?, val dataList: ArrayList<ImageUrl>) :
        RecyclerView.Adapter<ImageAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        init {
            // The listener is attached once per holder. Holders are reused, so onClick looks up
            // the row through adapterPosition at tap time rather than a captured index.
            itemView?.findViewById<TextView>(R.id.tvDelete)?.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            if (p0?.id == R.id.tvDelete) {
                // A delete tap does nothing unless checkLoginStatus passes, nor while the row has
                // no position (a second tap before the list is laid out again).
                if (itemView.context.checkLoginStatus() && adapterPosition != RecyclerView.NO_POSITION) {
                    // Removal shifts later items down: deleting index 1 of three items moves the
                    // former index 2 to index 1.
                    dataList.removeAt(adapterPosition)
                    // All rows are rebound, so every holder gets the position and image that now
                    // match the shortened list.
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * Until the image loads, the photo placeholder is shown. When a recycled holder is bound
         * again, the new request replaces the earlier one on the same ImageView.
         */
        fun bind(imageUrl: ImageUrl): Target<Drawable> {
            return Glide.with(itemView.context)
                    .load(imageUrl.original)
                    .apply(RequestOptions().placeholder(R.drawable.photo))
                    .into(itemView.findViewById<ImageView>(R.id.ivImage))
        }
    }
}

/*
 * Shows a list of amenity strings in a RecyclerView, one text row per entry: each row inflates
 * item_amenity, and bind writes its string into the row's tvData text view.
 */
package com.evvilor.starthubnation.ui.packages

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvilor.starthubnation.R

class AmenityAdapter(val context: Context, val amenities: List<String>?) :RecyclerView.Adapter<AmenityAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_amenity,parent,false))
    }

    /**
     * The list must be non-null by the time the RecyclerView asks for its size, since the !!
     * assertion throws otherwise.
     */
    override fun getItemCount(): Int {
        return amenities!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(amenities!!.get(position))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bind(s: String) {
            itemView.findViewById<TextView>(R.id.tvData).text = s
        }
    }

}

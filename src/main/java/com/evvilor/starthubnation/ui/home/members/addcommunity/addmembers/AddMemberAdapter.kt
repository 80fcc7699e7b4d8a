/*
 * Shows members as RecyclerView rows, each with a circular thumbnail, the name, a "designation @
 * business" line and a checkbox icon. A tap flips that member's isSelected flag inside the
 * dataList passed in, redraws the row, then calls the listener. The callback carries no position
 * or item, so the caller learns what is selected by reading the same list it handed over.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.utils.getPlaceHolder

class AddMemberAdapter(
    val context: Context?,
    val dataList: ArrayList<MembersData>,
    val listener: OnItemClickListener
) :
    RecyclerView.Adapter<AddMemberAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_members_check, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            // The click handler is set once per holder and reads adapterPosition at tap time, so
            // it acts on whatever item the holder shows when tapped.
            itemView?.setOnClickListener {
                dataList[adapterPosition].isSelected = !dataList[adapterPosition].isSelected
                // Rebinding the row makes bind redraw the checkbox from the new flag.
                notifyItemChanged(adapterPosition)
                listener.onItemClick()
            }
        }

        fun bind(membersData: MembersData) {
            // The placeholder is the upper-cased first letter of userName, or none for a missing or
            // empty name.
            Glide.with(itemView.context).load(membersData.imageUrl?.thumbnail)
                .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(membersData.userName.orEmpty().toUpperCase().take(1))))
                .into(itemView.findViewById<ImageView>(R.id.ivMember))
            itemView.findViewById<TextView>(R.id.tvName).text = membersData.userName
            // For example, designation "Lead" and businessName "Orbit" give "Lead @ Orbit".
            itemView.findViewById<TextView>(R.id.tvDes).text =
                membersData.designation + " @ " + membersData.businessName
            // Both branches set the icon, so a recycled row never keeps the previous item's
            // checkbox state.
            if (membersData.isSelected)
                itemView.findViewById<ImageView>(R.id.ivCheck)
                    .setImageResource(android.R.drawable.checkbox_on_background)
            else
                itemView.findViewById<ImageView>(R.id.ivCheck)
                    .setImageResource(android.R.drawable.checkbox_off_background)
        }
    }
}

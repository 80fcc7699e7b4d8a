/*
 * Shows the members picked so far as a row of circular avatars with names. Each row binds one
 * entry of the list passed to the constructor. Tapping a row tells the listener its position and
 * then removes that entry from the same list. Because the list is held by reference, the caller's
 * list shrinks as well.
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

/**
 * The context parameter is not stored. The adapter mutates dataListSelected directly when a row is
 * tapped.
 */
class SelectedMemberAdapter(
    context: Context?
    , val dataListSelected: ArrayList<MembersData>
    , val listener: OnItemClickListener
) : RecyclerView.Adapter<SelectedMemberAdapter.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(adapterPosition: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SelectedMemberAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_selected_member, parent, false
            )
        )
    }

    override fun onBindViewHolder(
        holder: SelectedMemberAdapter.ViewHolder,
        position: Int
    ) {
        holder.bind(dataListSelected[position])
    }


    override fun getItemCount(): Int {
        return dataListSelected.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        init {
            // Tapping a selected member notifies the listener and drops it from the list
            itemView?.setOnClickListener {
                // A holder being removed, for example after a quick second tap during the removal
                // animation, reports NO_POSITION and is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The listener runs before removeAt, so the index still points at the tapped
                    // member.
                    listener.onItemClick(adapterPosition)
                    dataListSelected.removeAt(adapterPosition)
                    // After removal, later rows shift down by one, and their adapterPosition
                    // reflects the new indices.
                    notifyItemRemoved(adapterPosition)
                }
            }
        }

        fun bind(
            membersData: MembersData
        ) {

            // The placeholder shows the first letter of the name in upper case, so "zed" gives
            // "Z". A null name gives no letter.
            Glide.with(itemView.context)
                .load(membersData.imageUrl?.thumbnail)
                .apply(RequestOptions.circleCropTransform()
                    .placeholder(getPlaceHolder(membersData.userName.orEmpty().toUpperCase().take(1)))
                )
                .into(itemView.findViewById<ImageView>(R.id.ivMember))

            // Views are looked up on every bind rather than cached in the holder.
            itemView.findViewById<TextView>(R.id.tvName).text = membersData.userName

        }
    }
}

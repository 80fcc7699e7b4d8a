/*
 * Shows one row per member from a list of MembersData, each row built from item_members with a
 * round thumbnail, the name and a "designation @ business" line. The adapter holds the caller's
 * list by reference, so the owner changes that same list in place and then calls
 * notifyDataSetChanged to redraw.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.likelisting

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

class LikeListAdapter(val context: Context?, val data: ArrayList<MembersData>) :
    RecyclerView.Adapter<LikeListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_members, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each bind writes every view it touches, so a recycled row never shows text or an image left
     * over from an earlier member.
     */
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        fun bind(membersData: MembersData) {

            itemView.run {
                // A null imageUrl or thumbnail passes null to Glide; the circle crop and the user
                // placeholder apply to every row.
                Glide.with(this@ViewHolder.itemView.context)
                    .load(membersData.imageUrl?.thumbnail)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder))
                    .into(findViewById<ImageView>(R.id.ivMember))
                findViewById<TextView>(R.id.tvName).text = membersData.userName
                // The connect label from the shared row layout is hidden on every bind, not just
                // once.
                findViewById<TextView>(R.id.tvConnect).visibility = View.GONE
                // Kotlin string concatenation prints a null as the text "null", so a null
                // designation with business "Studio" shows "null @ Studio".
                findViewById<TextView>(R.id.tvDes).text = membersData.designation+" @ "+membersData.businessName
            }
        }
    }
}

/*
 * Renders each comment as a row from item_comment, showing its text, author name, a timestamp set
 * through setTimeStamp and a circle-cropped author thumbnail. The adapter only reads commentList
 * by position and never changes it. Only the row at the last index hides its divider, so the look
 * of a row depends on where it sits in the list.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.comment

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
import com.evvilor.starthubnation.model.comment.DataItem
import com.evvilor.starthubnation.utils.setTimeStamp

import java.util.ArrayList

class CommentAdapter(context: Context?, val commentList: ArrayList<DataItem>) : RecyclerView.Adapter<CommentAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(commentList[position])
    }

    override fun getItemCount() = commentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        fun bind(dataItem: DataItem) {
            itemView.findViewById<TextView>(R.id.tvComment).text = dataItem.text
            // If userId is null, the name text is set to null, which clears any name left from a
            // recycled row.
            itemView.findViewById<TextView>(R.id.tvUserName).text = dataItem.userId?.userName
            itemView.context.setTimeStamp(dataItem.createdOn, itemView.findViewById(R.id.tvTime))
            Glide.with(itemView.context)
                    .load(dataItem.userId?.imageUrl?.thumbnail)
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.user_placeholder))
                    .into(itemView.findViewById<ImageView>(R.id.ivPeople))
            // Hide the divider below the last comment
            if (adapterPosition == commentList.size - 1) {
                itemView.findViewById<View>(R.id.view).visibility = View.GONE
            } else {
                // Setting VISIBLE explicitly is needed because a recycled view may still be GONE
                // from an earlier binding as the last row.
                itemView.findViewById<View>(R.id.view).visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Shows each BranchData in a checkable row and writes the row's checked state back into the same
 * list it was given. Whoever holds that list reads the user's choices from it after the dialog
 * closes. bind copies the name and isChecked into the view, and a click copies the view's state
 * back.
 */
package com.evvilor.starthubnation.ui.home.members

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.branchlist.BranchData
import kotlinx.android.synthetic.main.item_filter.view.*

class FilterAdapter(val context: Context?,
                    val branchList: ArrayList<BranchData>): RecyclerView.Adapter<FilterAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(branchList[position])
    }

    override fun getItemCount(): Int {
        return branchList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_filter, parent, false))
    }

    // The click listener is set once per holder in init, not in bind, so it is not added again
    // each time the row is rebound.
    inner class ViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView) {
        fun bind(branchData: BranchData) {
            itemView.tvBranchName.text = branchData.name
            itemView.tvBranchName.isChecked = branchData.isChecked
        }

        init {
            itemView?.tvBranchName?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read at click time, so a recycled holder updates the item
                    // it shows now, not the one it was created for.
                    branchList[adapterPosition]
                            .isChecked = itemView?.tvBranchName?.isChecked ?: false
                }
            })
        }
    }
}

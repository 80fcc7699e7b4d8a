/*
 * Binds a list of member records into RecyclerView rows, each showing an avatar, a name, a
 * "designation @business" line, a connect button and an accept/reject pair. Tapping a row opens
 * that member's profile in BaseActivity unless its id is "-1". Taps on connect and on
 * accept/reject are passed to the two callback interfaces with a numeric status code. The type
 * field hides controls, and the accept/reject pair also depends on the login status and user id
 * stored in PrefsManager.
 */
package com.evvilor.starthubnation.ui.home.members.innermembers

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.getPlaceHolder
import kotlinx.android.synthetic.main.item_members.view.*

class MembersAdapter(val context: Context?, val data: ArrayList<MembersData>, val listener: OnItemClickListener, val listenerAccept: OnItemClickListenerAccept, val type: Int) : RecyclerView.Adapter<MembersAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_members, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnItemClickListener {
        fun onItemClick(member: MembersData,status: Int, adapterPosition: Int)
    }
    interface OnItemClickListenerAccept {
        fun onItemClick(member: MembersData,status: Int)
    }

    // Listeners are attached once per holder but read data[adapterPosition] at tap time, so they
    // act on whichever record the recycled row currently shows.
    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        init {
            itemView?.setOnClickListener {
                if (!data[adapterPosition]._id.equals("-1")) {
                    context?.startActivity(Intent(context, BaseActivity::class.java)
                            .putExtra("check", "profile")
                            .putExtra("userId", data[adapterPosition]._id))
                    (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            // Accept sends code 2 and reject sends code 3, with no login or "-1" id check, unlike
            // connect.
            itemView?.tvAccept?.setOnClickListener { listenerAccept.onItemClick(data[adapterPosition], 2) }
            itemView?.tvReject?.setOnClickListener { listenerAccept.onItemClick(data[adapterPosition], 3) }
            itemView?.tvConnect?.setOnClickListener {
                if (!data[adapterPosition]._id.equals("-1")) {
                    // Connect is forwarded only when checkLoginStatus() on the button's context
                    // returns true.
                    if (it.context.checkLoginStatus()) {
                        // Status 0, labelled with the connect string, sends code 1 plus the row
                        // position. Status 2, labelled with the remove string, sends code 3.
                        // Status 1 and any other value send nothing.
                        when (data[adapterPosition].status) {
                            0 -> listener.onItemClick(data[adapterPosition], 1, adapterPosition)
                            2 -> listener.onItemClick(data[adapterPosition], 3, adapterPosition)
                        }
                    }
                }
            }
        }

        fun bind(membersData: MembersData) {
            itemView.context.let {
                Glide
                        .with(it)
                        .load(membersData.imageUrl?.thumbnail)
                        .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(membersData.userName.orEmpty().toUpperCase().take(1))))
                        .into(itemView.ivMember)
            }
            itemView.tvName.text = membersData.userName
            itemView.tvDes.text = membersData.designation + " @" + membersData.businessName
            // Type is fixed for the adapter, and nothing here sets tvConnect back to visible, so a
            // view hidden by type 1 or 3 stays hidden after it is recycled.
            if (type == 1)
                itemView.tvConnect.visibility = View.GONE
            // llAcceptReject visibility is only assigned when LOGIN_STATUS is 1. Otherwise the row
            // keeps its layout default or its state from a previous bind.
            if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) == 1) {
                // The pair shows only for a non-empty senderId that differs from the stored
                // USER_ID. For example, senderId "a" with USER_ID "b" shows it, while an equal,
                // null or empty senderId hides it.
                if (membersData.senderId?.isNotEmpty() == true) {
                    if (PrefsManager.get().getString(AppConstants.USER_ID, "") != membersData.senderId) {
                        itemView.llAcceptReject.visibility = View.VISIBLE
                    } else
                        itemView.llAcceptReject.visibility = View.GONE
                } else
                    itemView.llAcceptReject.visibility = View.GONE
            }
            // This runs after the login check, so type 3 hides both controls whatever that check
            // decided.
            if (type == 3) {
                itemView.tvConnect.visibility = View.GONE
                itemView.llAcceptReject.visibility = View.GONE
            }
            // A status other than 0, 1 or 2 leaves tvConnect with the text from the row's previous
            // bind.
            when (membersData.status) {
                0 -> itemView.tvConnect.text = itemView.context.getString(R.string.connect)
                1 -> itemView.tvConnect.text = itemView.context.getString(R.string.status_pending)
                2 -> itemView.tvConnect.text = itemView.context.getString(R.string.status_remove)
            }
        }
    }
}

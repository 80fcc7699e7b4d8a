/*
 * Lists team members in a RecyclerView, binding each MyTeamData by position to an item_members row
 * with avatar, name and package. Tapping a row opens BaseActivity on that member's profile.
 * Tapping tvConnect, which is visible only for contact persons, passes the row position to the
 * caller's OnItemClickListener.
 */
package com.evvilor.starthubnation.ui.home.myteam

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
import com.evvilor.starthubnation.model.myteam.MyTeamData
import com.evvilor.starthubnation.utils.getPlaceHolder
import kotlinx.android.synthetic.main.item_members.view.*

class MyTeamAdapter(val context: Context, val myTeamList: ArrayList<MyTeamData>, val listener: MyTeamAdapter.OnItemClickListener) : RecyclerView.Adapter<MyTeamAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(myTeamList[position])
    }

    override fun getItemCount(): Int {
        return myTeamList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_members, parent, false))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView?.setOnClickListener {
                // adapterPosition is read at click time, not at bind time. The extras
                // check=profile and userId tell BaseActivity what to show, and context must be an
                // AppCompatActivity because the transition call casts it.
                context.startActivity(Intent(context, BaseActivity::class.java).putExtra("check","profile").putExtra("userId",myTeamList[adapterPosition].userId?._id))
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            itemView?.tvConnect?.setOnClickListener { listener.onItemClick(adapterPosition) }
        }

        fun bind(myTeamData: MyTeamData) {
            if(myTeamData.isContactPerson)
                itemView.tvConnect.visibility=View.VISIBLE
            else
                itemView.tvConnect.visibility=View.GONE
            itemView.tvConnect.text=itemView.context.getString(R.string.remove)
            // userName must be non-null and non-empty, because it is forced with !! and its
            // upper-cased first letter builds the placeholder, e.g. "sam" gives "S"; the thumbnail
            // is circle-cropped.
            Glide.with(itemView.context).load(myTeamData.userId?.imageUrl?.thumbnail).apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(myTeamData.userId?.userName!!.toUpperCase().substring(0,1)))).into(itemView.ivMember)
            itemView.tvName.text=myTeamData.userId?.userName
            itemView.tvDes.text=" @ "+myTeamData.packageName
        }
    }

    interface OnItemClickListener{
        fun onItemClick(adapterPosition:Int)
    }
}

/*
 * Binds each JobsData in the shared dataList to an item_job row and turns two row views into
 * outside actions: a phone dialer for the poster and a map at the job's coordinates. The caller
 * owns the list; it changes it and calls notifyDataSetChanged. The inner ViewHolder reads that
 * same list and the adapter's context. Its click listeners are set once per row and look up the
 * current item through adapterPosition at click time, not through a bound item.
 */
package com.evvilor.starthubnation.ui.home.jobs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.jobs.JobsData
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.setTimeStamp

class JobsAdapter(val context: Context?, val dataList: ArrayList<JobsData>) : RecyclerView.Adapter<JobsAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobsAdapter.ViewHolder {
        return ViewHolder((LayoutInflater.from(parent.context).inflate(R.layout.item_job, parent, false)))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            if (itemView != null) {
                // The dial action runs only for a logged-in user, and the login check uses the
                // row's own context. The number is the country code and phone number joined with
                // no separator. If the adapter was built with a null context, nothing is started.
                itemView.findViewById<TextView>(R.id.tvConnect)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val itemContext = itemView.context
                        if (itemContext != null && itemContext.checkLoginStatus()) {
                            val intent = Intent(Intent.ACTION_DIAL)
                            intent.data = Uri.parse("tel:" + dataList[adapterPosition].countryCode + dataList[adapterPosition].phoneNumber)
                            context?.startActivity(intent)
                        }
                    }
                })
            }

            itemView?.findViewById<TextView>(R.id.tvLocation)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Builds a Google Maps query URL from lat,long followed by the app name in
                    // parentheses as the label. This action needs no login.
                    val uri = "http://maps.google.com/maps?q=loc:" + dataList[adapterPosition].lat + "," + dataList[adapterPosition].long + " (" + context?.getString(R.string.app_name) + ")"
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    context?.startActivity(intent)
                }
            })

        }

        fun bind(jobsData: JobsData) {

            // ownJobPost is nullable, so only true hides the connect button and false or null
            // keeps it visible. Both branches set visibility because rows are recycled.
            if (jobsData.ownJobPost == true) {
                itemView.findViewById<TextView>(R.id.tvConnect).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvConnect).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.tvDes).setText(jobsData.description)
            itemView.findViewById<TextView>(R.id.tvTitle).setText(jobsData.title)
            itemView.findViewById<TextView>(R.id.tvPlaceName).setText(jobsData.location)
            itemView.findViewById<TextView>(R.id.tvCompany).setText(jobsData.company)

            itemView.context.setTimeStamp(jobsData.createdOn, itemView.findViewById<TextView>(R.id.tvTime))

            // Shows the salary range as min and max joined by a dash, e.g. 500 and 900 give "500 -
            // 900".
            itemView.findViewById<TextView>(R.id.tvSal).setText("${jobsData.minSalary} - ${jobsData.maxSalary}")

            itemView.findViewById<TextView>(R.id.tvPayType).setText(jobsData.payType)

            // Posts without a user were created by an admin
            if (jobsData.userId == null) {
                // The avatar and name come from adminId here and from userId below. The image is
                // circle-cropped with a placeholder drawable.
                Glide.with(itemView.context).load(jobsData.adminId?.imageUrl?.thumbnail)
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder)).into(itemView.findViewById<ImageView>(R.id.ivUser))
                itemView.findViewById<TextView>(R.id.tvUserName).setText(jobsData.adminId?.name)

            } else {
                Glide.with(itemView.context).load(jobsData.userId?.imageUrl?.thumbnail)
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.user_placeholder)).into(itemView.findViewById<ImageView>(R.id.ivUser))
                itemView.findViewById<TextView>(R.id.tvUserName).setText(jobsData.userId?.userName)

            }
        }
    }


}

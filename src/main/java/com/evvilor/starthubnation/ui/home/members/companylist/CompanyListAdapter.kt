/*
 * Shows company records as rows in a RecyclerView and reports which company the user taps. Each
 * row's cover image and the view over it are sized to 30% of the screen height, and the cover is
 * loaded through Glide. The screen height is read once, when the adapter is built, from the
 * activity's display. The adapter keeps the caller's list rather than a copy of it, so the owner
 * changes that list and then calls notifyDataSetChanged.
 */
package com.evvilor.starthubnation.ui.home.members.companylist

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.companylisting.CompanyListData
import kotlinx.android.synthetic.main.item_company.view.*

class CompanyListAdapter(
    val context: Context?,
    val companyListData: ArrayList<CompanyListData>,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<CompanyListAdapter.ViewHolder>() {

    // Screen height, used to size the cover image of each item
    private var screenHeight: Int

    // The cast only works if the context passed in is an AppCompatActivity. If the window manager
    // or display is null, the metrics keep their default of 0, and every row then gets a zero
    // height.
    init {
        val metrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager?.defaultDisplay?.getMetrics(metrics)
        screenHeight = metrics.heightPixels
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_company, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(companyListData[position])
    }

    override fun getItemCount(): Int {
        return companyListData.size
    }

    interface OnItemClickListener {
        fun onItemClick(companyName: String?)
    }


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once for each holder. It looks up adapterPosition when the click
            // happens, so a recycled row reports the item it is showing now.
            itemView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.onItemClick(companyListData[adapterPosition].companyName)
                }
            })
        }

        fun bind(companyListData: CompanyListData) {
            itemView.apply {

                // For a 1920 px screen, this gives 1920 * 0.30 = 576 px tall at full width.
                ivRoomImage.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (screenHeight * 0.30).toInt())

                // The overlay view gets the same height as the image, so it covers the image
                // exactly.
                view.layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    (screenHeight * 0.30).toInt())

                // A null cover URL or a failed load shows image_placeholder.
                Glide.with(itemView.context)
                    .load(companyListData.coverImage?.original)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.image_placeholder))
                    .into(ivRoomImage)

                tvCompanyName.text = companyListData.companyName
                tvWebsite.text = companyListData.webSite
                tvDescription.text = companyListData.description

                // A count of 12 becomes "12 " followed by the localized members text.
                tvOwnerName.text =
                    companyListData.count.toString() + " " + itemView.context.getString(R.string.text_members)
            }
        }
    }

}

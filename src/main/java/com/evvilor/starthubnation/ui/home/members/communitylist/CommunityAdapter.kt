/*
 * Fills a spanned grid with community cards from item_community, giving the first card SpanSize(2,
 * 2) and every other card SpanSize(2, 3) through SpanLayoutParams. Each card shows tvStatus only
 * when myCommunity is true, an event count with singular or plural wording, the name and the
 * original image. Tapping a card starts BaseActivity with check="communityDetail" and the
 * community _id under userId, reading the item by adapterPosition at click time.
 */
package com.evvilor.starthubnation.ui.home.members.communitylist

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.arasthel.spannedgridlayoutmanager.SpanLayoutParams
import com.arasthel.spannedgridlayoutmanager.SpanSize
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.community.CmmunityData
import kotlinx.android.synthetic.main.item_community.view.*

class CommunityAdapter(val context: Context?, val communityList: ArrayList<CmmunityData>) :
    RecyclerView.Adapter<CommunityAdapter.ExploreViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreViewHolder {
        return ExploreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community, parent, false))
    }

    override fun onBindViewHolder(holder: ExploreViewHolder, position: Int) {
        // Layout params are reset on every bind, not at creation, because a recycled holder can
        // move between position 0 and other positions, and its span must match the new position.
        if (position == 0)
            holder.itemView.layoutParams = SpanLayoutParams(SpanSize(2, 2))
        else
            holder.itemView.layoutParams = SpanLayoutParams(SpanSize(2, 3))
        holder.bindItems(communityList[position])
    }

    inner class ExploreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.cvMain.setOnClickListener {
                context?.startActivity(
                    Intent(context, BaseActivity::class.java).putExtra("check", "communityDetail")
                        .putExtra("userId", communityList[adapterPosition]._id)
                )
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }

        fun bindItems(cmmunityData: CmmunityData?): Target<Drawable> {
            if (cmmunityData?.myCommunity == true)
                itemView.tvStatus.visibility = View.VISIBLE
            else
                itemView.tvStatus.visibility = View.GONE

            // events must be non-null or the !! throws, and once it passes, the smart cast lets
            // cmmunityData be used without ?. below. One event gives "1 " plus the event string,
            // three give "3 " plus the events string, and zero hides tvEvent.
            if (cmmunityData?.events!!.size > 0) {
                itemView.tvEvent.visibility = View.VISIBLE
                if (cmmunityData.events!!.size == 1)
                    itemView.tvEvent.text =
                        "" + cmmunityData.events!!.size + " " + itemView.context.getString(R.string.event)

                else
                    itemView.tvEvent.text =
                        "" + cmmunityData.events!!.size + " " + itemView.context.getString(R.string.events)
            } else
                itemView.tvEvent.visibility = View.GONE
            itemView.tvCommunityName.text = cmmunityData.name

            // Glide shows image_placeholder while loading and also when the load fails.
            return Glide.with(itemView.context)
                .load(cmmunityData.images.original)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder)
                )
                .into(itemView.ivCommunityImage)

        }
    }

    override fun getItemCount(): Int {
        return communityList.size
    }
}

/*
 * Lists meeting rooms, each row showing name, description, slot price, remaining slots, a picture
 * sized from the screen height and a horizontal nested list of slots. The screen height is read
 * once at construction, which requires the context to be an AppCompatActivity. Tapping a room
 * image opens BaseActivity in image-viewer mode with the original image URL. When a row's slot
 * list reports an item click, unbooked slots in every other room are deselected in dataList, and
 * those rows are refreshed from it.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.availablespace

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.meeting.MeetingData
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

class AvailableSpaceAdapter(val context: Context?, val dataList: ArrayList<MeetingData>) : RecyclerView.Adapter<AvailableSpaceAdapter.ViewHolder>() {

    private var screenHeight: Int = 0

    init {
        val displayMetrics = DisplayMetrics()
        (context as AppCompatActivity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        screenHeight = displayMetrics.heightPixels

    }


    override fun getItemCount(): Int =
            dataList.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_available_space, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(dataList[position])

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView?.findViewById<ImageView>(R.id.ivRoomImage)?.setOnClickListener {

                // adapterPosition is read at tap time, so the URL comes from whichever room
                // currently occupies this row.
                context?.startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "imageViewer").putExtra("imageUrl", dataList[adapterPosition].imageUrl?.original))
                (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }

        fun bind(meetingData: MeetingData) = with(itemView) {

            findViewById<TextView>(R.id.tvName).text = meetingData.name
            findViewById<TextView>(R.id.tvDes).text = meetingData.description
            // The price is appended directly after the label text with no separator added.
            findViewById<TextView>(R.id.tvSlotPrice).text = context.getString(R.string.text_slot) + meetingData.price

            try {
                if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) == 1) {
                    // The shown count is timeLeft divided by slotType, so 120 over 30 gives four;
                    // a null in either field throws and is caught below.
                    findViewById<TextView>(R.id.tvHoursLeft).text = context.getString(R.string.slots_left) + " " + meetingData.timeLeft!! / meetingData.slotType!!
                } else {
                    findViewById<TextView>(R.id.tvHoursLeft).text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Glide.with(context)
                    .load(meetingData.imageUrl?.original)
                    .apply(RequestOptions().placeholder(R.drawable.image_placeholder))
                    .into(findViewById(R.id.ivRoomImage))

            // The image height is 40 percent of the screen height, so a 1920-pixel screen gives
            // 768 pixels.
            findViewById<ImageView>(R.id.ivRoomImage).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (.4 * screenHeight).toInt())


            findViewById<RecyclerView>(R.id.rvSlots).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // A new SlotAdapter is built on every bind, and a null slots list throws here.
            findViewById<RecyclerView>(R.id.rvSlots).adapter = SlotAdapter(context,
                    meetingData.slots!!, object : SlotAdapter.OnItemClickListener {
                override fun onItemClick() {
                    // Clear the selection of unbooked slots in every other room
                    for (roomPosition in 0 until dataList.size) {
                        // The room that was clicked is skipped, so its own selection survives.
                        if (roomPosition != adapterPosition) {
                            // mapTo copies references into a new list, so setting selected changes
                            // the original slot objects in dataList. The isBooked == false test
                            // also leaves slots with a null isBooked untouched.
                            dataList[roomPosition].slots!!
                                    .indices
                                    .mapTo(ArrayList()) { dataList[roomPosition].slots!![it] }
                                    .filter { it.isBooked == false }
                                    .forEach { it.selected = false }
                            // Notifying with a payload still calls back into onBindViewHolder,
                            // which rebinds the row from the updated dataList.
                            notifyItemChanged(roomPosition, false)
                        }
                    }
                }
            }
            )
        }


    }
}

/*
 * Shows a list of time slots as tappable labels and lets the user pick a run of adjacent free
 * slots, changing each Slot's selected flag in the slots list it was given. A tap on a free slot
 * first notifies the listener, then decides whether to select or unselect it, updates count, and
 * redraws every row so bind can restyle each label from its Slot. count decides whether a tap may
 * start a new range. The caller sees the choice by reading the selected flags of the same list it
 * passed in.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.availablespace

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.meeting.Slot
import com.evvilor.starthubnation.utils.showSnack

import kotlinx.android.synthetic.main.item_slot.view.*

import java.util.ArrayList

class SlotAdapter(val context: Context?, val slots: ArrayList<Slot>, val listener: OnItemClickListener) :
        RecyclerView.Adapter<SlotAdapter.ViewHolder>() {

    /**
     * Starts at zero and is changed only by taps, rising on each accepted select and falling on
     * each accepted unselect.
     */
    var count = 0

    interface OnItemClickListener {
        /**
         * Called on every tap of an unbooked slot, before the tap is accepted or refused.
         */
        fun onItemClick()
    }

    inner class ViewHolder: RecyclerView.ViewHolder {
        constructor(itemView: View?):super(itemView) {
            // Selected slots must stay one contiguous range: a slot can only be added next to
            // an already selected one, and only removed from either end of the range.
            itemView?.findViewById<TextView>(R.id.tvTime)?.setOnClickListener {
                // Only slots whose isBooked is exactly false react. Booked slots ignore taps.
                if (slots.get(adapterPosition).isBooked == false) {
                    listener.onItemClick()
                    if (slots.get(adapterPosition).selected) {
                        // The position checks keep the neighbour lookups inside the list. Example
                        // with slots 0 to 4 and slots 1, 2 and 3 selected: tapping 2 shows the
                        // error, while tapping 1 or 3 unselects it and leaves a shorter range.
                        if (adapterPosition != 0 && adapterPosition != slots.size - 1 && slots.get(adapterPosition + 1).selected && slots.get(adapterPosition - 1).selected) {
                            itemView.showSnack(itemView.context.getString(R.string.error_slot_unselect))
                        } else {
                            slots.get(adapterPosition).selected = false
                            count--
                        }
                    } else {
                        // With nothing selected, any free slot may start a range; this branch and
                        // the count == 0 branch below both do so. Example: count 0, tapping 2
                        // selects it and count becomes 1.
                        if ((adapterPosition == 0 && count == 0) || (adapterPosition == slots.size - 1 && count == 0)) {
                            slots.get(adapterPosition).selected = true
                            count++
                        } else if (adapterPosition == 0 && slots.get(adapterPosition+1).selected) {
                            slots.get(adapterPosition).selected = true
                            count++
                        } else if (count == 0) {
                            slots.get(adapterPosition).selected = true
                            count++
                        } else if ((adapterPosition != slots.size - 1 && slots.get(adapterPosition + 1).selected) || (adapterPosition != 0 && slots.get(adapterPosition - 1).selected)) {
                            slots.get(adapterPosition).selected = true
                            count++
                        } else {
                            itemView.showSnack(itemView.context.getString(R.string.error_slots))
                        }
                    }
                    // Rebinds every row so the tapped label is restyled from its updated flag.
                    notifyDataSetChanged()
                }
            }
        }

        fun bind(slot: Slot) {
            itemView.tvTime.text = slot.start + " - " + slot.end

            // Booked slots share the selected style but are dimmed to 60% opacity. Only the other
            // slots switch between the selected and unselected looks.
            if (slot.isBooked == true) {
                itemView.tvTime.alpha = 0.6f
                itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                itemView.tvTime.setBackgroundResource(R.drawable.drawable_slot_select)
            } else {
                itemView.tvTime.alpha = 1f
                if (slot.selected) {
                    itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
                    itemView.tvTime.setBackgroundResource(R.drawable.drawable_slot_select)
                } else {
                    itemView.tvTime.setTextColor(ContextCompat.getColor(itemView.context, R.color.black_33))
                    itemView.tvTime.setBackgroundResource(R.drawable.drawable_slot_unselect)
                }
            }

        }
    }

    /**
     * The click listener is attached once per holder and reads the current adapterPosition on
     * every tap, so a reused holder always acts on the slot it now shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_slot, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(slots[position])
    }

    override fun getItemCount() = slots.size

}

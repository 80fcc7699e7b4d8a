/*
 * Shows an event's venue, description, date, admins and going members, and lets the user open the
 * invite screen. onViewCreated builds both lists over empty backing lists and wires the invite
 * tap. setData is called later with the loaded event: it fills the text views, refills those same
 * lists in place, notifies the adapters and records the event id that the invite tap sends.
 * setData therefore needs the view and both adapters to exist already.
 */
package com.evvilor.starthubnation.ui.home.events.eventdetail

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.communityDetails.Member
import com.evvilor.starthubnation.model.eventdetail.EventDetailData
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.ui.home.members.communityDetail.ImageAdapter
import com.evvilor.starthubnation.ui.home.members.innermembers.MembersAdapter
import com.evvilor.starthubnation.utils.getFormatFromDate

import java.util.Date

class AboutFragment : Fragment() {
    /**
     * Passed to MembersAdapter at setup, then cleared and refilled by setData rather than
     * replaced.
     */
    private val dataList = ArrayList<MembersData>()
    /**
     * Stays empty until setData runs, so an invite tap before the data arrives sends an empty
     * eventId.
     */
    private var eventId = ""
    var goingMembers: ArrayList<Member> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setRecyclerView()
        setGoingRecyclerView()
        clickEvents()
    }

    private fun setGoingRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rvGoing).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view!!.findViewById<RecyclerView>(R.id.rvGoing).adapter = ImageAdapter(context, goingMembers)
    }

    private fun clickEvents() {
        view!!.findViewById<TextView>(R.id.tvInvite).setOnClickListener {
            // Opens BaseActivity on the "addMemebers" route, marked as an event invite and
            // carrying the id stored by setData.
            startActivity(Intent(context, BaseActivity::class.java)
                    .putExtra("check", "addMemebers")
                    .putExtra("event",true)
                    .putExtra("eventId",eventId))
            activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
        }
    }

    private fun setRecyclerView() {

        view!!.findViewById<RecyclerView>(R.id.rvMembers).layoutManager = LinearLayoutManager(context)
        // Both item callbacks are empty, so taps on admin rows do nothing on this screen.
        view!!.findViewById<RecyclerView>(R.id.rvMembers).adapter = MembersAdapter(context, dataList,
                object : MembersAdapter.OnItemClickListener {
                    override fun onItemClick(member: MembersData, status: Int, adapterPosition: Int) {

                    }

                }, object : MembersAdapter.OnItemClickListenerAccept {
            override fun onItemClick(member: MembersData, status: Int) {

            }

        }, 3)


    }

    /**
     * Any exception inside is caught and printed, such as one from a null date, a null admin or
     * going list, or a missing view. Fields after the failing line keep their old values.
     */
    fun setData(data: EventDetailData?) {
        try {

            view!!.findViewById<TextView>(R.id.tvVenue).text = data?.venue
            eventId = data?._id.toString()
            view!!.findViewById<TextView>(R.id.tvDes).text = data?.description
            // Only an explicit false hides the invite; true or null shows it.
            if (data?.addPost == false) {
                view!!.findViewById<TextView>(R.id.tvInvite).visibility = View.GONE
            } else
                view!!.findViewById<TextView>(R.id.tvInvite).visibility = View.VISIBLE
            // The date value is passed to Date as epoch milliseconds and shown as full month name,
            // day and year.
            view!!.findViewById<TextView>(R.id.tvDate).text = getFormatFromDate(Date(data?.date!!), "MMMM dd yyyy")

            dataList.clear()
            dataList.addAll(data.admins!!)
            view!!.findViewById<RecyclerView>(R.id.rvMembers).adapter!!.notifyDataSetChanged()

            goingMembers.clear()
            goingMembers.addAll(data.goingMembers!!)
            view!!.findViewById<RecyclerView>(R.id.rvGoing).adapter!!.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

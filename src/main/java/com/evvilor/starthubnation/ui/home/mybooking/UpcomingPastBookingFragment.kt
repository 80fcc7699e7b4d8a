/*
 * Builds the My Bookings screen on the fragment_meeting_rooms layout. It sets the title, and the
 * toolbar's navigation button acts as back. A ViewPager switches between an Upcoming page from
 * MyBookingsFragment and a Past page from PastBookingsFragment, with a TabLayout linked to it for
 * the tabs.
 */
package com.evvilor.starthubnation.ui.home.mybooking

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.travoolala.ui.home.adapter.CommonPagerAdapter
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.ui.home.meetingroom.mybookings.MyBookingsFragment
import com.evvilor.starthubnation.utils.requireView

class UpcomingPastBookingFragment : Fragment() {


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_meeting_rooms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.my_bookings)
        setViewPager()
        setToolBar()

    }

    private fun setToolBar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setViewPager() {
        // Fragments and titles are added in the same order, so index 0 is Upcoming and index 1 is
        // Past.
        val fragments = ArrayList<Fragment>()
        val titles = ArrayList<String>()


        val upcoming = MyBookingsFragment()
        val past = PastBookingsFragment()

        fragments.add(upcoming)

        fragments.add(past)

        titles.add("Upcoming")
        titles.add("Past")


        // childFragmentManager is used because the pages are nested inside this fragment.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = CommonPagerAdapter(
            childFragmentManager,
            fragments,
            titles
        )
        // This call comes after the adapter is set, because setupWithViewPager builds the tabs
        // from the pager's current adapter.
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.viewPager))
    }
}

/*
 * Hosts two tabs, available spaces and the user's bookings, in a ViewPager linked to a TabLayout.
 * After inflation, onViewCreated builds the pager and wires the toolbar's navigation icon to the
 * activity's back handling. It then switches to the bookings tab when the arguments contain a
 * "MyBookings" key. The available-space fragment is kept in a field so that activity results
 * delivered here can be forwarded to it.
 */
package com.evvilor.starthubnation.ui.home.meetingroom

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.travoolala.ui.home.adapter.CommonPagerAdapter
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.ui.home.meetingroom.availablespace.AvailableSpaceFragment
import com.evvilor.starthubnation.ui.home.meetingroom.mybookings.MyBookingsFragment

class MeetingRoomsFragment : Fragment() {

    private var availableSpaceFragment: AvailableSpaceFragment? = null

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_meeting_rooms, container, false)
    }

    override fun onViewCreated( view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager adapter must exist before getDataFromBack selects a page, so this call comes
        // first.
        setViewPager()
        setToolBar()

        getDataFromBack()
    }

    private fun getDataFromBack() {
        // Only the key's presence matters, not its value, and the fragment must be created with an
        // arguments bundle or this throws.
        if (arguments!!.containsKey("MyBookings")) {
            // Index 1 is MyBookingsFragment because of the order fragments are added below, and
            // false jumps there without the scroll animation.
            view!!.findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
        }
    }

    private fun setViewPager() {
        availableSpaceFragment = AvailableSpaceFragment()
        val fragments = ArrayList<Fragment>()
        val title = ArrayList<String>()
        // Fragments and titles are matched by position, so both lists must be added in the same
        // order.
        fragments.add(availableSpaceFragment!!)
        fragments.add(MyBookingsFragment())

        title.add(getString(R.string.tab_available_space))
        title.add(getString(R.string.tab_my_booking))

        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = CommonPagerAdapter(childFragmentManager, fragments, title)
        view!!.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded only to the available-space tab, and the bookings tab receives
        // none.
        availableSpaceFragment?.onActivityResult(requestCode, resultCode, data)
    }

    private fun setToolBar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

}

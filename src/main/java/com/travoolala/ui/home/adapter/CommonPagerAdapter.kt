package com.travoolala.ui.home.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pager over the given pages; titles are paired with the pages by index and label the tabs.
 */
class CommonPagerAdapter(fm: FragmentManager, val fragments: List<Fragment>, val titles: List<String>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles.getOrNull(position)
    }
}

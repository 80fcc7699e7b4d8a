/*
 * Draws one dot per page of a ViewPager and rebuilds the whole row when the selected page changes,
 * or when the adapter's data changes once dataSetObserver is registered on that adapter.
 * setViewPager hooks up the page listener and draws the first row. refresh is the only rebuild
 * path for both triggers.
 */
package com.evvilor.starthubnation.ui.customviews

import android.content.Context
import android.database.DataSetObserver
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.evvilor.starthubnation.R

/**
 * A row of dots, one per page of the attached ViewPager; the current page's dot is selected and
 * drawn in the accent colour. Register dataSetObserver on the pager's adapter to follow its count.
 */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null

    val dataSetObserver = object : DataSetObserver() {
        override fun onChanged() = refresh()
    }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = refresh()
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(pager: ViewPager) {
        // The old pager's listener is removed first, so a pager that has been replaced no longer
        // calls refresh on this view.
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = pager
        pager.addOnPageChangeListener(pageListener)
        refresh()
    }

    private fun refresh() {
        // Views are cleared before the null check, so with no pager the row ends up empty. A null
        // adapter or a count of 0 also draws no dots.
        removeAllViews()
        val pager = viewPager ?: return
        // Dots are 8 dp square with half a dot of margin on every side. At density 2 each dot is
        // 16 px and neighbouring dots sit 16 px apart.
        val size = (8 * resources.displayMetrics.density).toInt()
        for (i in 0 until (pager.adapter?.count ?: 0)) {
            val dot = GradientDrawable()
            dot.shape = GradientDrawable.OVAL
            dot.setColor(ContextCompat.getColor(context, if (i == pager.currentItem) R.color.colorAccent else R.color.dot_inactive))
            val view = View(context)
            view.background = dot
            // The current page is marked twice: by its accent colour and by the selected state.
            view.isSelected = i == pager.currentItem
            val params = LayoutParams(size, size)
            params.setMargins(size / 2, size / 2, size / 2, size / 2)
            addView(view, params)
        }
    }
}

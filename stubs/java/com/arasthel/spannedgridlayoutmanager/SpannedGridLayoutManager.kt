// Stand-in for the SpannedGridLayoutManager library: a RecyclerView.LayoutManager on a grid of square cells,
// `spans` cells across the non-scrolling axis. Each item takes the cells of its SpanLayoutParams' SpanSize
// (width across, height down) and goes in the first free place, scanning lines in the scroll direction.
// With itemOrderIsStable the items' sizes are remembered until the adapter's data changes.
package com.arasthel.spannedgridlayoutmanager

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * The library throws InvalidMaxSpansException when spans is below 1; this stub makes no such
 * check.
 */
class SpannedGridLayoutManager(val orientation: Orientation, val spans: Int) : RecyclerView.LayoutManager() {

    enum class Orientation { VERTICAL, HORIZONTAL }

    var itemOrderIsStable = false

    private val sizes = HashMap<Int, SpanSize>()
    private val cells = ArrayList<Rect>() // per item, in cells: left/right across, top/bottom along the scroll axis
    private var lines = 0
    private var scroll = 0

    private val vertical get() = orientation == Orientation.VERTICAL
    private val cell get() = maxOf(1, if (vertical) (width - paddingLeft - paddingRight) / spans else (height - paddingTop - paddingBottom) / spans)
    private val extent get() = if (vertical) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
    private val maxScroll get() = maxOf(0, lines * cell - extent)

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams = SpanLayoutParams(SpanSize(1, 1))
    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams = SpanLayoutParams(lp)
    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams = SpanLayoutParams(c, attrs)
    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?) = lp is SpanLayoutParams

    override fun canScrollVertically() = vertical
    override fun canScrollHorizontally() = !vertical

    override fun onItemsChanged(recyclerView: RecyclerView) = sizes.clear()
    override fun onItemsAdded(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) = sizes.clear()
    override fun onItemsRemoved(recyclerView: RecyclerView, positionStart: Int, itemCount: Int) = sizes.clear()
    override fun onItemsMoved(recyclerView: RecyclerView, from: Int, to: Int, itemCount: Int) = sizes.clear()
    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        sizes.clear()
        removeAllViews()
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.isPreLayout) return
        if (!itemOrderIsStable) sizes.clear()
        place(recycler, state.itemCount)
        scroll = minOf(scroll, maxScroll)
        fill(recycler)
    }

    /** First-fit packing of every item on the grid. */
    private fun place(recycler: RecyclerView.Recycler, count: Int) {
        cells.clear()
        val taken = ArrayList<BooleanArray>()
        fun free(line: Int, lane: Int, across: Int, along: Int): Boolean {
            for (l in line until line + along) for (a in lane until lane + across)
                if (l < taken.size && taken[l][a]) return false
            return true
        }
        for (i in 0 until count) {
            val size = sizes.getOrPut(i) {
                val view = recycler.getViewForPosition(i)
                val s = (view.layoutParams as? SpanLayoutParams)?.spanSize ?: SpanSize(1, 1)
                recycler.recycleView(view)
                s
            }
            // An item's across size beyond spans is clamped to spans here, where the library
            // throws InvalidSpanSizeException instead.
            val across = (if (vertical) size.width else size.height).coerceIn(1, spans)
            val along = maxOf(1, if (vertical) size.height else size.width)
            var line = 0
            var lane = 0
            search@ while (true) {
                for (a in 0..spans - across) if (free(line, a, across, along)) { lane = a; break@search }
                line++
            }
            while (taken.size < line + along) taken.add(BooleanArray(spans))
            for (l in line until line + along) for (a in lane until lane + across) taken[l][a] = true
            cells.add(Rect(lane, line, lane + across, line + along))
        }
        lines = taken.size
    }

    /** Adds, measures and lays out the items that show in the current scroll window. */
    private fun fill(recycler: RecyclerView.Recycler) {
        val c = cell
        val insets = Rect()
        for ((i, r) in cells.withIndex()) {
            val start = r.top * c - scroll
            val end = r.bottom * c - scroll
            if (end <= 0 || start >= extent) continue
            val view = recycler.getViewForPosition(i)
            addView(view)
            val left = if (vertical) paddingLeft + r.left * c else paddingLeft + start
            val top = if (vertical) paddingTop + start else paddingTop + r.left * c
            val w = (if (vertical) r.width() else r.height()) * c
            val h = (if (vertical) r.height() else r.width()) * c
            val lp = view.layoutParams as ViewGroup.MarginLayoutParams
            calculateItemDecorationsForChild(view, insets)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(maxOf(0, w - insets.left - insets.right - lp.leftMargin - lp.rightMargin), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxOf(0, h - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin), View.MeasureSpec.EXACTLY))
            layoutDecoratedWithMargins(view, left, top, left + w, top + h)
        }
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        val next = (scroll + delta).coerceIn(0, maxScroll)
        val moved = next - scroll
        scroll = next
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        for (holder in ArrayList(recycler.scrapList)) recycler.recycleView(holder.itemView)
        return moved
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy, recycler)
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx, recycler)

    override fun scrollToPosition(position: Int) {
        if (position in cells.indices) scroll = cells[position].top * cell
        requestLayout()
    }

    override fun computeVerticalScrollOffset(state: RecyclerView.State) = scroll
    override fun computeVerticalScrollExtent(state: RecyclerView.State) = extent
    override fun computeVerticalScrollRange(state: RecyclerView.State) = lines * cell
    override fun computeHorizontalScrollOffset(state: RecyclerView.State) = scroll
    override fun computeHorizontalScrollExtent(state: RecyclerView.State) = extent
    override fun computeHorizontalScrollRange(state: RecyclerView.State) = lines * cell
}

package com.evvilor.starthubnation.ui.home.members.communitylist

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spacing for the community grid, in dp: half of middleSpacing on each side of a card (so two
 * neighbours are middleSpacing apart), topSpacing above and bottomSpacing below every card, and the
 * list's own side padding making up edgeSpacing at the outer edges.
 */
class SpaceItemDecorator(
    val middleSpacing: Int,
    val bottomSpacing: Int,
    val topSpacing: Int,
    val edgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        val middle = (middleSpacing * density + 0.5f).toInt()
        outRect.left = middle / 2
        outRect.right = middle - middle / 2
        outRect.top = (topSpacing * density + 0.5f).toInt()
        outRect.bottom = (bottomSpacing * density + 0.5f).toInt()
        val edge = Math.max(0, (edgeSpacing * density + 0.5f).toInt() - middle / 2)
        if (parent.paddingLeft != edge || parent.paddingRight != edge)
            parent.setPadding(edge, parent.paddingTop, edge, parent.paddingBottom)
    }
}

// Stand-in for the SpannedGridLayoutManager library's SpanSize: how many grid cells an item takes across and down.
package com.arasthel.spannedgridlayoutmanager

data class SpanSize(val width: Int, val height: Int)

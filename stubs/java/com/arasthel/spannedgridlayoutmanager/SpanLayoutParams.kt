// Stand-in for the SpannedGridLayoutManager library's SpanLayoutParams: an item's layout params carrying its SpanSize.
package com.arasthel.spannedgridlayoutmanager

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.ViewGroup

class SpanLayoutParams : RecyclerView.LayoutParams {
    val spanSize: SpanSize

    constructor(spanSize: SpanSize) : super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
        this.spanSize = spanSize
    }

    constructor(source: ViewGroup.LayoutParams) : super(source) {
        spanSize = (source as? SpanLayoutParams)?.spanSize ?: SpanSize(1, 1)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        spanSize = SpanSize(1, 1)
    }
}

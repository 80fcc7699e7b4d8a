/*
 * Page transform that shrinks pages at zero or negative positions toward half size while shifting
 * them sideways, and leaves pages at positive positions full size.
 */
package com.evvilor.starthubnation.utils

import android.view.View
import kotlin.math.abs

class ForegroundToBackgroundTransformer : BaseTransformer() {

    override fun onTransform(view: View, position: Float) {
        val width = view.width
        // For example, position -0.2 gives scale 0.8, while -0.7 gives 0.3, which min raises to
        // 0.5.
        val scaleFactor = if (position > 0) 1F else abs(1F + position)

        view.setScaleX(min(scaleFactor, 0.5f))
        view.setScaleY(min(scaleFactor, 0.5f))
        view.pivotX = width * 0.5F
        view.pivotY = view.height * 0.5F
        view.translationX = if (position > 0) width * position else -width * position * 0.25F
    }

    // Returns value, but never less than min
    private fun min(value: Float, min: Float): Float {
        if (value < min) return min
        return value
    }
}

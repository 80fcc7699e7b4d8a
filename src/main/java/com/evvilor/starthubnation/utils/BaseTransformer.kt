package com.evvilor.starthubnation.utils

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Page transformer base: subclasses set a page's transform for its position.
 */
abstract class BaseTransformer : ViewPager.PageTransformer {

    protected abstract fun onTransform(view: View, position: Float)

    override fun transformPage(page: View, position: Float) {
        onTransform(page, position)
    }
}

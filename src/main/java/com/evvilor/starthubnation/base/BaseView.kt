/*
 * Callbacks presenters call: toggling a loader and reporting API errors or failures.
 */
package com.evvilor.starthubnation.base

import okhttp3.ResponseBody

interface BaseView {

    fun showLoader(isLoading: Boolean)
    fun apiError(errorBody: ResponseBody?)
    fun apiFaliure()
}

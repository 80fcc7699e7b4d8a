/*
 * Presenter contract: attachView binds a BaseView, detachView releases it.
 */
package com.evvilor.starthubnation.base

interface BasePresenter<V : BaseView> {

    fun attachView(view: V)
    fun detachView()
}

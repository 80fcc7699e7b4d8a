/*
 * Keeps the attached view in a field subclasses can read; only attachView and detachView set it.
 */
package com.evvilor.starthubnation.base

open class BasePresenterImpl<V : BaseView> : BasePresenter<V> {

    override fun attachView(view: V) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    protected var view: V? = null
        private set
}

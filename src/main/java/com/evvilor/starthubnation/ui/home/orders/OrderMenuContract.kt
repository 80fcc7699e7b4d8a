/*
 * Pairs the order menu view with its presenter: the presenter fetches products by page, and the
 * view receives the resulting OrderData list, which may be null.
 */
package com.evvilor.starthubnation.ui.home.orders

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.order.OrderData

interface OrderMenuContract {
    interface View : BaseView {
        fun apiSuccess(data: List<OrderData>?)
    }

    interface Presenter {
        fun apiGetProducts(isRefreshing: Boolean, pageNo: String)
    }
}

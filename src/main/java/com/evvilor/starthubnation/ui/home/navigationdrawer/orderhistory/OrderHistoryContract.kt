/*
 * Defines the order history screen's contract: the presenter fetches a page of orders or cancels
 * one, and the view receives the list or the cancelled order.
 */
package com.evvilor.starthubnation.ui.home.navigationdrawer.orderhistory

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.orderhistory.OrderHistoryData

interface OrderHistoryContract {
    interface View : BaseView {
        fun apiSuccess(data: List<OrderHistoryData>?)
        fun apiSuccessCancel(data: OrderHistoryData?)
    }

    interface Presenter {
        fun apiGetMyOrders(isRefreshing: Boolean, pageNo: String)
        fun apiCancelOrder(orderId: String)
    }
}

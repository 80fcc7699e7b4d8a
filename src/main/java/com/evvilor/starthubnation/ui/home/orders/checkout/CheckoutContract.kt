/*
 * Declares the view callbacks and presenter call that connect the checkout screen to its
 * order-placement request.
 */
package com.evvilor.starthubnation.ui.home.orders.checkout

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.order.OrderData

class CheckoutContract {
    interface View : BaseView {
        fun apiSuccess(data: MutableList<OrderData>?)
    }


    interface Presenter {
        fun apiPlaceOrder(map: HashMap<String, String>)

    }

}

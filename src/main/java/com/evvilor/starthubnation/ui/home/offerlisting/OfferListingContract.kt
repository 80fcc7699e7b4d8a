/*
 * Links the offer listing screen, which asks for one page of a category's offers, to its view,
 * which receives that page's items.
 */
package com.evvilor.starthubnation.ui.home.offerlisting

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.offers.OfferCategoryData

interface OfferListingContract {

    interface Presenter {
        fun apiGetOfferCategory(
            refreshingFlag: Boolean,
            pageNo: String,
            categoryId: String
        )
    }

    interface View : BaseView {
        fun apiSuccess(data: List<OfferCategoryData>?)
    }
}

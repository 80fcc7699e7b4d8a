/*
 * Pairs the category screen's view, which receives the fetched categories or null, with a
 * presenter that fetches them using a query map the caller builds.
 */
package com.evvilor.starthubnation.ui.home.offerscategory

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.offers.OfferCategoryData

import java.util.HashMap

class OffersCategoryContract {
    interface View : BaseView {
        fun apiSuccess(data: List<OfferCategoryData>?)
    }

    interface Presenter {
        fun apiGetOfferCategory(map: HashMap<String, String>)
    }
}

/*
 * Links a presenter that starts the company fetch with a BaseView that receives the fetched list.
 */
package com.evvilor.starthubnation.ui.home.members.companylist

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.companylisting.CompanyListData

interface CompanyListContract {

    interface Presenter {
        fun apiGetCompanies()
    }

    interface View : BaseView {
        fun apiSuccess(data: List<CompanyListData>?)
    }
}

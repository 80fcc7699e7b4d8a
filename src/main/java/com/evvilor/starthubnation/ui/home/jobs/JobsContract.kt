package com.evvilor.starthubnation.ui.home.jobs

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.jobs.JobsData

interface JobsContract {

    interface View : BaseView {
        fun apiSuccess(data : List<JobsData>?)
    }

    interface Presenter {
        /**
         * pageNo carries the page number as text, e.g. "0" for the first page.
         */
        fun apiGetJobs(isRefreshing : Boolean ,pageNo : String)
    }

}

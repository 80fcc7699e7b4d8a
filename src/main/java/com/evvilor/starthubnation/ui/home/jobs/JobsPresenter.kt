/*
 * Fetches one page of jobs asynchronously through Retrofit and reports the result to the attached
 * view. The request carries the stored app token and a parameter map, and the callback passes the
 * body's data, the error body or a failure signal to the view.
 */
package com.evvilor.starthubnation.ui.home.jobs

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.jobs.JobsMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class JobsPresenter : BasePresenterImpl<JobsContract.View>(),
        JobsContract.Presenter {

    /**
     * pageNo is the page number sent as "pageNo"; only refreshes show the loader.
     */
    override fun apiGetJobs(isRefreshing: Boolean, pageNo: String) {
        val map = HashMap<String, String>()
        map["key"] = "YOUR_API_KEY"
        map["pageNo"] = pageNo
        if (isRefreshing) {
            this.view?.showLoader(true)
        }
        // The token is read at call time, so a token saved after this presenter was created is
        // still used; if no token is stored, an empty string is sent.
        RetrofitClient.api.apiGetJobs(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
                .enqueue(object : Callback<JobsMain> {
                    override fun onResponse(call: Call<JobsMain>?, response: Response<JobsMain>) {
                        if (response.isSuccessful) {
                            // A successful response with a null body passes null to the view; if
                            // the view is detached, nothing is reported.
                            view?.apiSuccess(response.body()?.data)
                        } else {
                            view?.apiError(response.errorBody())
                        }
                        // The loader is hidden after both branches, even on page loads that never
                        // showed it.
                        view?.showLoader(false)
                    }

                    override fun onFailure(call: Call<JobsMain>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }

                })
    }
}

/*
 * Requests the company list using the stored app token and a fixed identifier, and reports the
 * result to the attached view. The loader is shown before the request is queued and hidden on
 * every outcome. If a response arrives, success or error is delivered first and then the loader is
 * hidden. On a network failure, the loader is hidden first. If no view is attached, every view
 * call is skipped.
 */
package com.evvilor.starthubnation.ui.home.members.companylist

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.companylisting.CompanyListMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompanyListPresenter : BasePresenterImpl<CompanyListContract.View>(), CompanyListContract.Presenter {
    override fun apiGetCompanies() {
        view?.showLoader(true)
        // If no token is stored, an empty string is sent.
        RetrofitClient.api.apiGetCompanyList(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),"SampleHub1535477258802").enqueue(object : Callback<CompanyListMain> {
            override fun onFailure(call: Call<CompanyListMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<CompanyListMain>?, response: Response<CompanyListMain>) {
                // A non-2xx response hands the error body to the view. A successful response with
                // a null body passes null, which the fragment treats as an empty list.
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

        })
    }
}

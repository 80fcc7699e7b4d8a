/*
 * Sends the add-job screen's two network requests through the shared Retrofit API and reports each
 * outcome to the view. Each method shows the loader before enqueueing. An HTTP success passes the
 * body's data to a view success callback, an HTTP error passes the raw error body to apiError, and
 * a transport failure calls apiFaliure. Every path hides the loader again. The view is reached
 * through a nullable reference, so when it is null these callbacks do nothing.
 */
package com.evvilor.starthubnation.ui.home.jobs.addjob

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.branchlist.BranchList
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddJobPresenter : BasePresenterImpl<AddJobContract.View>(), AddJobContract.Presenter {

    override fun apiAddJob(map: HashMap<String, String>) {
        view?.showLoader(true)

        // The token is read from preferences on each call and defaults to an empty string when
        // none is stored.
        RetrofitClient.api.apiAddJob(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
                .enqueue(object : Callback<MembersMain> {
                    override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                        if (response.isSuccessful) {
                            // A successful status can still carry a null body, in which case
                            // apiSuccess receives null.
                            view?.apiSuccess(response.body()?.data)
                        } else {
                            view?.apiError(response.errorBody())
                        }
                        // On a response the loader is hidden after the view callback, whereas
                        // onFailure hides it before calling apiFaliure.
                        view?.showLoader(false)
                    }

                    override fun onFailure(call: Call<MembersMain>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }
                })

    }

    override fun apiBranchList() {
        view?.showLoader(true)
        // Sends a fixed string argument and no token, unlike apiAddJob.
        RetrofitClient.api.apiGetBranches("SampleOrg1500000000000").enqueue(object : Callback<BranchList> {
            override fun onResponse(call: Call<BranchList>?, response: Response<BranchList>) {
                if (response.isSuccessful) {
                    view?.apiSuccessBranches(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<BranchList>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

}

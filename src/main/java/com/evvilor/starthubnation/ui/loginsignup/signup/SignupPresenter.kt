/*
 * Sends signup and branch-list requests through the shared Retrofit client and passes each outcome
 * to the attached view. Each request shows the loader before enqueueing and hides it on every
 * completion path. HTTP errors hand the raw error body to the view, while transport failures call
 * the view's failure hook without details.
 */
package com.evvilor.starthubnation.ui.loginsignup.signup

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.branchlist.BranchList
import com.evvilor.starthubnation.network.RetrofitClient

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignupPresenter :BasePresenterImpl<SignupContract.View>(), SignupContract.Presenter {
    override fun apiSignUp(map:HashMap<String, String>) {

        view?.showLoader(true)
        RetrofitClient.api.apiRegister(map).enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                // Only 2xx codes count as success; a 2xx reply with no body still reaches
                // apiSuccess, with null data.
                if (response.isSuccessful)
                    view?.apiSuccess(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
                // Placed after both branches so the loader is hidden whether the reply was a
                // success or an HTTP error.
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiBranchList() {
        view?.showLoader(true)
        // The branch list is requested with a literal owner id, not a value supplied by the view.
        RetrofitClient.api.apiGetBranches("OWNER_ID_PLACEHOLDER").enqueue(object : Callback<BranchList> {
            override fun onResponse(call: Call<BranchList>?, response: Response<BranchList>) {
                if (response.isSuccessful)
                    view?.apiSuccessBranches(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
                view?.showLoader(false)
            }
            override fun onFailure(call: Call<BranchList>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

}

/*
 * Sends the forgot-password request asynchronously through RetrofitClient and routes the outcome
 * to the attached view, which may be null.
 */
package com.evvilor.starthubnation.ui.loginsignup.forgotpassword

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.network.RetrofitClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordPresenter : BasePresenterImpl<ForgotPasswordContract.View>(), ForgotPasswordContract.Presenter {
    override fun apiForgot(email: String) {
        view?.showLoader(true)
        val call = RetrofitClient.api.apiForgotPassword("YOUR_API_KEY", email)
        call.enqueue(object : Callback<SignUp> {
            // On a transport failure the loader is hidden before the report; in onResponse it is
            // hidden after the result callback.
            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                // Non-2xx answers go to apiError with the raw error body; a success with an empty
                // body passes null data.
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

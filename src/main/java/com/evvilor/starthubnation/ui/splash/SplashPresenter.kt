/*
 * Runs the version check asynchronously through Retrofit's enqueue and reports back to the
 * attached view. A 2xx reply passes the body's data (null when the body is empty), other HTTP
 * codes pass the error body, and network failures call apiFaliure. The ?. calls on view skip
 * reporting when no view is attached, and the loader is hidden in every outcome.
 */
package com.evvilor.starthubnation.ui.splash

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashPresenter : BasePresenterImpl<SplashContract.View>(), SplashContract.Presenter {
    override fun checkVersion(map: HashMap<String, String>) {
        RetrofitClient.api.apiCheckVersion(map).enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}

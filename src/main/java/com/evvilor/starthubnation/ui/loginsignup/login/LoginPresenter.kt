/*
 * Sends the login map through RetrofitClient for the attached LoginContract.View and turns the
 * outcome into view callbacks. The loader is shown before the request is enqueued. A response with
 * a success status passes the body's data to apiSuccess, and any other status passes the error
 * body to apiError, after which the loader is hidden. A failure hides the loader first, then calls
 * apiFaliure.
 */
package com.evvilor.starthubnation.ui.loginsignup.login

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class LoginPresenter : BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {
    override fun loginApi(map: HashMap<String, String>) {
        // The call is enqueued and runs asynchronously. Every callback goes through view?, so
        // nothing is shown if the view is gone.
        view?.showLoader(true)

        val call: Call<SignUp> =
            RetrofitClient.api.apiLogin(map)
        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful) {
                    // A success status with a missing body still calls apiSuccess, with null.
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                // This runs after apiSuccess, which may already have started HomeActivity and
                // finished the activity.
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}

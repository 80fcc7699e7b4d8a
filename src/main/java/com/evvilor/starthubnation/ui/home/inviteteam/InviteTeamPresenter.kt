/*
 * Sends the invite request asynchronously through the Retrofit client, authenticated with the
 * token stored in preferences, and relays the outcome to the attached view. The loader is shown
 * before the request and hidden on both the response and failure paths; every view call is skipped
 * when no view is attached.
 */
package com.evvilor.starthubnation.ui.home.inviteteam

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteTeamPresenter:BasePresenterImpl<InviteTeamContract.View>(), InviteTeamContract.Presenter{

    override fun apiAddMember(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiInviteUserToPackage(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
        ).enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                // An HTTP error status still arrives as a response, so it goes to apiError with
                // the raw error body; only failed calls reach onFailure.
                if (response.isSuccessful) {
                    view?.apply {
                        apiSuccess(response.body()?.data)
                    }
                } else view?.apply { apiError(response.errorBody()) }
                // Hidden after apiSuccess or apiError has run, so the loader stays visible during
                // those callbacks.
                view?.apply { showLoader(false) }
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.apply { showLoader(false) }
                view?.apply { apiFaliure() }
            }
        })
    }
}

/*
 * Runs the network calls behind the add or edit community screen with Retrofit's asynchronous
 * enqueue and reports the results to the attached view. Each call shows the loader first. On a
 * response, it passes the body's data to the view on success, or the error body to apiError
 * otherwise, and then hides the loader. A transport failure hides the loader and calls apiFaliure.
 * Every view call goes through view?., so results that arrive while view is null are dropped.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddCommunityPresenter : BasePresenterImpl<AddCommunityContract.View>(), AddCommunityContract.Presenter {

    override fun apiEditCommunity(map: HashMap<String, String>) {
        view?.showLoader(true)
        // The saved app token from PrefsManager is sent along with the form map.
        val call = RetrofitClient.api.apiEditCommunity(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful) {
                    view?.apiSuccessCommunity(response.body()?.data)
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

    override fun apiUploadImage(map: HashMap<String, okhttp3.RequestBody>) {
        view?.showLoader(true)
        // Unlike the edit call, the upload is sent without the token.
        val call = RetrofitClient.api.apiUploadImage(map)
        call.enqueue(object : Callback<UploadImage> {
            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiCommunity() {
    }

}

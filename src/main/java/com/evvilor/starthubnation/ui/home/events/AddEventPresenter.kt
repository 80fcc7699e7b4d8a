/*
 * Runs the add-event screen's three network calls asynchronously through the shared Retrofit API
 * and sends each result to the attached view. Every request shows the loader first. An HTTP
 * success passes the response's data to the matching success callback, an HTTP error passes the
 * error body to apiError, and a transport failure calls apiFaliure. The loader is hidden in every
 * case.
 */
package com.evvilor.starthubnation.ui.home.events

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.communitylist.CommunityListMain
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddEventPresenter : BasePresenterImpl<AddEventContract.View>(), AddEventContract.Presenter {
    override fun apiAddEvent(map: HashMap<String, String>) {
        view?.showLoader(true)
        // The stored app token is sent along with the event fields; if no token is saved, the
        // default given to getString is sent instead.
        RetrofitClient.api
            .apiAddEvent(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<SignUp> {
                override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                    if (response.isSuccessful)
                        // view is null after the view detaches, so the safe calls silently
                        // drop late results.
                        view?.apiSuccessAddEvent(response.body()?.data)
                    else
                        view?.apiError(response.errorBody())
                    // The loader is hidden only after the result is handed over, so it is still
                    // showing while the view handles the data or error.
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }
            })
    }

    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        // Unlike the other two calls, this upload sends no app token, only the multipart parts in
        // the map.
        RetrofitClient.api
            .apiUploadImage(map)
            .enqueue(object : Callback<UploadImage> {
                override fun onResponse(
                    call: Call<UploadImage>?,
                    response: Response<UploadImage>
                ) {
                    if (response.isSuccessful)
                        // A successful response without a body passes null here, so the view's
                        // callback must accept a missing ImageUrl.
                        view?.apiSuccess(response.body()?.data)
                    else
                        view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }

                override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

            })
    }

    override fun apiGetCommunity() {
        view?.showLoader(true)
        RetrofitClient.api.apiGetMyCommunities(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            "Jordan1535477258802"
        ).enqueue(object : Callback<CommunityListMain> {
            override fun onFailure(call: Call<CommunityListMain>?, t: Throwable?) {
                // Transport failures hide the loader before reporting, which is the reverse of the
                // order used in onResponse.
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(
                call: Call<CommunityListMain>?,
                response: Response<CommunityListMain>
            ) {
                if (response.isSuccessful)
                    view?.apiSuccessCommunityList(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
                view?.showLoader(false)
            }

        })
    }
}

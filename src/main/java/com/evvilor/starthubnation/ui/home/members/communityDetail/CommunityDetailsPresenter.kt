/*
 * Runs the community detail and leave requests for the screen and reports the outcome to the
 * attached View. Each request is enqueued asynchronously with the stored APP_TOKEN. A 2xx response
 * goes to apiSuccess or apiSuccessLeave, any other status goes to apiError with the error body,
 * and a transport failure goes to apiFaliure. The loader is hidden on each of these paths. Every
 * call to the screen goes through view?, so it does nothing while no view is attached.
 */
package com.evvilor.starthubnation.ui.home.members.communityDetail

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.communityDetails.Data
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Response

class CommunityDetailsPresenter : BasePresenterImpl<CommunityDetailContract.View>(),
    CommunityDetailContract.Presenter {
    /**
     * The loader is hidden on every outcome, even when showLoader kept it from being shown.
     */
    override fun apiGetDetails(showLoader: Boolean, id: String) {
        if (showLoader)
            view?.showLoader(true)
        // The token is read from PrefsManager on each call and falls back to "" when none is
        // stored.
        RetrofitClient.api.apiGetCommunityDetails(
            PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), "API_KEY_PLACEHOLDER",id)
            .enqueue(object : retrofit2.Callback<Data> {
                override fun onFailure(call: Call<Data>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(call: Call<Data>?, response: Response<Data>) {
                    // isSuccessful means an HTTP status from 200 to 299.
                    if (response.isSuccessful) {
                        // A successful response with no body or data leaves the screen as it is.
                        view?.apiSuccess(response.body()?.data)
                    } else {
                        view?.apiError(response.errorBody())
                    }
                    // Hidden after the view callback, so setData runs while the loader is still
                    // up.
                    view?.showLoader(false)

                }

            })
    }

    override fun apiLeaveCommunity(map: java.util.HashMap<String, String>) {
        // Unlike the details request, leaving always shows the loader.
        view?.showLoader(true)
        RetrofitClient.api.apiJoinLeave(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
            map
                )
                .enqueue(object : retrofit2.Callback<MembersMain> {
                    // Transport errors such as no connection or a timeout end up here, not in
                    // onResponse.
                    override fun onFailure(call: Call<MembersMain>?, t: Throwable?) {
                        view?.showLoader(false)
                        view?.apiFaliure()
                    }

                    override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                        if (response.isSuccessful) {
                            // The response body is not read; a 2xx status alone counts as having
                            // left.
                            view?.apiSuccessLeave()
                        }
                        else {
                            view?.apiError(response.errorBody())
                        }
                        view?.showLoader(false)

                    }

                })

    }

}

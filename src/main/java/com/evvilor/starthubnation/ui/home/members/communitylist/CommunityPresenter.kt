/*
 * Builds the community request and sends it asynchronously, then passes the outcome to the
 * attached view. A query map carries the key and, when userId is not empty, the userId. The stored
 * app token goes with it. A 2xx response goes to apiSuccess and any other status to apiError; a
 * transport failure goes to apiFaliure. Each callback uses view?., so it has no effect when no
 * view is attached.
 */
package com.evvilor.starthubnation.ui.home.members.communitylist

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.community.CommunityMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunityPresenter : BasePresenterImpl<CommunityContract.View>(), CommunityContract.Presenter {
    override fun apiGetCommunities(showLoader: Boolean, userId: String) {
        val map = HashMap<String, String>()
        map["key"] = "YOUR_API_KEY"
        if (userId.isNotEmpty()) {
            map["userId"] = userId
        }
        // showLoader controls only whether the loader appears; every response or failure hides it again.
        if (showLoader)
            view?.showLoader(true)
        // The token comes from PrefsManager under APP_TOKEN, and an empty string is sent when none
        // is stored.
        val call = RetrofitClient.api.apiGetCommunities(
            PrefsManager.get().getString(
                AppConstants.APP_TOKEN,
                ""
            ), map
        )
        call.enqueue(object : Callback<CommunityMain> {
            override fun onResponse(
                call: Call<CommunityMain>?,
                response: Response<CommunityMain>
            ) {
                // The body is read before the status check; when it is null, apiSuccess gets null
                // and shows the empty state.
                val data = response.body()

                if (response.isSuccessful) {
                    view?.apiSuccess(data?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                // The loader is hidden after the view has handled the result.
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<CommunityMain>?, t: Throwable?) {
                // Here the loader is hidden before apiFaliure runs, the reverse of the order in
                // onResponse.
                view?.showLoader(false)
                view?.apiFaliure()

            }

        })
    }
}

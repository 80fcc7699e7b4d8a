/*
 * Fetches offer categories with the stored app token and a query map from the caller. It passes
 * the body's data, the error body, or a failure notice to the attached view. The loader is shown
 * before the request and hidden on every outcome. Calls to a detached view are skipped.
 */
package com.evvilor.starthubnation.ui.home.offerscategory

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.offers.OfferCategoryMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OffersCategoryPresenter : BasePresenterImpl<OffersCategoryContract.View>(), OffersCategoryContract.Presenter {
    override fun apiGetOfferCategory(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiOfferCategories(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<OfferCategoryMain> {
            override fun onResponse(call: Call<OfferCategoryMain>?, response: Response<OfferCategoryMain>) {
                if (response.isSuccessful) {
                    // A 2xx reply with a null body or null data reaches the view as null.
                    view?.apiSuccess(response.body()?.data)
                } else {
                    // For a non-2xx reply, the raw error body goes to the view to display.
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<OfferCategoryMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })
    }
}

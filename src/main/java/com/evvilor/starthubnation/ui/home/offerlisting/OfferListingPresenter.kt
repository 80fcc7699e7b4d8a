/*
 * Requests one page of offers in a category and passes the result to the attached view. The loader
 * is raised only for refreshes, and the request runs through an asynchronous Retrofit callback.
 * Each view call goes through view?, so a reply that arrives with no view attached is dropped.
 */
package com.evvilor.starthubnation.ui.home.offerlisting

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.offers.OfferCategoryMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OfferListingPresenter : BasePresenterImpl<OfferListingContract.View>(), OfferListingContract.Presenter {
    /**
     * pageNo and categoryId go out under the same keys. The loader is raised only when
     * refreshingFlag is set.
     */
    override fun apiGetOfferCategory(refreshingFlag: Boolean, pageNo: String, categoryId: String) {
        val map = HashMap<String, String>()
        map["key"] = "YOUR_API_KEY"
        map["categoryId"] = categoryId
        map["pageNo"] = pageNo
        if (refreshingFlag) {
            view?.showLoader(true)
        }
        // The saved app token, or an empty string if none is stored, is sent alongside the query
        // map.
        RetrofitClient.api.apiOfferListing(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<OfferCategoryMain> {
            override fun onResponse(call: Call<OfferCategoryMain>?, response: Response<OfferCategoryMain>) {
                if (response.isSuccessful) {
                    // A successful reply with a null body or null data still reaches the view, as
                    // null.
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                // This runs after both branches, so an HTTP error also clears the loader. It also
                // runs when refreshingFlag was false and no loader was raised.
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<OfferCategoryMain>?, t: Throwable?) {
                // A transport failure with no reply hides the loader before reporting. That is the
                // opposite order to onResponse.
                view?.showLoader(false)
                view?.apiFaliure()
            }

        })
    }

}

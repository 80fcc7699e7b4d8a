/*
 * Drives the my-plans screen's three network requests (branch list, package renewal and the user's
 * packages), each queued asynchronously through RetrofitClient.api. Every request first shows the
 * view's loader. Its callback then passes the body's data to a success method, passes the raw
 * error body to apiError on a non-2xx reply, or calls apiFaliure on a transport failure, and hides
 * the loader. The view is reached through a nullable reference, so a result that arrives when no
 * view is attached is silently dropped.
 */
package com.evvilor.starthubnation.ui.home.myplans

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.branchlist.BranchList
import com.evvilor.starthubnation.model.displaypackages.PackagesMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyPlansPresenter : BasePresenterImpl<MyPlansContract.View>(), MyPlansContract.Presenter {
    override fun apiBranchList() {
        view?.showLoader(true)
        RetrofitClient.api.apiGetBranches("YOUR_API_KEY").enqueue(object : Callback<BranchList>{
            override fun onFailure(call: Call<BranchList>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<BranchList>?, response: Response<BranchList>) {
                // isSuccessful means an HTTP status from 200 to 299, and the body's data may still
                // be null, in which case null is passed on.
                if (response.isSuccessful){
                    view?.apiSuccessBranches(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                // The loader is hidden only after the view is notified, so the success or error
                // handler runs while the loader is still showing.
                view?.showLoader(false)
            }

        })
    }

    override fun apiRenewPackage(map: HashMap<String, String>) {
        view?.showLoader(true)
        // The stored app token from PrefsManager goes with the map as given, so the caller decides
        // which renewal fields are sent.
        RetrofitClient.api.apiRenewPackage(PrefsManager.get().getString(AppConstants.APP_TOKEN,""),map).enqueue(object : Callback<SignUp>{
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful){
                    view?.apiRenewSuccess(response.body()?.data)
                }else{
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

    override fun apiPackages(branchId:String) {
        view?.showLoader(true)
        val map=HashMap<String,String>()
        map.put("key","YOUR_API_KEY")
        // An empty branchId leaves the parameter out entirely, so "" sends only key, while "12"
        // sends key and branchId=12.
        if(branchId.isNotEmpty())
            map.put("branchId",branchId)
        RetrofitClient.api.apiGetMyPackages(PrefsManager.get().getString(AppConstants.APP_TOKEN,""),map).enqueue(object : Callback<PackagesMain>{
            override fun onFailure(call: Call<PackagesMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<PackagesMain>?, response: Response<PackagesMain>) {
                if (response.isSuccessful){
                    view?.apiSuccess(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

        })
    }

}

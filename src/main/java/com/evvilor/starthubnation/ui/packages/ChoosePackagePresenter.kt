/*
 * Runs the package screen's three network calls through RetrofitClient.api and reports each result
 * back to the attached view. Every call follows the same pattern: show the loader, enqueue the
 * request asynchronously, then hide the loader and send the result to apiFaliure, to the matching
 * success method, or to apiError. Every view call goes through view?, so a result that arrives
 * after the view is gone is dropped.
 */
package com.evvilor.starthubnation.ui.packages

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

class ChoosePackagePresenter : BasePresenterImpl<ChoosePackageContract.View>(),ChoosePackageContract.Presenter {

    override fun apiBranchList() {
        view?.showLoader(true)
        RetrofitClient.api.apiGetBranches("YOUR_APP_KEY").enqueue(object : Callback<BranchList>{
            override fun onFailure(call: Call<BranchList>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<BranchList>?, response: Response<BranchList>) {
                if(response.isSuccessful){
                    // A successful response with no body passes null data to the view.
                    view?.apiSuccessBranches(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                // The loader is hidden after the result is delivered, on both the success path and
                // the HTTP-error path.
                view?.showLoader(false)
            }
        })
    }

    override fun apiPackages(branchId: String) {
        view?.showLoader(true)

        val param = HashMap<String,String>()
        param["key"] = "YOUR_APP_KEY"
        // branchId is sent only when it is non-empty; otherwise packages are requested with no
        // branch filter.
        if(branchId.length>0) {
            param["branchId"] = branchId
        }
        RetrofitClient.api.apiGetPackages(param).enqueue(object : Callback<PackagesMain>{
            override fun onFailure(call: Call<PackagesMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<PackagesMain>?, response: Response<PackagesMain>) {
                if(response.isSuccessful){
                    view?.apiSuccess(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }
        })
    }

    override fun apiBookPackage(map: HashMap<String,String>) {
        view?.showLoader(true)

        // The booking call authenticates with the token saved under APP_TOKEN and sends map
        // unchanged as the request parameters.
        RetrofitClient.api.apiBookPackage(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),map).enqueue(object : Callback<SignUp>{
            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }

            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if(response.isSuccessful){
                    view?.apiBookSuccess(response.body()?.data)
                }else{
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }
        })
    }

}

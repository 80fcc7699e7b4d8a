/*
 * Turns the fragment's member requests into Retrofit calls and routes each response back to the
 * attached view. Every method sends the stored APP_TOKEN, or empty text if none is stored,
 * together with a parameter map. A successful response goes to the matching success method, any
 * other response to apiError, and a failed call to apiFaliure. Every call to view is null-safe, so
 * responses that arrive while no view is attached do nothing.
 */
package com.evvilor.starthubnation.ui.home.members.innermembers

import com.google.gson.Gson
import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.ArrayList
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberPresenter : BasePresenterImpl<MemberContract.View>(), MemberContract.Presenter {

    /**
     * The list load and the search use the same endpoint. They differ only in sending pageNo or
     * filter, and in which view method gets the result.
     */
    override fun apiGetMembers(showLoader: Boolean, pageNo: String, selectedList: ArrayList<BranchData>) {
        val param = HashMap<String, String>()
        param["key"] = "API_KEY_PLACEHOLDER"
        param["pageNo"] = pageNo
        if (selectedList.isNotEmpty()) {
            val ids = ArrayList<String>()
            for (i in selectedList.indices)
                // _id is asserted non-null, so a selected branch without an id throws before any
                // request is sent.
                ids.add(selectedList[i]._id!!)
            // All branch ids go as one JSON array string; for example, two branches give
            // ["a","b"].
            param["branchId"] = Gson().toJson(ids)
        }
        // The loader is shown only when showLoader is true, but it is hidden on every outcome.
        if (showLoader)
            view?.showLoader(true)
        RetrofitClient.api.apiGetMembers(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), param).enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful)
                    // The body's data, which may be null, is passed on unchanged; the fragment
                    // treats null as an empty page.
                    view?.apiSuccess(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<MembersMain>?, t: Throwable?) {
                // On failure the loader is hidden before apiFaliure runs, while in onResponse the
                // view handles the result first.
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiGetMembersFilter(filter: String) {
        val param = HashMap<String, String>()
        param["key"] = "API_KEY_PLACEHOLDER"
        param["filter"] = filter
        // Always shows the blocking loader and sends no pageNo, so the results arrive as one list
        // through apiSuccessFilter.
        view?.showLoader(true)
        RetrofitClient.api.apiGetMembers(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), param).enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful)
                    view?.apiSuccessFilter(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<MembersMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    /**
     * map is sent exactly as the caller built it. The reply's data goes to apiSuccessConnect,
     * which relies on the row position and status stored by the fragment.
     */
    override fun apiConnect(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiConnect(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful)
                    view?.apiSuccessConnect(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}

/*
 * Sends the add-members screen's requests to the backend and passes each outcome to the attached
 * view. Every method follows the same path. It shows the loader, builds a Retrofit call with the
 * stored app token and the caller's map, and enqueues it. On a successful response it forwards the
 * body's data, or nothing, to a method-specific view callback. Any other outcome goes to the
 * shared apiError or apiFaliure handlers. Every path through a callback hides the loader again, so
 * the loader shows and hides once per request.
 */
package com.evvilor.starthubnation.ui.home.members.addcommunity.addmembers

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.memebers.MembersMain
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMembersPresenter : BasePresenterImpl<AddMembersContract.View>(), AddMembersContract.Presenter {
    /**
     * Posts the map to the create-community endpoint and hands the data from the SignUp response
     * to apiSuccessCommunity.
     */
    override fun apiAddCommunity(map: HashMap<String, String>) {

        // The loader is shown before the request is built, and both callbacks below turn it off
        // again.
        view?.showLoader(true)

        // The token is read from preferences on every call, so a token saved between requests is
        // used by the next one.
        val call =
            RetrofitClient.api
                .apiCreateCommunity(

                    PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                    map
                )

        // enqueue returns at once, and the callbacks run later. By then the view may be gone, and
        // the view?. calls then do nothing.
        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                // isSuccessful covers only 2xx codes. Other codes reach apiError with the raw
                // error body, which is not parsed here.
                if (response.isSuccessful)
                    // A successful response can still have an empty body, so the view may receive
                    // null data.
                    view?.apiSuccessCommunity(response.body()?.data)
                else
                    view?.apiError(response.errorBody())

                // The result reaches the view before the loader is hidden. The failure path below
                // uses the opposite order.
                view?.showLoader(false)
            }

            // Runs when no HTTP response arrived, for example a network error. The Throwable is
            // not passed to the view.
            override fun onFailure(call: Call<SignUp>?, t: Throwable?) {

                view?.showLoader(false)

                view?.apiFaliure()
            }

        })
    }

    /**
     * Fetches the user's members with the given query map and passes the MembersMain data to
     * apiSuccessMember.
     */
    override fun apiGetMyMembers(map: HashMap<String, String>) {
        view?.showLoader(true)

        val call = RetrofitClient.api
            .apiGetMyMembers(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map
            )

        call.enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful)
                    view?.apiSuccessMember(response.body()?.data)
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
     * Invites members to a community through the join/leave endpoint and reports through the
     * community invite callback.
     */
    override fun apiLeaveCommunity(map: HashMap<String, String>) {
        view?.showLoader(true)

        val call = RetrofitClient.api
            .apiJoinLeave(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map
            )

        call.enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful)
                    // The response body is discarded, and only the fact of success is reported.
                    view?.apiSuccessInviteMembers()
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
     * Success reports through the join callback.
     */
    override fun apiInviteMembers(map: HashMap<String, String>) {
        view?.showLoader(true)

        val call = RetrofitClient.api
            .apiInviteMembers(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map
            )

        call.enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful)
                    // As in the method above, the MembersMain body is ignored on success.
                    view?.apiSuccessJoin()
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
     * Sends the map to the invite-user-to-package endpoint. The SignUp data goes to
     * apiAddTeamSuccess, not to a member callback.
     */
    override fun apiAddMember(map: HashMap<String, String>) {

        view?.showLoader(true)

        val call =
            RetrofitClient.api
                .apiInviteUserToPackage(

                    PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                    map
                )

        call.enqueue(object : Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {
                if (response.isSuccessful)
                    view?.apiAddTeamSuccess(response.body()?.data)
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

    /**
     * Posts admin assignments from the map. Success carries no data to the view.
     */
    override fun apiAddAdmins(map: HashMap<String, String>) {
        view?.showLoader(true)

        val call = RetrofitClient.api
            .apiAddAdmins(
                PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                map
            )

        call.enqueue(object : Callback<MembersMain> {
            override fun onResponse(call: Call<MembersMain>?, response: Response<MembersMain>) {
                if (response.isSuccessful)
                    // The view only learns that the call succeeded, so it must refresh any admin
                    // list itself.
                    view?.apiSuccessAdmins()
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
}

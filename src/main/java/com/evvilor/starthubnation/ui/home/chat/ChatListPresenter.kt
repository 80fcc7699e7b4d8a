/*
 * Loads the chat list through the Retrofit API and hands the outcome to the attached view. The
 * auth token comes from PrefsManager and defaults to an empty string. Every callback goes through
 * view?, so a response that arrives after detachView is dropped.
 */
package com.evvilor.starthubnation.ui.home.chat

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.chat.ChatSummary
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatListPresenter : BasePresenterImpl<ChatListContract.View>(), ChatListContract.Presenter {
    /**
     * showLoader only decides whether the loading dialog is shown; the request is the same either
     * way.
     */
    override fun apiChatList(showLoader:Boolean) {
        if(showLoader)view?.showLoader(true)
        RetrofitClient.api.apiGetChatListing(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),
                "Jordan1535477258802").enqueue(object : Callback<ChatSummary> {
            // A successful response passes its data, which may be null, to apiSuccess, and any
            // other status passes the error body on. Both paths then hide the loader, even when it
            // was never shown.
            override fun onResponse(call: Call<ChatSummary>?, response: Response<ChatSummary>) {
                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }

            override fun onFailure(call: Call<ChatSummary>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}

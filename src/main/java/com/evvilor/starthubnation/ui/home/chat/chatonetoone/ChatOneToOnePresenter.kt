/*
 * Sends the one-to-one chat requests through the shared Retrofit api and reports each outcome to
 * the attached view. Each method enqueues an asynchronous call. A 2xx response passes the body's
 * data, or a no-argument success signal, to the view. Any other response passes the raw error body
 * to apiError, and a transport failure calls apiFaliure. The loader is hidden on every path once a
 * callback fires. All view calls go through the nullable view, so a detached view simply drops the
 * result.
 */
package com.evvilor.starthubnation.ui.home.chat.chatonetoone

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.chat.ChatConversationMain
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class ChatOneToOnePresenter : BasePresenterImpl<ChatOneToOneContract.View>(), ChatOneToOneContract.Presenter {

    /**
     * Unlike the other two methods, this one never switches the loader on. Whether a spinner
     * appears before the list arrives is up to the caller, though completion still hides it.
     */
    override fun apiChatList(map: HashMap<String, String>) {
        // The token stored under AppConstants.APP_TOKEN is passed with the request. If no token
        // was saved, an empty string is sent instead.
        RetrofitClient.api.apiGetOneToOneChat(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : retrofit2.Callback<ChatConversationMain> {
            override fun onResponse(call: Call<ChatConversationMain>?, response: Response<ChatConversationMain>) {

                if (response.isSuccessful) {
                    // A 2xx response with no body passes null to apiSuccess instead of going to
                    // the error path.
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }
            override fun onFailure(call: Call<ChatConversationMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    override fun apiClearChat(map: HashMap<String, String>) {
        view?.showLoader(true)
        RetrofitClient.api.apiClearChat(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map).enqueue(object : retrofit2.Callback<UploadImage> {
            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {

                if (response.isSuccessful) {
                    view?.apiSuccessClearChat()
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }
            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    /**
     * Only the multipart map is sent here; no stored token is passed, unlike the chat-list and
     * clear-chat calls.
     */
    override fun apiUploadImage(map: HashMap<String, RequestBody>) {
        view?.showLoader(true)
        RetrofitClient.api.apiUploadImage(map).enqueue(object : retrofit2.Callback<UploadImage> {
            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {

                if (response.isSuccessful) {
                    view?.apiSuccessImage(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }
            override fun onFailure(call: Call<UploadImage>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }
}

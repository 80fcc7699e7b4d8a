/*
 * Fetches a question list, posts an answer and uploads an image for the manager chat, forwarding
 * each result to the attached view. Every request is enqueued asynchronously. A 2xx response hands
 * the body's data to the matching success callback, other responses go to apiError with the error
 * body, and network failures go to apiFaliure. The loader is hidden in every branch. None of these
 * calls passes a stored token as an argument.
 */
package com.evvilor.starthubnation.ui.home.chat.managerchat

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.questionlisting.Questions
import com.evvilor.starthubnation.model.uploadimage.UploadImage
import com.evvilor.starthubnation.network.RetrofitClient

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

class ManagerChatPresenter : BasePresenterImpl<ManagerChatContract.View>(), ManagerChatContract.Presenter {
    /**
     * Only hides the loader at the end; showing it before the call is left to the caller.
     */
    override fun apiAddAnswer(map: HashMap<String, String>) {
        RetrofitClient.api.apiAddAnswer(map).enqueue(object : retrofit2.Callback<SignUp> {
            override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {

                if (response.isSuccessful) {
                    view?.apiSuccessAdd(response.body()?.data)
                } else {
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

    override fun apiQuestionsList() {
        view?.showLoader(true)
        // The questions are requested with a fixed identifier string, not with any value from the
        // caller or from preferences.
        RetrofitClient.api.apiGetQuestions("Jordan1535477258802").enqueue(object : retrofit2.Callback<Questions> {
            override fun onResponse(call: Call<Questions>?, response: Response<Questions>) {

                if (response.isSuccessful) {
                    view?.apiSuccess(response.body()?.data)
                } else {
                    view?.apiError(response.errorBody())
                }
                view?.showLoader(false)
            }
            override fun onFailure(call: Call<Questions>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    /**
     * isAnswer is never sent to the server. The callback captures it and hands it back unchanged,
     * so the view can decide where the returned image URL belongs.
     */
    override fun apiUploadImage(map: HashMap<String, RequestBody>,isAnswer:Boolean) {
        view?.showLoader(true)
        RetrofitClient.api.apiUploadImage(map).enqueue(object : retrofit2.Callback<UploadImage> {
            override fun onResponse(call: Call<UploadImage>?, response: Response<UploadImage>) {

                if (response.isSuccessful) {
                    view?.apiSuccessImage(response.body()?.data,isAnswer)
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

/*
 * Sends the single-post screen's requests asynchronously through RetrofitClient, each with the
 * token saved under APP_TOKEN, or an empty string if none is saved. Every callback follows the
 * same routing. A 2xx response passes the body's data, possibly null, to the matching success
 * callback. Any other status passes the error body to apiError. A transport failure calls
 * apiFaliure. All view calls use view?, so results that arrive after the view is detached are
 * dropped.
 */
package com.evvilor.starthubnation.ui.home.notification.singlepost

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.model.comment.CommentMain
import com.evvilor.starthubnation.model.comment.PostComment
import com.evvilor.starthubnation.model.singlepost.SinglePostData
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SinglePostPresenter : BasePresenterImpl<SinglePostContract.View>(), SinglePostContract.Presenter {

    override fun apiGetComments(map: HashMap<String, String>) {

        // The caller's map is sent unchanged as the request parameters.
        RetrofitClient.api.apiGetCommentListing(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<CommentMain> {
                override fun onFailure(call: Call<CommentMain>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(
                    call: Call<CommentMain>?,
                    response: Response<CommentMain>
                ) {
                    // isSuccessful covers only 2xx codes. A 2xx response with an empty body still
                    // reaches apiSuccess, with null.
                    if (response.isSuccessful) {
                        view?.apiSuccess(response.body()?.data)
                    } else
                        view?.apiError(response.errorBody())
                    // This request hides the loader on both outcomes but never shows it, so
                    // showing it is left to the caller.
                    view?.showLoader(false)
                }
            })
    }

    /**
     * Follows the same flow as apiGetComments. The SignUp body's data goes to apiSuccessLike.
     */
    override fun apiLikeDislike(
        map: HashMap<String, String>
    ) {

        RetrofitClient.api.apiLikeDislike(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<SignUp> {
                override fun onFailure(call: Call<SignUp>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(
                    call: Call<SignUp>?,
                    response: Response<SignUp>
                ) {
                    if (response.isSuccessful) {
                        view?.apiSuccessLike(response.body()?.data)
                    } else
                        view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }


            })
    }


    /**
     * This call never shows or hides the loader.
     */
    override fun apiPostComment(newsId: String, text: String) {
        // Unlike the two map-taking calls, this method builds its parameters from its own
        // arguments.
        val map = hashMapOf<String, String>()
        map["key"] = "YOUR_API_KEY"
        map["text"] = text
        map["newsId"] = newsId

        RetrofitClient.api.apiPostComment(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<PostComment> {
                override fun onFailure(call: Call<PostComment>?, t: Throwable?) {
                    view?.apiFaliure()
                }

                override fun onResponse(
                    call: Call<PostComment>?,
                    response: Response<PostComment>
                ) {
                    if (response.isSuccessful) {
                        view?.apiSuccessPostComment(response.body()?.data)
                    } else
                        view?.apiError(response.errorBody())
                }

            })

    }


    /**
     * This is the only request here that turns the loader on itself, before sending. Each callback
     * turns it off again.
     */
    override fun apiGetSinglePost(postId: String) {
        val map = hashMapOf<String, String>()
        map["key"] = "YOUR_API_KEY"
        map["newsId"] = postId
        view?.showLoader(true)
        RetrofitClient.api.apiGetSinglePost(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), map)
            .enqueue(object : Callback<SinglePostData> {
                override fun onFailure(call: Call<SinglePostData>?, t: Throwable?) {
                    view?.showLoader(false)
                    view?.apiFaliure()
                }

                override fun onResponse(
                    call: Call<SinglePostData>?,
                    response: Response<SinglePostData>
                ) {
                    if (response.isSuccessful) {
                        // The view's apiSuccess overload is chosen by the static type of this
                        // data.
                        view?.apiSuccess(response.body()?.data)
                    } else
                        view?.apiError(response.errorBody())
                    view?.showLoader(false)
                }
            })
    }

}

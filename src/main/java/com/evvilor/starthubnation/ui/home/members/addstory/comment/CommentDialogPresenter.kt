/*
 * Sends the comment requests for the dialog and routes each result back to the attached view. Both
 * calls pass the saved app token (empty if none) with a parameter map and run asynchronously
 * through Retrofit's enqueue. A successful response hands its data to apiSuccess or
 * apiSuccessPostComment, any other response passes its error body to apiError, and a transport
 * failure calls apiFaliure. Every callback goes through view?, so it is skipped while view is
 * null.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.comment

import com.evvilor.starthubnation.base.BasePresenterImpl
import com.evvilor.starthubnation.model.comment.CommentMain
import com.evvilor.starthubnation.model.comment.PostComment
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentDialogPresenter : BasePresenterImpl<CommentDialogContract.View>(), CommentDialogContract.Presenter
{
    override fun apiGetComments(map: HashMap<String, String>) {
        // The loader appears only when the map's pageNo is "1", yet showLoader(false) still runs
        // on every response and failure.
        if (map["pageNo"] == "1")
            view?.showLoader(true)
        RetrofitClient.api.apiGetCommentListing(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),map)
                .enqueue(object : Callback<CommentMain> {
            override fun onResponse(call: Call<CommentMain>?, response: Response<CommentMain>) {

                if (response.isSuccessful)
                    view?.apiSuccess(response.body()?.data)
                else
                    view?.apiError(response.errorBody())

                view?.showLoader(false)
            }

            override fun onFailure(call: Call<CommentMain>?, t: Throwable?) {
                view?.showLoader(false)
                view?.apiFaliure()
            }
        })
    }

    // Posting shows no loader; the text arrives already trimmed, and the created comment returns
    // through apiSuccessPostComment.
    override fun apiPostComment(newsId: String, comment: String) {
        val map = HashMap<String, String>()
        map.put("key","YOUR_API_KEY")
        map["text"] = comment
        map["newsId"] = newsId

        RetrofitClient.api.apiPostComment(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""),map)
                .enqueue(object : Callback<PostComment> {
            override fun onResponse(call: Call<PostComment>?, response: Response<PostComment>) {

                if (response.isSuccessful)
                    view?.apiSuccessPostComment(response.body()?.data)
                else
                    view?.apiError(response.errorBody())
            }

            override fun onFailure(call: Call<PostComment>?, t: Throwable?) {
                view?.apiFaliure()
            }
        })
    }
}

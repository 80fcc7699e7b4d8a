/*
 * Declares the comment dialog's presenter and view: the presenter fetches comments by query map or
 * posts one for a news id, and the view gets the list or new item.
 */
package com.evvilor.starthubnation.ui.home.members.addstory.comment

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.comment.DataItem

import java.util.HashMap

interface CommentDialogContract {

    interface Presenter {
        fun apiGetComments(map: HashMap<String, String>)
        fun apiPostComment(newsId: String, comment: String)
    }

    interface View : BaseView {
        fun apiSuccess(data: List<DataItem>?)
        fun apiSuccessPostComment(data: DataItem?)
    }

}

/*
 * Defines the callbacks of the manager-chat screen and the three requests that drive them: loading
 * questions, adding an answer and uploading an image.
 */
package com.evvilor.starthubnation.ui.home.chat.managerchat

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.questionlisting.QuestionsData

import java.util.HashMap

import okhttp3.RequestBody

interface ManagerChatContract {
    interface View: BaseView {

        fun apiSuccess(data: List<QuestionsData>?)
        fun apiSuccessAdd(data: SignUpData?)
        /**
         * isAnswer is the same flag given to apiUploadImage, returned so the view knows which
         * upload finished.
         */
        fun apiSuccessImage(data: ImageUrl?,isAnswer:Boolean )
    }

    interface Presenter  {

        fun apiQuestionsList()
        fun apiAddAnswer(map:HashMap<String,String>)
        fun apiUploadImage(map: HashMap<String, RequestBody>, isAnswer: Boolean )
    }
}

/*
 * Pairs a presenter, which takes request maps to fetch a chat list, upload an image as RequestBody
 * parts and clear a chat, with a view that receives one success callback for each request.
 */
package com.evvilor.starthubnation.ui.home.chat.chatonetoone

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.chat.ChatConversationDatum

import java.util.HashMap

import okhttp3.RequestBody

class ChatOneToOneContract {


    interface Presenter {


        fun apiChatList(map: HashMap<String, String>)
        fun apiUploadImage(map: HashMap<String, RequestBody>)
        fun apiClearChat(map: HashMap<String, String>)

    }


    interface View : BaseView {
        fun apiSuccess(data: List<ChatConversationDatum>?)
        fun apiSuccessImage(data: ImageUrl?)
        fun apiSuccessClearChat()
    }

}

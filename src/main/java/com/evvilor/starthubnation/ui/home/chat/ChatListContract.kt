/*
 * Pairs a chat-list view that receives the fetched conversations with a presenter that loads them,
 * optionally showing a loader.
 */
package com.evvilor.starthubnation.ui.home.chat

import com.evvilor.starthubnation.base.BaseView
import com.evvilor.starthubnation.model.chat.ChatDatum

interface ChatListContract {
    interface View : BaseView {
        fun apiSuccess(data: List<ChatDatum>?)
    }

    interface Presenter {
        fun apiChatList(showLoader: Boolean)
    }
}

/*
 * Binds each conversation row and applies live chat events to the shared list by position.
 * onNewMessage updates a row and moves it to the top, while the typing and seen methods change one
 * row in place. Each event first changes the ChatDatum, then notifies the matching position so
 * bind redraws from the updated fields. Tapping a row opens the one-to-one chat with the partner's
 * details as extras.
 */
package com.evvilor.starthubnation.ui.home.chat

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.chat.ChatDatum
import com.evvilor.starthubnation.ui.home.chat.chatonetoone.ChatOneToOneActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.getFormatFromDate
import com.evvilor.starthubnation.utils.getPlaceHolder
import com.evvilor.starthubnation.utils.parseDate

import kotlinx.android.synthetic.main.item_chat_list.view.*

/**
 * One row per conversation: the partner (senderId), the last message, its time and the unread
 * count. The list is the fragment's own, so positions found there are positions here.
 */
class ChatListAdapter(val context: Context?, val chatList: ArrayList<ChatDatum>, val myId: String?) :
        RecyclerView.Adapter<ChatListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list, parent, false))
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(chatList[position])
    }

    /**
     * A message from the partner of row pos: it becomes the last message, counts as unread, ends
     * the typing state and moves the conversation to the top.
     */
    fun onNewMessage(pos: Int, msg: String?, sentAt: String?) {
        val item = chatList[pos]
        item.message = msg
        item.sentAt = sentAt
        // Clearing messageType keeps bind from showing the photo label for the new text.
        item.messageType = null
        item.isTyping = false
        item.isRead = false
        // A null unReadCount counts as 0, so the first new message makes it 1.
        item.unReadCount = (item.unReadCount ?: 0) + 1
        // The item is moved in the list before notifying so data and adapter positions stay in
        // step. For pos 3 the item lands at 0 and rows 0 to 2 shift to 1 to 3.
        // notifyItemChanged(0) then rebinds the moved row with its new message.
        chatList.removeAt(pos)
        chatList.add(0, item)
        notifyItemMoved(pos, 0)
        notifyItemChanged(0)
    }

    fun isTyping(pos: Int) {
        chatList[pos].isTyping = true
        notifyItemChanged(pos)
    }

    fun stoppedTyping(pos: Int) {
        chatList[pos].isTyping = false
        notifyItemChanged(pos)
    }

    fun allMessagesSeen(pos: Int) {
        chatList[pos].isRead = true
        chatList[pos].unReadCount = 0
        notifyItemChanged(pos)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                val item = chatList[adapterPosition]
                // Nothing starts when context is null. The slide transition is applied only when
                // context is an AppCompatActivity.
                context?.startActivity(Intent(context, ChatOneToOneActivity::class.java)
                        .putExtra("userId", item.senderId?._id)
                        .putExtra("userName", item.senderId?.userName)
                        .putExtra("userImage", item.senderId?.imageUrl?.thumbnail)
                        .putExtra("lastSeen", item.senderId?.lastSeen)
                        .putExtra("onlineStatus", item.senderId?.isOnline == true)
                        .putExtra("blockStatus", item.blockByYou == true))
                (context as? AppCompatActivity)?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }

        fun bind(chatDatum: ChatDatum) {
            val name = chatDatum.senderId?.userName ?: ""
            Glide.with(itemView.context).load(chatDatum.senderId?.imageUrl?.thumbnail)
                    .apply(RequestOptions.circleCropTransform().placeholder(getPlaceHolder(name.take(1).toUpperCase())))
                    .into(itemView.ivImage)
            itemView.tvName.text = name
            // Typing takes priority over a photo (messageType 2), which takes priority over the
            // message text.
            itemView.tvMessage.text = when {
                chatDatum.isTyping -> itemView.context.getString(R.string.str_typing)
                chatDatum.messageType == 2 -> itemView.context.getString(R.string.text_photo)
                else -> chatDatum.message
            }
            // sentAt is read as UTC in the backend format and printed as a 12-hour time in the
            // device's zone, because getFormatFromDate sets no zone.
            itemView.tvTime.text = if (chatDatum.sentAt.isNullOrEmpty()) ""
            else getFormatFromDate(parseDate(chatDatum.sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "hh:mm a")
            val unread = chatDatum.unReadCount ?: 0
            // Both branches set visibility because holders are recycled. A null or zero count
            // hides the badge.
            if (unread > 0) {
                itemView.tvCount.visibility = View.VISIBLE
                itemView.tvCount.text = unread.toString()
            } else {
                itemView.tvCount.visibility = View.GONE
            }
        }
    }
}

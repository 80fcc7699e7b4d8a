/*
 * Shows chat messages in a RecyclerView, choosing a self or other layout for each row from whether
 * the message is the user's own. Each row shows the message as HTML text with clickable links, or
 * loads the URL held in the message into an image view with Glide, depending on answerType and
 * messageType. When type is "1", a date header is shown on rows that start a new day, found by
 * comparing each row's day with the previous row's. Tapping an image either hands the row position
 * to ManagerChatActivity.callMethod or opens BaseActivity as an image viewer. addMessage appends a
 * message and rebinds the whole list.
 */
package com.evvilor.starthubnation.ui.home.chat.chatonetoone

import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.chat.ChatConversationDatum
import com.evvilor.starthubnation.ui.home.chat.managerchat.ManagerChatActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.getFormatFromDate
import com.evvilor.starthubnation.utils.parseDate

import kotlinx.android.synthetic.main.message_inner_text_self.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ChatAdapter(val context: Context?, val chatList: ArrayList<ChatConversationDatum>, val type: String) :
        RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    /**
     * Today's day as "dd MMM yyyy" in the US locale, set once when the adapter is built; setDate
     * compares each message's day with it to decide whether to print "Today".
     */
    var date = ""

    init {
        val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
        date = simpleDateFormat.format(Date())
    }

    companion object {
        /**
         * View-type codes: getItemViewType returns one of them and onCreateViewHolder maps it back
         * to a layout.
         */
        var SELF_TEXT = 0
        var OTHER_TEXT = 1
    }

    /**
     * Any view type other than OTHER_TEXT falls back to the self layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return when {
            viewType == SELF_TEXT -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_inner_text_self, parent, false))
            viewType == OTHER_TEXT -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_inner_text_other, parent, false))
            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.message_inner_text_self, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {

        // A null isOwnMessage fails the `== true` test, so such a message gets the other layout.
        return if (chatList[position].isOwnMessage == true) SELF_TEXT else OTHER_TEXT

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(chatList[position])
    }

    /**
     * chatItem must not be null, because the `!!` throws on null; notifyDataSetChanged rebinds
     * every row, not just the new one.
     */
    fun addMessage(chatItem: ChatConversationDatum?) {
        chatList.add(chatItem!!)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return chatList.size
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Holders are recycled, so the text view is first reset to visible with the HTML message,
         * and the branches below then override it.
         */
        fun bind(chatConversationDatum: ChatConversationDatum) {

            itemView.tvMessage.visibility = View.VISIBLE
            itemView.tvMessage.movementMethod = LinkMovementMethod.getInstance()
            itemView.tvMessage.text = Html.fromHtml(chatConversationDatum.message)

            if (chatConversationDatum.isOwnMessage!!) {
                // For TEXT answers the HTML text set above stays and the image is hidden; IMAGE
                // and SIGN answers replace it with a fixed prompt and show the image.
                if (chatConversationDatum.answerType.equals("TEXT")) {
                    itemView.ivImage.visibility = View.GONE
                } else if (chatConversationDatum.answerType.equals("IMAGE")) {
                    itemView.tvMessage.visibility = View.VISIBLE
                    itemView.tvMessage.text = "Please upload the photo"
                    itemView.ivImage.visibility = View.VISIBLE
                    // Glide is only called when the message is not blank after trimming.
                    if (chatConversationDatum.message!!.trim().isNotEmpty()) {
                        Glide.with(itemView.context).load(chatConversationDatum.message).into(itemView.ivImage)
                    }
                } else if (chatConversationDatum.answerType.equals("SIGN")) {
                    itemView.tvMessage.visibility = View.VISIBLE
                    itemView.tvMessage.text = "Please sign the contract"
                    itemView.ivImage.visibility = View.VISIBLE
                    if (chatConversationDatum.message!!.trim().isNotEmpty()) {
                        Glide.with(itemView.context).load(chatConversationDatum.message).into(itemView.ivImage)
                    }
                } else {
                    // messageType 2 is an image message, anything else is shown as text
                    if (chatConversationDatum.messageType == null || chatConversationDatum.messageType != 2) {
                        itemView.ivImage.visibility = View.GONE
                        itemView.tvMessage.visibility = View.VISIBLE
                        itemView.tvMessage.movementMethod = LinkMovementMethod.getInstance()
                        itemView.tvMessage.text = Html.fromHtml(chatConversationDatum.message)
                    } else {
                        itemView.ivImage.visibility = View.VISIBLE
                        itemView.tvMessage.visibility = View.GONE
                        if (chatConversationDatum.message!!.trim().isNotEmpty()) {
                            Glide.with(itemView.context).load(chatConversationDatum.message).into(itemView.ivImage)
                        }
                    }
                }
            } else if (chatConversationDatum.messageType != null) {
                // For incoming messages, messageType 1 is text, anything else is shown as an image
                if (chatConversationDatum.messageType == null || chatConversationDatum.messageType != 1) {
                    itemView.ivImage.visibility = View.VISIBLE
                    itemView.tvMessage.visibility = View.GONE
                    if (chatConversationDatum.message!!.trim().isNotEmpty()) {
                        Glide.with(itemView.context).load(chatConversationDatum.message).into(itemView.ivImage)
                    }
                } else {
                    itemView.ivImage.visibility = View.GONE
                    itemView.tvMessage.visibility = View.VISIBLE
                    itemView.tvMessage.movementMethod = LinkMovementMethod.getInstance()
                    itemView.tvMessage.text = Html.fromHtml(chatConversationDatum.message)
                }
            } else {
                itemView.ivImage.visibility = View.GONE
            }
            // Only type "1" touches tvDate; for other types the date header keeps its visibility
            // from the inflated layout.
            if (type.equals("1")) {
                // sentAt must be non-null; it is parsed with the backend format and then shown
                // with the 12-hour pattern "hh:mm a".
                itemView.tvTime.text = getFormatFromDate(parseDate(chatConversationDatum.sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "hh:mm a")
                setDate(adapterPosition, itemView.tvDate)
            } else {
                itemView.tvTime.text = getFormatFromDate(parseDate(chatConversationDatum.sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "hh:mm a")
            }


        }

        /**
         * The listener is attached once per holder and reads adapterPosition when the tap happens,
         * so it acts on whichever message the recycled row shows at that moment.
         */
        init {
            itemView!!.ivImage.setOnClickListener {
                try {
                    // Non-image messages are handed to the manager chat screen, images open in the viewer
                    if (chatList[adapterPosition].messageType == null || chatList[adapterPosition].messageType != 2) {
                        if (chatList[adapterPosition].answerType.equals("SIGN")) {
                            // The code passed is 1 for a SIGN answer and 2 for any other non-image
                            // message, together with the row position.
                            ManagerChatActivity.callMethod.callMethod(1, adapterPosition)
                        } else {
                            ManagerChatActivity.callMethod.callMethod(2, adapterPosition)
                        }
                    } else {
                        // The viewer is started with "check" set to "imageViewer" and "imageUrl"
                        // set to the message.
                        context?.startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "imageViewer").putExtra("imageUrl", chatList[adapterPosition].message))
                        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    }
                } catch (ex: Exception) {
                    // Any exception in the tap handler is printed and swallowed. This includes a
                    // ClassCastException when context is not an AppCompatActivity and a bad index
                    // from adapterPosition.
                    ex.printStackTrace()
                }

            }

        }
    }

    // Shows the date header only on the first message of each day, with "Today" for the current day
    private fun setDate(position: Int, view: TextView) {
        // The first row has no earlier row to compare with, so it always shows the header.
        if (position == 0) {
            view.visibility = View.VISIBLE
            if (date == getFormatFromDate(parseDate(chatList[position].sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "dd MMM yyyy")) {
                view.text = "Today"
            } else {
                view.text = getFormatFromDate(parseDate(chatList[position].sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "dd MMM yyyy")
            }
        } else {
            // Days are compared as formatted strings. For example, messages at 09:00 and 21:00 on
            // the same day give equal strings, so the second row hides its header.
            if (getFormatFromDate(parseDate(chatList[position].sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "dd MMM yyyy") != getFormatFromDate(parseDate(chatList[position - 1].sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "dd MMM yyyy")) {
                view.visibility = View.VISIBLE
                if (date == getFormatFromDate(parseDate(chatList[position].sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "dd MMM yyyy")) {
                    view.text = "Today"
                } else
                    view.text = getFormatFromDate(parseDate(chatList[position].sentAt!!, AppConstants.DATE_FORMAT_BACKEND), "dd MMM yyyy")


            } else
                view.visibility = View.GONE
        }
    }

}

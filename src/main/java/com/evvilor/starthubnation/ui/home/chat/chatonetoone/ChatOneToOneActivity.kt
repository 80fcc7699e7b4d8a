/*
 * Runs a one-to-one chat screen: it loads message history in pages through the presenter, shows
 * live messages, typing and presence from a socket, and sends text or uploaded images. onCreate
 * calls init, which attaches the presenter and opens the socket, then the toolbar, the recycler,
 * the click handlers and finally the first fetch. chatList is the same list the ChatAdapter was
 * built with, so apiSuccess and the clear action change it directly and notify, while live and
 * sent messages go through adapter.addMessage. msgId works as a paging cursor, and action records
 * which menu request is pending so that the single success callback can tell block, unblock and
 * clear apart.
 */
package com.evvilor.starthubnation.ui.home.chat.chatonetoone

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.chat.ChatConversationDatum
import com.evvilor.starthubnation.model.chat.SenderId
import com.evvilor.starthubnation.socket.UserChatSocket
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getFormatFromDateUTC
import com.evvilor.starthubnation.utils.getPlaceHolder
import com.evvilor.starthubnation.utils.getTimeAgo
import com.evvilor.starthubnation.utils.hideKeyboard
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview

import java.io.File
import java.text.MessageFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_chat_one_two_one.*

import okhttp3.RequestBody
import okhttp3.ResponseBody

class ChatOneToOneActivity : AppCompatActivity(), ChatOneToOneContract.View,
    ImagePicker.ImagePickerListener,
    GetSampledImage.OnImageSampledListener {


    /**
     * Created in init with a listener that passes every fetched preview to setData.
     */
    private lateinit var richPreview: RichPreview
    /**
     * Read from preferences once in init; its _id is this user's id for sending and typing events,
     * and a null object makes those ids null.
     */
    private var userData: SignUpData? = null
    /**
     * Set from the "userId" extra, which init requires with !!; every socket callback compares its
     * ids against this value.
     */
    private var otherUserId: String = ""
    private var loadingBox: LoadingDialog? = null
    /**
     * Starts from the "blockStatus" extra and flips only in apiSuccessClearChat; it sets the
     * Block/Unblock menu title and whether tvStatus is shown.
     */
    private var blockStatus: Boolean = false
    /**
     * Empty means the next fetch gets the newest page, which is appended. Once pull-to-refresh
     * sets it to the oldest loaded id, it stays set, and every later response is prepended as
     * older history.
     */
    private var msgId: String = ""
    private val presenter = ChatOneToOnePresenter()
    /**
     * This list instance is passed to ChatAdapter, so changes here appear after a notify call.
     */
    private val chatList = ArrayList<ChatConversationDatum>()
    private var adapter: ChatAdapter? = null
    private lateinit var socket: UserChatSocket
    /**
     * Makes typingStarted go out once per burst of edits; the delayed checker resets it.
     */
    private var isTyping: Boolean = false
    /**
     * 0 until a menu item is chosen; then 1 block, 2 unblock or 3 clear, matching the "action"
     * parameter sent.
     */
    private var action = 0
    /**
     * init replaces this object on each picked image before sampling.
     */
    private lateinit var getSampledImage: GetSampledImage
    private lateinit var imagePicker: ImagePicker

    /**
     * These are static fields. messageNotification is true from init until onDestroy, and userId
     * holds the partner of the most recently opened chat, so a second instance overwrites both.
     */
    companion object {
        var messageNotification: Boolean = false
        var userId: String = ""
    }

    /**
     * setRecyclerView runs before hitApi so that rvChat has an adapter when apiSuccess notifies
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_one_two_one)
        init()
        setToolbar()
        setRecyclerView()
        setClickEvents()
        hitApi()
    }

    /**
     * The title is hidden because tvUserName shows the name; back navigation goes through
     * onBackPressed so the refresh broadcast is still sent.
     */
    private fun setToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }

    private fun init() {
ivAttachement.visibility=View.VISIBLE
        messageNotification = true
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        // Throws if the launching intent has no "userId" extra.
        otherUserId = intent?.getStringExtra("userId")!!
        blockStatus = intent?.getBooleanExtra("blockStatus", false)!!
        ChatOneToOneActivity.userId = otherUserId
        tvUserName.text = intent?.getStringExtra("userName")
        if (intent?.getBooleanExtra("onlineStatus", false) == true) {
            tvStatus.text = getString(R.string.is_online)
        } else {
            // When the partner is offline, the "lastSeen" extra is required, and !! throws without
            // it; the text reads as the last-seen label followed by the relative time.
            tvStatus.text = MessageFormat.format(
                "{0} {1}",
                getString(R.string.last_seen),
                getTimeAgo(intent?.getStringExtra("lastSeen")!!)
            )
        }
        // A blocked chat hides presence from the start, the same as after a successful block.
        if (blockStatus) {
            tvStatus.visibility = View.GONE
        }
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)

        setSocket()
        Glide.with(this)
            .load(intent?.getStringExtra("userImage"))
            .apply(
                RequestOptions.circleCropTransform()
                    .placeholder(getPlaceHolder(intent?.getStringExtra("userName")?.toUpperCase()?.substring(0, 1)!!))
            )
            .into(ivImage)

        setEditTextStartStopListener()
        val response = object : ResponseListener {
            override fun onData(metaData: MetaData?) {

                setData(metaData)

            }

            // Preview errors are ignored, so whatever preview is already shown stays visible.
            override fun onError(e: Exception?) {}
        }
        richPreview = RichPreview(response)

        // Shows a link preview for the first "https" link typed into the message
        etMsg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    if (etMsg.text.toString().length>0)

                        if ( etMsg.text.contains("https")) {


                            if (etMsg.text.toString().trim().split("https")[0].contains("https")) {


                            } else if (etMsg.text.toString().trim().split("https")[1].trim().split(" ").size>1) {


                                richPreview.getPreview("https" + etMsg.text.toString().trim().split("https")[1].trim().split(" ")[0])


                            } else if (etMsg.text.toString().trim().split("https")[1].trim().length>0) {


                                richPreview.getPreview("https" + etMsg.text.toString().trim().split("https")[1])


                            }
                        }
                        else {

                            // Hides the card when the text has no "https" at all.
                            rlHint.visibility=View.GONE

                        }

                    else {


                        // An empty box, for example after etMsg.text.clear() on send, also hides
                        // the card.
                        rlHint.visibility=View.GONE
                    }



                }
                catch (e:Exception)
                {e.printStackTrace()
                }


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Closing only hides the card; the next edit that still contains a link can fetch and show
        // it again.
        cross.setOnClickListener {

            rlHint.visibility=View.GONE


        }
    }

    /**
     * The card stays visible only when the description is non-blank; title-only results are
     * hidden. A null description makes !! throw, and the catch then hides the card.
     */
    private fun setData(metaData: MetaData?) {

        try {
            if (metaData!=null) {
                rlHint.visibility=View.VISIBLE
                // A blank image URL hides the image view instead of leaving an older picture in
                // it.
                if(metaData.imageurl.isNullOrBlank())

                    image.visibility=View.GONE
                else
                {
                    Glide.with(this)
                        .load(metaData.imageurl)
                        .into(image)
                    image.visibility = View.VISIBLE
                }

                desp.text = metaData.description
                titel.text = metaData.title


                if (metaData.description!!.trim().length>0)   rlHint.visibility=View.VISIBLE

                else
                    rlHint.visibility=View.GONE
            } else {

                rlHint.visibility=View.GONE
            }

        }
        catch (e:Exception)
        {
            rlHint.visibility=View.GONE
            e.printStackTrace()
        }

    }


    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Both failure paths stop the pull-to-refresh spinner so that it does not keep spinning.
     */
    override fun apiFaliure() {
        toolbar?.showSomeWWerror()
        swipe.isRefreshing = false

    }

    override fun apiError(errorBody: ResponseBody?) {
        displayApiError(errorBody, view)
        swipe.isRefreshing = false
    }

    /**
     * For an older page, for example 30 items when 30 are already loaded, the items go into
     * positions 0 to 29 with a range insert and the view does not jump. For the first page, the
     * items are appended and the list scrolls to the last item. A null data list makes !! throw.
     */
    override fun apiSuccess(data: List<ChatConversationDatum>?) {
        swipe.isRefreshing = false
        if (msgId.length > 0) {
            chatList.addAll(0, data!!)
            rvChat.adapter.notifyItemRangeInserted(0, data.size)
        } else {
            chatList.addAll(data!!)
            rvChat.adapter.notifyDataSetChanged()
            rvChat.scrollToPosition(chatList.size - 1)
        }
    }

    /**
     * The request carries the partner id, a page size of 30 and the key; messageId is added only
     * when a paging cursor exists. When offline, only a snackbar is shown and no request is made.
     */
    private fun hitApi() {
        if (isNetworkActive()) {
            val hashMap = HashMap<String, String>()
            hashMap["userId"] = otherUserId
            hashMap["limit"] = "30"
            hashMap["key"] = "API_KEY_PLACEHOLDER"
            if (msgId.length > 0)
                hashMap["messageId"] = msgId
            presenter.apiChatList(hashMap)
        } else {
            view?.showSnack(R.string.network_error)
        }
    }

    /**
     * Typing detection: beforeTextChanged sends typingStarted once, onTextChanged cancels the
     * pending checker, and afterTextChanged records the time and reposts the checker 1000 ms
     * later. Because the checker runs at least 1000 ms after the last edit, its check against
     * lastEdit + 500 always passes, so typingStopped goes out after one second with no edits.
     * Clearing the box on send counts as an edit too.
     */
    private fun setEditTextStartStopListener() {
        var lastEdit = 0.0
        val handler = Handler()
        val inputFinishChecker = Runnable {
            if (System.currentTimeMillis() > lastEdit + 1000 - 500) {
                Log.e(ChatOneToOneActivity::class.java.simpleName, "stopped")
                socket.typingStopped(userData?._id, otherUserId)
                isTyping = false
            }
        }
        etMsg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                lastEdit = System.currentTimeMillis().toDouble()
                handler.postDelayed(inputFinishChecker, 1000)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!isTyping) {
                    Log.e(ChatOneToOneActivity::class.java.simpleName, "started")
                    socket.typingStarted(userData?._id, otherUserId)
                    isTyping = true
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                handler.removeCallbacks(inputFinishChecker)
                Log.e(ChatOneToOneActivity::class.java.simpleName, "typing...")
            }
        })
    }

    /**
     * The socket uses the USER_ID preference as its identity. Each callback below acts only on
     * events about otherUserId, so events from other conversations leave this screen unchanged.
     */
    private fun setSocket() {

        socket = UserChatSocket(
            this,
            PrefsManager.get().getString(AppConstants.USER_ID, ""),
            object : UserChatSocket.SocketChatCallback {

                override fun onBadgeReceived() {
                }

                override fun onMessageReceived(
                    senderId: String?,
                    receiverId: String?,
                    msg: String?,
                    msgSentAt: String?,
                    messageType: Int
                ) {
                    // Only messages whose sender is the open partner are added, and receiverId is
                    // not checked. The scroll targets the last index of chatList, the list the
                    // adapter was created with.
                    senderId?.let {
                        if (senderId == otherUserId) {
                            adapter?.addMessage(
                                ChatConversationDatum(
                                    senderId = SenderId(senderId),
                                    receiverId = SenderId(receiverId),
                                    message = msg,
                                    sentAt = msgSentAt,
                                    messageType = messageType,
                                    isOwnMessage = false
                                )
                            )
                            rvChat.scrollToPosition(chatList.size - 1)
                        }
                    }
                }

                override fun onMessageSentSuccessfully(timestamp: String) {
                }

                // Uses the same online or last-seen text format as init, but only for presence
                // events about this partner.
                override fun otherUserOnline(isOnline: Boolean, userId: String, lastSeen: String) {
                    if (otherUserId == userId) {
                        if (isOnline) {
                            tvStatus.text = getString(R.string.is_online)
                        } else {
                            tvStatus.text = MessageFormat.format(
                                "{0} {1}",
                                getString(R.string.last_seen),
                                getTimeAgo(lastSeen)
                            )
                        }
                    }
                }

                // The typing label appears only when the partner is typing to this user.
                override fun isUserTyping(senderId: String, receiverId: String) {
                    if (otherUserId == senderId) {
                        if (userData?._id == receiverId) {
                            tvStatus.text = getString(R.string.str_typing)
                        }
                    }
                }

                // When typing stops, the status returns to the online text, whatever it showed
                // before.
                override fun stoppedTyping(senderId: String, receiverId: String) {
                    if (otherUserId == senderId) {
                        if (userData?._id == receiverId) {
                            tvStatus.text = getString(R.string.is_online)
                        }
                    }
                }

                override fun allMessagesSeen(senderId: String, receiverId: String) {
                }
            }
        )

        // Called after the callbacks are set up; onDestroy calls socketOff to end it.
        socket.socketOn()
    }

    /**
     * This is the single success callback for block, unblock and clear, told apart by the action
     * set in onOptionsItemSelected. invalidateOptionsMenu then runs onCreateOptionsMenu again so
     * the Block/Unblock title follows blockStatus.
     */
    override fun apiSuccessClearChat() {
        when (action) {
            1 -> {
                blockStatus = true
                rvChat.showSnack(getString(R.string.msg_blocked))
                tvStatus.visibility = View.GONE
            }
            2 -> {
                blockStatus = false
                rvChat.showSnack(getString(R.string.msg_unblocked))
                tvStatus.visibility = View.VISIBLE
            }
            3 -> {
                // Only the local list is emptied; msgId keeps its value.
                chatList.clear()
                rvChat.adapter.notifyDataSetChanged()
                rvChat.showSnack(getString(R.string.msg_chat_clear))
            }
        }
        invalidateOptionsMenu()
    }

    private fun setClickEvents() {
        imagePicker = ImagePicker(this)
        getSampledImage = GetSampledImage()
        imagePicker.setImagePickerListener(this)
        ivSend.setOnClickListener {
            // A blank or whitespace-only message shakes the send button instead of sending.
            if (etMsg.text.toString().trim().length == 0) {
                loadAnimation(ivSend)
            } else {
                if (ivSend.context.isNetworkActive()) {
                    rlHint.visibility=View.GONE
                    // The trimmed text is sent and the preview card is hidden; clearing the box
                    // afterwards also fires both text watchers.
                    sendMessage(etMsg.text.toString().trim(), false)
                    etMsg.text.clear()
                } else {
                    view?.showSnack(R.string.network_error)
                }
            }
        }
        rlProfile.setOnClickListener {

            // Opens BaseActivity with "check" set to "profile" and the partner's id.
            startActivity(Intent(this, BaseActivity::class.java).putExtra("check", "profile").putExtra("userId", otherUserId))
            overridePendingTransition(
                R.anim.slide_in,
                R.anim.slide_out
            )
        }
        // Pull-to-refresh loads older history, using the id of the first (oldest) item as the
        // cursor. With an empty list, msgId stays as it was, so an empty chat requests the newest
        // page again.
        swipe.setOnRefreshListener {
            if (chatList.isNotEmpty()) {
                msgId = chatList[0]._id.toString()
            }
            hitApi()
        }
        ivAttachement.setOnClickListener {
            checkPermissionStatus()
        }
    }

    private fun loadAnimation(imageView: ImageView) {
        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_shake))

    }

    private fun setRecyclerView() {

        // The adapter receives chatList itself, not a copy.
        adapter = ChatAdapter(this, chatList, "1")
        rvChat.layoutManager = LinearLayoutManager(this@ChatOneToOneActivity)
        rvChat.adapter = adapter

    }

    /**
     * Clears the static flag, stops the socket and detaches the view from the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        messageNotification = false
        socket.socketOff()
        presenter.detachView()
    }

    /**
     * The message goes out over the socket first and is then added to the list right away without
     * waiting for a confirmation. Type 2 marks an image, whose message is its URL, and type 1
     * marks text. The local copy formats the current time again, so its sentAt can differ slightly
     * from the time sent.
     */
    private fun sendMessage(message: String, isImage: Boolean) {
        val timeStamp = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND)
        socket.sendMessage(userData?._id, otherUserId, message, timeStamp, isImage)
        val msgObj: ChatConversationDatum
        if (isImage) {
            msgObj = ChatConversationDatum(
                senderId = SenderId(userData?._id),
                receiverId = SenderId(otherUserId),
                sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND),
                message = message,
                isOwnMessage = true,
                messageType = 2
            )
        } else {
            msgObj = ChatConversationDatum(
                senderId = SenderId(userData?._id),
                receiverId = SenderId(otherUserId),
                sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND),
                message = message,
                isOwnMessage = true,
                messageType = 1
            )
        }

        adapter?.addMessage(msgObj)
        rvChat.scrollToPosition(chatList.size - 1)
    }

    override fun onBackPressed() {
        hideKeyboard(this)
        // The local "refreshChat" broadcast lets listeners in this app reload chat data when the
        // screen closes.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("refreshChat"))
        super.onBackPressed()
        overridePendingTransition(
            R.anim.slide_left_in,
            R.anim.slide_out_right
        )
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_chat, menu)
        if (blockStatus) {
            menu?.findItem(R.id.menuBlock)?.title = getString(R.string.unblock)
        } else {
            menu?.findItem(R.id.menuBlock)?.title = getString(R.string.block)
        }
        return true
    }

    /**
     * The block item toggles: it sends action 2 when the user is already blocked and 1 otherwise,
     * and clear sends 3. action is stored before the call so apiSuccessClearChat can read it. When
     * offline, nothing happens and no message is shown.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menuBlock -> {
                if (isNetworkActive()) {
                    val hashMap = HashMap<String, String>()
                    hashMap["key"] = "API_KEY_PLACEHOLDER"
                    hashMap["userId"] = otherUserId
                    if (blockStatus) {
                        action = 2
                        hashMap["action"] = "2"
                    } else {
                        action = 1
                        hashMap["action"] = "1"
                    }
                    presenter.apiClearChat(hashMap)
                }
            }
            R.id.menuClear -> {
                if (isNetworkActive()) {
                    action = 3
                    val hashMap = HashMap<String, String>()
                    hashMap["key"] = "API_KEY_PLACEHOLDER"
                    hashMap["userId"] = otherUserId
                    hashMap["action"] = "3"
                    presenter.apiClearChat(hashMap)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker handles its own request codes and reports a chosen file through
        // onImageSelectedFromPicker.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * If write-storage permission is already granted, the picker opens directly. Otherwise both
     * branches make the same request, and the answer arrives in onRequestPermissionsResult.
     */
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )
            }
        } else {
            imagePicker.showImagePicker()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_STORAGE) {
            // The request code matches checkPermissionStatus. An empty result, such as an
            // interrupted request, falls through to the last branch and still opens the picker.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.showImagePicker()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial shows the storage-permission dialog and does not open the picker.
                view?.context?.showMessageOKCancel(getString(R.string.storage_permission))
            } else {
                imagePicker.showImagePicker()
            }
        }
    }

    /**
     * Builds a multipart map with one image part named after the file. If the device is offline,
     * the upload is skipped without any message; a successful upload continues in apiSuccessImage.
     */
    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            val params = HashMap<String, RequestBody>()
            params[RetrofitUtils.imageToRequestBodyKey("image", imageFile.name)] = RetrofitUtils.imageToRequestBody(imageFile)
            if (ivSend.context.isNetworkActive()) {
                presenter.apiUploadImage(params)
            }
        }
    }

    /**
     * The picked file is sampled into the external cache with the argument 800, and the listener
     * receives the result in onImageSampled. Without an external cache directory, the original
     * file is uploaded as it is.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {
        if (imageFile != null) {
            val cacheDirPath = externalCacheDir?.absolutePath
            if (cacheDirPath != null) {
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(
                    imageFile.absolutePath,
                    cacheDirPath,
                    800
                )
            } else {
                onImageSampled(imageFile)
            }
        }
    }

    /**
     * Sends the uploaded image's original URL as an image message and clears the text box, which
     * also discards any typed text. A null result or null original makes !! throw.
     */
    override fun apiSuccessImage(data: ImageUrl?) {
        if (ivSend.context.isNetworkActive()) {
            sendMessage(data!!.original!!, true)
            etMsg.text.clear()
        } else {
            view?.showSnack(R.string.network_error)
        }
    }
}

/*
 * Runs a scripted chat in which a manager's questions, fetched through the presenter, are posted
 * one by one and answered with typed text, a picked image or a drawn signature. apiSuccess posts
 * the first question. sendMessage then apiSuccessAdd advance after a text answer, and
 * apiSuccessImage advances after an image or signature upload. These callbacks share pos,
 * chatList, waitForAnswer, chatSelected and chatPosition. Picture and signature questions open the
 * picker or the Signature dialog from a delayed Handler task, and the resulting file goes back
 * through the presenter as an upload. Question and answer pairs are submitted with the same
 * uniqueId each time.
 */
package com.evvilor.starthubnation.ui.home.chat.managerchat

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.chat.ChatConversationDatum
import com.evvilor.starthubnation.model.questionlisting.QuestionDataBackend
import com.evvilor.starthubnation.model.questionlisting.QuestionsData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.chat.chatonetoone.ChatAdapter
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getFormatFromDateUTC
import com.evvilor.starthubnation.utils.hideKeyboard
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_chat_one_two_one.*

import okhttp3.RequestBody
import okhttp3.ResponseBody

class ManagerChatActivity : AppCompatActivity(), ManagerChatContract.View, ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener, CallMethod {

    companion object {

        /**
         * Points at the activity set in init, so code that has no reference to the instance can
         * still reach callMethod.
         */
        lateinit var callMethod: CallMethod

    }

    /**
     * Created at the width and height of the first save and reused on later saves, so each later
     * signature is drawn onto this same bitmap.
     */
    private var bitmap: Bitmap? = null
    private var DIRECTORY = Environment.getExternalStorageDirectory().path + "/evvilor/"
    /**
     * Formatted once when the activity is constructed, so StoredPath names one file, and every
     * signature saved from this screen writes to it.
     */
    private var pic_name = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    internal var StoredPath = DIRECTORY + pic_name + ".png"

    private val presenter = ManagerChatPresenter()
    private lateinit var imagePicker: ImagePicker
    private lateinit var getSampledImage: GetSampledImage
    private var loadingBox: LoadingDialog? = null
    private var adapter: ChatAdapter? = null
    internal lateinit var dialog: Dialog
    /**
     * Index into questionsList of the question being answered. apiSuccessAdd and apiSuccessImage
     * advance it, and pos == questionsList.size means every question has been answered.
     */
    private var pos = 0
    private val questionsList = ArrayList<QuestionsData>()
    /**
     * Rows shown by ChatAdapter. Each manager question row (isOwnMessage false) is followed by its
     * answer row, and both submissions read index i + 1 relying on that order.
     */
    private val chatList = ArrayList<ChatConversationDatum>()
    /**
     * Set when a text answer is sent and cleared in apiSuccessAdd, or when a request fails. While
     * it is true, taps on ivSend send nothing.
     */
    private var waitForAnswer = false
    /**
     * Trimmed input captured by the click listener just before sendMessage builds the answer row
     * from it.
     */
    private var text = ""
    /**
     * Millisecond time taken in init and sent as id with every answer submission, so all
     * submissions from one screen carry the same id.
     */
    private var uniqueId = ""
    private var chatPosition = 0
    /**
     * When true, the next uploaded image fills row chatPosition, chosen through callMethod,
     * instead of the last row.
     */
    private var chatSelected: Boolean = false
    /**
     * Only the latest posted task is held: each picker or dialog request replaces both fields, so
     * onDestroy removes that one task.
     */
    private var handler: Handler? = null
    private var runnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_one_two_one)
        init()
        clickEvents()
        setToolbar()
        setData()
        setRecyclerView()
        // Every later step starts from the question list, so offline no question is posted and the
        // chat stays empty.
        if (isNetworkActive()) {
            presenter.apiQuestionsList()
        } else {
            tvUserName.showSnack(R.string.network_error)
        }
    }

    private fun clickEvents() {
        // Empty input only shakes the send icon. A send is also ignored until apiSuccessAdd or a
        // failure clears waitForAnswer, so one question cannot be answered twice.
        ivSend.setOnClickListener {
            if (etMsg.text.toString().trim().isEmpty()) {
                loadAnimation(ivSend)
            } else {
                if (!waitForAnswer) {
                    if (ivSend.context.isNetworkActive()) {
                        waitForAnswer = true
                        // text must be set before sendMessage reads it. The input is cleared only
                        // afterwards.
                        text = etMsg.text.toString().trim()
                        sendMessage()
                        etMsg.text.clear()
                    } else {
                        view?.showSnack(R.string.network_error)
                    }
                }
            }
        }
        imagePicker.setImagePickerListener(this)
    }


    private fun sendMessage() {

        // The answer row copies answerType and questionType from questionsList[pos], the question
        // it answers.
        var chatConversationDatum = ChatConversationDatum(message = text, sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND), isOwnMessage = true, answerType = questionsList[pos].answerType, questionType = questionsList[pos].questionType)

        adapter?.addMessage(chatConversationDatum)
        rvChat.scrollToPosition(chatList.size - 1)

        val map = HashMap<String, String>()
        map.put("key", "YOUR_API_KEY")
        map.put("id", uniqueId)
        // Every pair in chatList is sent, not only the newest. For example, rows [Q1, A1, Q2, A2]
        // give two entries, so each submission carries all answers so far.
        var backendAnswerList = ArrayList<QuestionDataBackend>()

        // Each manager question is paired with the answer that follows it
        for (i in 0..chatList.size - 1){
            if( chatList[i].isOwnMessage == false){
                var backendAnswer = QuestionDataBackend()
                backendAnswer.question = chatList[i].message
                backendAnswer.answer = chatList[i+1].message
                backendAnswerList.add(backendAnswer)
            }
        }

        map.put("data",Gson().toJson(backendAnswerList))

        presenter.apiAddAnswer(map)
    }

    private fun loadAnimation(imageView: ImageView) {
        imageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_shake))
    }

    private fun setData() {
        tvUserName.text = getString(R.string.text_name_manager)
        tvStatus.text = getString(R.string.is_online)
    }

    private fun setToolbar() {
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        this.hideKeyboard(this)
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    private fun setRecyclerView() {
        adapter = ChatAdapter(this, chatList, "2")
        rvChat.layoutManager = LinearLayoutManager(this)
        rvChat.adapter = adapter
    }

    private fun init() {
        ivImage.setImageResource(R.mipmap.ic_launcher)
        // Makes the companion reference point at this instance before any row can call back.
        callMethod = this
        swipe.isEnabled = false
        uniqueId =  Date().time.toString()
        // init runs before the question request in onCreate, so the presenter has this view
        // attached when results arrive.
        presenter.attachView(this)
        loadingBox = LoadingDialog(this)
        imagePicker = ImagePicker(this)
        getSampledImage = GetSampledImage()

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // A picker or signature pad still waiting to open would show over a closed screen.
        handler?.removeCallbacks(runnable)
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        // Clearing the flag lets the user send the same answer again after a failed request.
        waitForAnswer = false
        toolbar?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        waitForAnswer = false
        displayApiError(errorBody, view)
    }

    override fun apiSuccess(data: List<QuestionsData>?) {
        // A null or empty list hides the input bar, so nothing can be answered.
        if(!data.isNullOrEmpty()) {
            questionsList.addAll(data)

            chatList.add(ChatConversationDatum(_id = questionsList[0]._id , message = questionsList[0].question ,isOwnMessage = false ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND) ))


            // A non-TEXT question gets an empty own-message placeholder row for the upload. The
            // input bar is hidden. A SIGN answerType opens the signature dialog after 2 s, and any
            // other opens the picker after 1 s.
            if (questionsList[pos].questionType != "TEXT") {
                chatList.add(ChatConversationDatum(_id = questionsList[0]._id , message = "" ,isOwnMessage = true ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND)))
                rlBottom.visibility = View.GONE
                chatSelected = false
                if (questionsList[pos].answerType == "SIGN") {
                    dialogAction(true , questionsList[pos].question!!)
                } else {
                    checkPermissionStatus(questionsList[pos].questionType ,true)
                }
            }
            adapter?.notifyDataSetChanged()
        }else{
            rlBottom.visibility = View.GONE
        }
    }

    /**
     * Runs once the server has accepted a text answer, so the next question appears only then.
     * Example with 3 questions: pos 2 becomes 3, which equals the size, so the thanks message
     * shows and the bar hides.
     */
    override fun apiSuccessAdd(data: SignUpData?) {

        pos += 1
        if (pos != questionsList.size) {
            chatList.add(ChatConversationDatum(_id = questionsList[pos]._id , message = questionsList[pos].question ,isOwnMessage = false ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND) ))

            if (questionsList[pos].questionType != "TEXT") {
                chatList.add(ChatConversationDatum(_id = questionsList[pos]._id , message = "" ,isOwnMessage = true ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND)))
                rlBottom.visibility = View.GONE
                chatSelected = false
                if (questionsList[pos].answerType == "SIGN") {
                    dialogAction(true , questionsList[pos].question!!)
                } else {
                    checkPermissionStatus(questionsList[pos].questionType ,true);
                }
            }
            // Cleared only when another question follows. After the last one the bar is hidden
            // instead.
            waitForAnswer = false
        } else {
            view?.showSnack(R.string.thanks_time)
            rlBottom.hideKeyboard(this)
            rlBottom.visibility = View.GONE
        }
        adapter?.notifyDataSetChanged()
        rvChat.scrollToPosition(chatList.size - 1)
    }

    /**
     * Runs after an image or signature upload. It stores the returned original URL in the chosen
     * row, then moves pos on itself, since image answers do not pass through apiSuccessAdd.
     */
    override fun apiSuccessImage(data: ImageUrl?, isAnswer:Boolean) {

        if (chatSelected) {
            chatList[chatPosition].message = data!!.original
        } else {
            chatList[chatList.size - 1].message = data!!.original
        }

        try {

            if (chatSelected && chatPosition != chatList.size - 1) {
                // A tapped earlier row got a new picture: the current question stays, and the next
                // upload fills its own row again.
                chatSelected = false
            } else if (pos != questionsList.size) {

                // Shown so a following TEXT question can be typed. The non-TEXT branch below hides
                // it again.
                rlBottom.visibility = View.VISIBLE

                // questionsList[pos + 1] throws when pos is the last index, and the outer catch
                // then treats this upload as the final answer. Otherwise the next question is
                // posted only if chatList holds no equal row. Example with [TEXT, IMAGE, TEXT]:
                // after the image, pos is 1, index 2 exists, pos becomes 2, and the TEXT question
                // is posted with the bar visible.
                if(!chatList.contains(ChatConversationDatum( _id = questionsList[pos + 1]._id, message = questionsList[pos + 1].question ,isOwnMessage = false ,answerType = questionsList[pos + 1].answerType , questionType = questionsList[pos + 1].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND) ))){
                    pos += 1

                    chatList.add(ChatConversationDatum( _id = questionsList[pos]._id, message = questionsList[pos].question ,isOwnMessage = false ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND) ))

                    try {
                        if (questionsList[pos].questionType != "TEXT") {
                            // The placeholder's _id is read from questionsList[pos + 1], which
                            // throws when the question just posted is the last one. The catch
                            // below then adds the placeholder with questionsList[pos]._id and
                            // opens the picker or dialog in the same way.
                            chatList.add(ChatConversationDatum(_id = questionsList[pos + 1]._id , message = "" ,isOwnMessage = true ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND)))

                            rlBottom.visibility = View.GONE
                            chatSelected = false
                            if (questionsList[pos].answerType == "SIGN") {
                                dialogAction(true , questionsList[pos].question!!)
                            } else {
                                checkPermissionStatus(questionsList[pos].questionType ,true);
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                        if (questionsList[pos].questionType != "TEXT") {
                            chatList.add(ChatConversationDatum(_id = questionsList[pos]._id , message = "" ,isOwnMessage = true ,answerType = questionsList[pos].answerType , questionType = questionsList[pos].questionType ,sentAt = getFormatFromDateUTC(Date(), AppConstants.DATE_FORMAT_BACKEND)))

                            rlBottom.visibility = View.GONE
                            chatSelected = false
                            if (questionsList[pos].answerType == "SIGN") {
                                dialogAction(true , questionsList[pos].question!!)
                            } else {
                                checkPermissionStatus(questionsList[pos].questionType ,true);
                            }
                        }
                    }

                }


            } else {
                view?.showSnack(R.string.thanks_time)
                rlBottom.hideKeyboard(this)
                rlBottom.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Reached when questionsList[pos + 1] was out of range. Example with [TEXT, IMAGE]:
            // the image upload leaves pos at 1 and index 2 fails. Question 1 is not TEXT, so the
            // chat ends here.
            if (questionsList[pos].questionType != "TEXT") {
                view?.showSnack(R.string.thanks_time)
                rlBottom.hideKeyboard(this)
                rlBottom.visibility = View.GONE
                // The last answer was a picture or signature: the answers go to the server here,
                // as sendMessage sends them after a text answer.
                val map = HashMap<String, String>()
                map.put("key", "YOUR_API_KEY")
                map.put("id", uniqueId)
                // Same pairing as sendMessage: each manager row with the row right after it.
                map.put("data", Gson().toJson(chatList.indices.filter { chatList[it].isOwnMessage == false }
                        .map { QuestionDataBackend(chatList[it].message, chatList[it + 1].message) }))
                presenter.apiAddAnswer(map)
            }
            e.printStackTrace()
        }

        adapter?.notifyDataSetChanged()
        rvChat.scrollToPosition(chatList.size - 1)
    }

    /**
     * Uses the storage request code, which onRequestPermissionsResult handles.
     */
    private fun checkPermissionStatus() {
        // The permission is requested with or without a rationale. When it is already held, the
        // picker opens at once.
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this@ManagerChatActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
            } else {
                ActivityCompat.requestPermissions(this@ManagerChatActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
            }

        } else {
            imagePicker.showImagePicker()
        }

    }

    /**
     * The check runs in a Handler task, 1000 ms later when delayed and on the next loop pass
     * otherwise. The keyboard is hidden immediately, before the task runs.
     */
    private fun checkPermissionStatus(answerType: String ,  delayed: Boolean) {

        handler = Handler()
        runnable = Runnable {
            if (ContextCompat.checkSelfPermission(
                            this@ManagerChatActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this@ManagerChatActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this@ManagerChatActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
                }
                ActivityCompat.requestPermissions(this@ManagerChatActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)

            } else {
                imagePicker.showImagePicker()
            }
        }

        if(delayed){
          handler?.postDelayed(runnable, 1000)
        }else{
          handler?.postDelayed(runnable, 0)
        }
        rlBottom.hideKeyboard(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A grant and an empty result both open the picker. Only an explicit denial shows the
        // storage_permission message, and the answer row then stays empty.
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.showImagePicker()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                view?.context?.showMessageOKCancel(getString(R.string.storage_permission))
            } else {
                imagePicker.showImagePicker()
            }
        }
    }

    /**
     * Uploads with isAnswer true. Offline nothing is sent and no message is shown, so the target
     * row keeps its old value.
     */
    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            val map = HashMap<String, RequestBody>()
            map.put(RetrofitUtils.imageToRequestBodyKey("image", imageFile.name), RetrofitUtils.imageToRequestBody(imageFile))

            if (tvUserName.context.isNetworkActive()) {
                presenter.apiUploadImage(map ,true)
            }
        }
    }


    /**
     * The file is sampled into the external cache with 800 passed to sampleImage, and
     * onImageSampled is called back with the result. Without a cache directory the picked file
     * goes straight to onImageSampled.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {

        if (imageFile != null) {
            val cachePath = externalCacheDir?.absolutePath
            if (cachePath != null) {
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(imageFile.absolutePath, cachePath, 800)
            } else {
                onImageSampled(imageFile)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so imagePicker receives every activity result delivered here.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * type 1 opens the signature dialog and any other value opens the image picker. The result
     * fills row position.
     */
    override fun callMethod(type: Int, position: Int) {
        // Set before the dialog or picker opens, so apiSuccessImage writes into row position
        // rather than the last row.
        chatSelected = true
        chatPosition = position
        if (type == 1) {
            dialogAction(false , "")
        } else {
            checkPermissionStatus("",false)
        }

    }

    /**
     * Builds and shows the signature dialog in a Handler task, 2000 ms later when delayed and at
     * once otherwise. Each call makes a new Dialog and Signature view, so no strokes carry over.
     * getsign saves, uploads and dismisses; cancel dismisses and leaves the row unchanged.
     */
    fun dialogAction(delayed: Boolean , answerType: String) {

        handler = Handler()
        runnable = Runnable {
            rlBottom.hideKeyboard(this@ManagerChatActivity)
            dialog = Dialog(this@ManagerChatActivity, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.digital_signature)
            // A 0.6 dim with FLAG_DIM_BEHIND darkens the screen behind the translucent dialog.
            dialog.window!!.attributes.dimAmount = 0.6f
            dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

            val signature = Signature(applicationContext)
            signature.setBackgroundColor(Color.WHITE)

            val mClear = dialog.findViewById<Button>(R.id.clear)
            val mGetSign = dialog.findViewById<Button>(R.id.getsign)
            val mCancel = dialog.findViewById<Button>(R.id.cancel)
            val mContent = dialog.findViewById<LinearLayout>(R.id.linearLayout)
            mContent.addView(signature, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            mClear.setOnClickListener {
                signature.clear()
            }
            mGetSign.setOnClickListener {
                view.setDrawingCacheEnabled(true)
                // Draws mContent, which holds the white Signature view, at its current height and
                // width.
                signature.save(mContent ,  StoredPath , mContent.getHeight(), mContent.getWidth())
                dialog.dismiss()
            }
            mCancel.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        if(delayed){
           handler?.postDelayed(runnable, 2000)
        }else{
           handler?.postDelayed(runnable, 0)

        }

    }

    private fun createFolder() {
    }

    interface OnItemClickListener {
        fun onItemClick()
    }

    /**
     * This class defines the signature view.
     * This is where user signs.
     * After signing, user has to click on the : getsign button,
     * in the signature dialog.
     */
    inner class Signature(context: Context) : View(context) {

        /**
         * Black anti-aliased stroke paint, set up in init below.
         */
        private val paint = Paint()
        private val path = Path()

        private var lastTouchX: Float = 0.toFloat()
        private var lastTouchY: Float = 0.toFloat()
        private val STROKE_WIDTH = 5.0f
        /**
         * Half the stroke width pads the redraw rectangle, so both edges of a 5-pixel line are
         * repainted.
         */
        private val HALF_STROKE_WIDTH = STROKE_WIDTH / 2
        /**
         * Bounds the segment added by the latest touch event, used to limit invalidate to that
         * area.
         */
        private val dirtyRect = RectF()

        /**
         * To save the signature in .png format
         * @param v
         * @param StoredPath
         */
        fun save(v: View, StoredPath: String ,heigh :Int ,widthe :Int) {
            Environment.getExternalStorageDirectory().toString()
            // The folder is created first, since FileOutputStream cannot create a missing
            // directory.
            val file = File(DIRECTORY)
            if (!file.exists()) {
                file.mkdirs()
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(widthe, heigh, Bitmap.Config.RGB_565)
            }
            val canvas = Canvas(bitmap!!)
            try {
                // A failure while writing is only logged. The existence check below then decides
                // whether anything is uploaded.
                val mFileOutStream = FileOutputStream(StoredPath)
                v.draw(canvas)
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 90, mFileOutStream)
                mFileOutStream.flush()
                mFileOutStream.close()
            } catch (e: Exception) {
                Log.v("log_tag", e.toString())
            }
            if (File(StoredPath).exists()) {
                val map = HashMap<String, RequestBody>()
                val multipartFile = File(StoredPath)
                map.put(RetrofitUtils.imageToRequestBodyKey("image", multipartFile.name), RetrofitUtils.imageToRequestBody(File(StoredPath) ))

                if (tvUserName.context.isNetworkActive()) {
                    // Uploads with isAnswer false. Offline nothing is sent.
                    presenter.apiUploadImage(map ,false)
                }
            }
        }

        /**
         * Configure the paint for drawing*/
        init {
            paint.isAntiAlias = true
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeWidth = STROKE_WIDTH
        }

        fun clear() {
            // Resets only the drawn path. The bitmap field is left as it is.
            path.reset()
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val eventX = event.x
            val eventY = event.y

            when (event.action) {
                // Starts a new subpath at the touch point and returns true, so this view keeps
                // receiving the rest of the gesture.
                MotionEvent.ACTION_DOWN -> {
                    path.moveTo(eventX, eventY)
                    lastTouchX = eventX
                    lastTouchY = eventY
                    return true
                }

                // Move and up both extend the path through every batched history point, then
                // repaint only the padded dirtyRect. Example: last touch (10,10), event (30,20),
                // history point (40,5) give rect 10..40 by 5..20, so invalidate(7, 2, 42, 22).
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {

                    resetDirtyRect(eventX, eventY)
                    val historySize = event.historySize
                    for (i in 0 until historySize) {
                        val historicalX = event.getHistoricalX(i)
                        val historicalY = event.getHistoricalY(i)
                        expandDirtyRect(historicalX, historicalY)
                        path.lineTo(historicalX, historicalY)
                    }
                    path.lineTo(eventX, eventY)
                    invalidate(
                            (dirtyRect.left - HALF_STROKE_WIDTH).toInt(),
                            (dirtyRect.top - HALF_STROKE_WIDTH).toInt(),
                            (dirtyRect.right + HALF_STROKE_WIDTH).toInt(),
                            (dirtyRect.bottom + HALF_STROKE_WIDTH).toInt())

                    lastTouchX = eventX
                    lastTouchY = eventY
                    return true
                }

                else -> {
                    // Any other action, such as a cancel, is logged and returns false.
                    debug("Ignored touch event: $event")
                    return false
                }
            }
        }

        private fun debug(string: String) {
            Log.v("log_tag", string)

        }

        /**
         * Grows the rectangle just enough to include the point. else-if suffices because left
         * never exceeds right, so a point cannot fall on both sides.
         */
        private fun expandDirtyRect(historicalX: Float, historicalY: Float) {
            if (historicalX < dirtyRect.left) {
                dirtyRect.left = historicalX
            } else if (historicalX > dirtyRect.right) {
                dirtyRect.right = historicalX
            }

            if (historicalY < dirtyRect.top) {
                dirtyRect.top = historicalY
            } else if (historicalY > dirtyRect.bottom) {
                dirtyRect.bottom = historicalY
            }
        }

        /**
         * Seeds the rectangle with the segment from the previous touch to this event, before
         * history points are added.
         */
        private fun resetDirtyRect(eventX: Float, eventY: Float) {
            dirtyRect.left = Math.min(lastTouchX, eventX)
            dirtyRect.right = Math.max(lastTouchX, eventX)
            dirtyRect.top = Math.min(lastTouchY, eventY)
            dirtyRect.bottom = Math.max(lastTouchY, eventY)
        }
    }


}

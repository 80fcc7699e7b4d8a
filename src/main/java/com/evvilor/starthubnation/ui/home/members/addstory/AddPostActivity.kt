/*
 * Lets the signed-in user write a post of one of three kinds, or edit one passed as JSON in the
 * intent. The kind is held in type as "1" images, "2" text or "3" link. Image posts go through a
 * storage permission check, the picker, sampling and upload via AddPostPresenter, and each
 * returned ImageUrl is appended to imageList, which the horizontal ImageAdapter shares. A link
 * typed into etLink is parsed for a YouTube video id and previewed in thumb. The mode buttons, the
 * remove dialog and apiSuccess switch type, imageList and view visibility together, and validate
 * reads that shared state to build a StoriesDataApi for presenter.apiPost.
 */
package com.evvilor.starthubnation.ui.home.members.addstory

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.memebers.MembersData
import com.evvilor.starthubnation.model.stories.StoriesData
import com.evvilor.starthubnation.model.stories.StoriesDataApi
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getOBJFromJSON
import com.evvilor.starthubnation.utils.getPlaceHolder
import com.evvilor.starthubnation.utils.hideKeyboard
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import java.io.File
import kotlinx.android.synthetic.main.activity_add_post.*
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Receives the picker, sampler, click and presenter callbacks itself; its own thumbnail
 * initialization callbacks are left empty, because thumb is initialized with the text watcher as
 * its listener instead.
 */
@Suppress("PrivatePropertyName", "NestedLambdaShadowedImplicitParameter")
class AddPostActivity : YouTubeBaseActivity(), ImagePicker.ImagePickerListener,
    GetSampledImage.OnImageSampledListener, View.OnClickListener, AddPostContract.View,
    YouTubeThumbnailView.OnInitializedListener{

    /**
     * True when the intent carries the "edit" extra; validate then sends storiesData._id as newsId
     * so the existing post is targeted.
     */
    private var edit: Boolean = false
    /**
     * Holds the post being edited, parsed from the "storiesData" extra; stays a blank StoriesData
     * when a new post is written.
     */
    private var storiesData: StoriesData = StoriesData()
    private lateinit var imagePicker: ImagePicker
    /**
     * Created on the first setAdapter call and bound to this same imageList instance, so later
     * additions only need notifyDataSetChanged.
     */
    private var imageAdapter: ImageAdapter? = null
    private lateinit var getSampledImage: GetSampledImage
    private var loadingBox: LoadingDialog? = null
    private val presenter = AddPostPresenter()
    private lateinit var layoutManager: LinearLayoutManager
    private var userData: SignUpData? = null
    private var type = "2" // 1 for image, 2 for text, 3 for video

    /**
     * Last id parsed from etLink; it is read when the thumbnail loader becomes ready, so it must
     * be set before thumb.initialize is called.
     */
    private var videoId = ""
    private var youTubeThumbnailLoader: YouTubeThumbnailLoader? = null
    /**
     * Uploaded images in upload order; if it is non-empty when posting, validate forces the post
     * to type "1".
     */
    private var imageList: ArrayList<ImageUrl> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window when the keyboard opens, so the text and link fields stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_add_post)
        // These steps read or bind views, so they must follow setContentView.
        setData()
        setClickEvents()
        setToolBar()

        // The watcher doubles as the thumbnail initialization listener: the this passed to
        // thumb.initialize inside it is the watcher object, not the activity.
        etLink.addTextChangedListener(object: TextWatcher, YouTubeThumbnailView.OnInitializedListener {
            override fun onInitializationFailure(
                view: YouTubeThumbnailView?,
                errorReason: YouTubeInitializationResult?
            ) {
                Toast.makeText(
                    this@AddPostActivity, "Invalid initialization",
                    Toast.LENGTH_LONG
                ).show()
            }

            override fun onInitializationSuccess(
                view: YouTubeThumbnailView?,
                thumbnailLoader: YouTubeThumbnailLoader?
            ) {
                // Keeps the loader and points it at the current videoId; ThumbnailLoadedListener
                // then decides whether cvImage is shown.
                this@AddPostActivity.youTubeThumbnailLoader = thumbnailLoader
                thumbnailLoader?.setOnThumbnailLoadedListener(ThumbnailLoadedListener())
                thumbnailLoader?.setVideo(videoId)
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Text that matches neither pattern leaves videoId and the preview unchanged,
                // while an empty field hides the preview card.
                if (s.toString().isNotEmpty()) {
                    when {
                        s?.contains("v=") == true -> {
                            videoId = s.toString().trim().substringAfter("v=")
                            thumb.initialize(
                                getString(R.string.google_play_services_version),
                                this
                            )
                        }

                        s?.contains("https://youtu.be/") == true -> {
                            videoId = s.toString().trim().substringAfter("https://youtu.be/")
                            thumb.initialize(
                                getString(R.string.google_play_services_version),
                                this
                            )
                        }
                    }
                } else {
                    cvImage.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

        })
        // After the watcher, so that a video post opened for editing sets videoId and its preview.
        init()

    }

    /**
     * Loads the saved sign-up data and shows its avatar cropped to a circle, with a placeholder
     * built from the first letter of the upper-cased user name.
     */
    private fun setData() {
        userData = PrefsManager.get()
            .getObject(AppConstants.USER_DATA, SignUpData::class.java)
        Glide.with(this)
            .load(userData?.imageUrl?.original)
            .apply(RequestOptions.circleCropTransform()
                .placeholder(getPlaceHolder(userData?.userName?.toUpperCase()?.substring(0,1)!!)))
            .into(ivUser)
        tvUserName.text = userData?.userName
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Creates the sampler, picker and loading dialog, attaches the presenter, sizes the preview
     * card and, when editing, restores the stored post into the matching mode.
     */
    private fun init() {
        getSampledImage = GetSampledImage()
        imagePicker = ImagePicker(this)
        imagePicker.setImagePickerListener(this)
        presenter.attachView(this)
        loadingBox = LoadingDialog(this)
        val layoutParams = cvImage.layoutParams
        // Makes the card almost square, 100 pixels shorter than the screen width; a
        // 1080-pixel-wide screen gives a height of 980.
        layoutParams.height = resources.displayMetrics.widthPixels - 100

        edit = intent.getBooleanExtra("edit",false)
        if(edit){

            val data = intent!!.getStringExtra("storiesData")
            // The JSON string is read back into StoriesData, so the fields below come from the
            // post being edited.
            storiesData = getOBJFromJSON(data,StoriesData::class.java) as StoriesData
            etText.setText(storiesData.description)
            when {
                // Any stored type other than 1 or 2 opens link mode; setting etLink here fires the
                // watcher, which parses the id and loads the preview.
                storiesData.type != 1 && storiesData.type != 2 -> {
                    rvImageList.visibility = View.GONE
                    rlLink.visibility = View.VISIBLE
                    llBottom.visibility = View.VISIBLE
                    llBottom.visibility = View.GONE
                    thumb.visibility = View.VISIBLE
                    ivImage.visibility = View.GONE
                    view.visibility = View.VISIBLE
                    etLink.visibility = View.VISIBLE
                    type = "3"
                    etLink.setText(storiesData.link)
                    imageList.clear()
                }
                storiesData.type == 2 -> {
                    rvImageList.visibility = View.GONE
                    cvImage.visibility = View.GONE
                    llBottom.visibility = View.VISIBLE
                    view.visibility = View.VISIBLE
                    rlLink.visibility = View.GONE
                    etLink.setText("")
                    videoId = ""
                    type = "2"
                    imageList.clear()
                }
                storiesData.type == 1 -> {
                    // When the images list is empty the single image field is used, so imageList
                    // still holds one entry for the adapter.
                    if(storiesData.images.isEmpty()){
                        imageList.add(storiesData.image!!)
                    }
                    else {
                        imageList.addAll(storiesData.images)
                    }
                    cvImage.visibility = View.VISIBLE
                    thumb.visibility = View.GONE
                    ivImage.visibility = View.GONE
                    llBottom.visibility = View.GONE
                    view.visibility = View.GONE
                    type = "1"
                    setAdapter()
                    rvImageList.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shows the add control in place of remove and either builds the horizontal list once or
     * refreshes it from the shared imageList.
     */
    private fun setAdapter() {
            tvAdd.visibility = View.VISIBLE
            tvRemove.visibility = View.GONE
        rvImageList.visibility = View.VISIBLE

            if (imageAdapter == null) {
                layoutManager = LinearLayoutManager(view?.context, LinearLayoutManager.HORIZONTAL, false)
                rvImageList.layoutManager = layoutManager
                imageAdapter = ImageAdapter(this, imageList)
                rvImageList.adapter = imageAdapter
            } else {
                imageAdapter!!.notifyDataSetChanged()
            }

    }

    private fun setClickEvents() {
        tvImage.setOnClickListener(this)
        tvLink.setOnClickListener(this)
        tvPost.setOnClickListener(this)
        tvRemove.setOnClickListener(this)
        tvAdd.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }


    /**
     * Both image buttons go through the permission check before the picker; the link, cancel and
     * remove paths reset mode state instead.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvImage -> {
                hideKeyboard(this)
                checkPermissionStatus()
            }
            R.id.tvAdd -> {
                hideKeyboard(this)
                checkPermissionStatus()
            }
            R.id.tvRemove -> {
                showPopUpMsg()
            }
            R.id.tvPost -> {
                hideKeyboard(this)
                validate()
            }

            R.id.tvLink -> {
                // Dropping uploaded images here matters because validate sends any non-empty
                // imageList as type "1".
                imageList.clear()
                rvImageList.visibility = View.GONE
                hideKeyboard(this)
                rlLink.visibility = View.VISIBLE
                llBottom.visibility = View.VISIBLE
                llBottom.visibility = View.GONE
                thumb.visibility = View.VISIBLE
                ivImage.visibility = View.GONE
                view.visibility = View.VISIBLE
                etLink.visibility = View.VISIBLE
                type = "3"
            }

            // Returns to a plain text post by clearing images, link text and video id; clearing
            // etLink also hides the preview through the watcher.
            R.id.tvCancel -> {
                rvImageList.visibility = View.GONE
                cvImage.visibility = View.GONE
                llBottom.visibility = View.VISIBLE
                view.visibility = View.VISIBLE
                rlLink.visibility = View.GONE
                etLink.setText("")
                imageList.clear()
                videoId = ""
                type = "2"
            }
        }
    }

    /**
     * Builds the request only when validateOk passes and a network is active; the description is
     * set only if it is non-blank after trimming.
     */
    private fun validate() {
        if (validateOk() && isNetworkActive()) {
            val api = StoriesDataApi()
            val map = HashMap<String, String?>()
            if (etText.text.toString().trim().isNotEmpty()) {
                map["description"] = etText.text.toString().trim()
                api.description = etText.text.toString().trim()
            }
            when {
                // Images take precedence: with at least one uploaded image the post is sent as
                // type "1" whatever mode was chosen, and a text post sends neither images nor
                // link.
                imageList.size > 0 -> {
                    type = "1"
                    api.images.addAll(imageList)
                }
                // In link mode the link is sent, also one that matched neither video pattern
                // (validateOk has checked it is a web link).
                type == "3" -> {
                    map["link"] = etLink.text.toString().trim()
                    api.link = etLink.text.toString().trim()
                    type = "3"
                }
            }
            if (intent != null) {
                // Only the presence of the "coverPost" extra matters, not its value.
                if(intent.hasExtra("coverPost")){
                    map["isCoverPost"] = "true"
                    api.isCoverPost = true
                }

                if(intent.hasExtra("eventId")){
                    map["eventId"] = intent.getStringExtra("eventId")
                    api.eventId = intent.getStringExtra("eventId")
                }
            }

            map["type"] = type
            api.type = type

            // Without edit, newsId is left unset, so the same call creates a new post.
            if(edit){
                api.newsId = storiesData._id
            }

            presenter.apiPost(api)
        }
    }

    /**
     * Checks only what the current type needs: at least one image for "1", a non-blank description
     * for "2", and for "3" a non-blank link matching Patterns.WEB_URL; any other type passes.
     */
    private fun validateOk(): Boolean {
        when (type) {
            "1" -> {
                if (imageList.isEmpty()) {
                    etText.showSnack(getString(R.string.error_post_image))
                    return false
                }
            }
            "2" -> {
                if (etText.text.toString().trim().isEmpty()) {
                    etText.showSnack(getString(R.string.error_abt_post))
                    return false
                }
            }
            "3" -> {
                if (etLink.text.toString().trim().isEmpty()) {
                    etText.showSnack(getString(R.string.error_video_linkk))
                    return false
                } else if (!Patterns.WEB_URL.matcher(etLink.text.toString().trim()).matches()) {
                    etText.showSnack(getString(R.string.error_invalid_video))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Asks before removing all images; yes resets to text mode and clears imageList, no just
     * closes the dialog.
     */
    private fun showPopUpMsg() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.remove_message))
        builder.setPositiveButton(getString(R.string.option_yes)) { dialog, _ ->
            cvImage.visibility = View.GONE
            llBottom.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
            rlLink.visibility = View.GONE
            rvImageList.visibility = View.GONE
            imageList.clear()
            videoId = ""
            type = "2"
            dialog.cancel()
        }
        builder.setNegativeButton(getString(R.string.option_no)) { dialog, _ ->
            dialog.cancel()
        }
        builder.show()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Both failure paths report on the post button's view, leaving the form as it was so the user
     * can retry.
     */
    override fun apiFaliure() {
        tvPost?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        displayApiError(errorBody, tvPost)
    }

    /**
     * Broadcasts the two refresh actions so receivers elsewhere can reload, then closes the
     * screen.
     */
    override fun apiSuccessPost(data: List<MembersData>?) {
        this.sendBroadcast(Intent("refreshData"))
        this.sendBroadcast(Intent("refreshStories"))
        Toast.makeText(this , getString(R.string.msg_post),Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    /**
     * Called once per uploaded image; a null result is ignored. Each success appends the returned
     * URL, switches to image mode and hides the single ivImage preview in favour of the list.
     */
    override fun apiSuccess(data: ImageUrl?) {
        data?.let {
            imageList.add(it)

            cvImage.visibility = View.VISIBLE
            thumb.visibility = View.GONE
            ivImage.visibility = View.GONE
            llBottom.visibility = View.GONE
            view.visibility = View.GONE
            type = "1"
            setAdapter()

        }
    }

    /**
     * A null file is ignored. When no external cache directory is available, the picked file is
     * uploaded without sampling.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker started its own activity, so its result must be forwarded here or no image
        // callback follows.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uploads only while a network is active; offline, nothing is sent and imageList stays
     * unchanged, though the file is still drawn into ivImage.
     */
    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            rlLink.visibility = View.GONE
            val files = HashMap<String, RequestBody>()
            // The multipart key comes from RetrofitUtils for the field "image" and the file's
            // name.
            files[RetrofitUtils.imageToRequestBodyKey("image", imageFile.name)] = RetrofitUtils.imageToRequestBody(imageFile)
            if (isNetworkActive()) {
                presenter.apiUploadImage(files)
            }
            Glide.with(this).load(imageFile).into(ivImage)
        }
    }

    /**
     * With storage permission the picker opens at once; otherwise both branches request it with
     * the same code, and onRequestPermissionsResult continues.
     */
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )
            }
        } else {
            imagePicker.showImagePicker()
        }
    }

    /**
     * A grant opens the picker, while a denial shows the storage explanation dialog instead.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.showImagePicker()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showMessageOKCancel(getString(R.string.storage_permission))
            } else {
                imagePicker.showImagePicker()
            }
        }
    }


    /**
     * overridePendingTransition is called after finish so the slide animation applies to this
     * screen's exit.
     */
    override fun onBackPressed() {
        hideKeyboard(this)
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    /**
     * Detaches the view attached in init, so later presenter results are not sent to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Left empty; thumb reports its initialization to the text watcher instead.
     */
    override fun onInitializationFailure(
        view: YouTubeThumbnailView?,
        errorReason: YouTubeInitializationResult?
    ) {
    }

    override fun onInitializationSuccess(
        view: YouTubeThumbnailView?,
        loader: YouTubeThumbnailLoader?
    ) {
    }

    /**
     * Shows the preview card only once a thumbnail has loaded; on error it hides the card and
     * tells the user the link is invalid.
     */
    private inner class ThumbnailLoadedListener :
        YouTubeThumbnailLoader.OnThumbnailLoadedListener {

        override fun onThumbnailLoaded(thumbnailView: YouTubeThumbnailView, embed_code: String) {
            cvImage.visibility = View.VISIBLE
        }

        override fun onThumbnailError(
            thumbnailView: YouTubeThumbnailView,
            errorReason: YouTubeThumbnailLoader.ErrorReason
        ) {
            cvImage.visibility = View.GONE
            Toast.makeText(applicationContext, getString(R.string.error_video_link), Toast.LENGTH_LONG).show()
        }
    }
}

/*
 * Lets the signed-in user edit their profile fields and change their profile and cover pictures,
 * then sends the changes through EditProfilePresenter. The stored SignUpData fills the form when
 * the view is created. Tapping an image checks the storage permission, opens ImagePicker, samples
 * the chosen file through GetSampledImage and uploads it. The upload result lands in
 * apiSuccessImage, and the returned URLs are added to the save request. On save, the form is
 * validated and sent as a string map; a successful response is written back to PrefsManager and
 * the screen closes.
 */
package com.evvilor.starthubnation.ui.home.profile.editprofile

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import java.io.File
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_edit_profile.*
import okhttp3.RequestBody
import okhttp3.ResponseBody

class EditProfileFragment : Fragment(), EditProfileContract.View, View.OnClickListener, ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener {

    private lateinit var getSampledImage: GetSampledImage
    private lateinit var imagePicker: ImagePicker
    private var loadingBox: LoadingDialog? = null
    private val presenter = EditProfilePresenter()

    private var userData: SignUpData? = null
    private var imageData: ImageUrl? = null
    /**
     * Set on the first tap of the profile picture and never cleared, so a later save sends the
     * profile image URLs only if the user chose to change them.
     */
    private var flagImage = false
    /**
     * Records which image the user is changing: 0 before any tap, 1 for the profile picture, 2 for
     * the cover picture. It is read again when the upload answers, so it routes each result to the
     * right field.
     */
    private var showImage = 0
    private var flagCover = false
    private var imageCover: ImageUrl? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // init must run first: clickEvents needs imagePicker, and setData needs userData.
        init(view)
        clickEvents()
        setToolBar()
        setData()
    }

    private fun setData() {
        Glide.with(context)
            .load(userData?.imageUrl?.original)
            .apply(
                RequestOptions
                    .circleCropTransform()
                    .placeholder(R.drawable.user_placeholder)
            )
            .into(ivUserImage)

        Glide.with(context)
            .load(userData?.coverImage?.original)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.image_placeholder)
            )
            .into(ivCoverPic)

        etName!!.setText(userData?.userName)
        etEmail!!.setText(userData?.email)
        etPosition!!.setText(userData?.designation)
        etEmail.isEnabled = false

        etBio!!.setText(userData?.description)
        etBussinesName!!.setText(userData?.businessName)
        etNumber!!.setText(userData?.phoneNumber)
        etWebsite!!.setText(userData?.website)
        etHeadline!!.setText(userData?.headLine)

        // The stored code keeps its plus sign, so "+91" becomes 91 before it is handed to the
        // country picker.
        ccp.setCountryForPhoneCode(userData?.countryCode!!.substringAfter("+").toInt())

    }

    override fun apiSuccessImage(data: ImageUrl?) {
        if (data != null) {
            // The target is chosen from showImage at the time the response arrives, not at the
            // time of the upload. If the user taps the other image before the upload answers, the
            // URLs are stored in that image's field.
            if (showImage == 1)
                imageData = data
            else
                imageCover = data
        }
    }

    private fun clickEvents() {
        tvSave!!.setOnClickListener(this)
        ivUserImage!!.setOnClickListener(this)
        ivCoverPic!!.setOnClickListener(this)
        imagePicker.setImagePickerListener(this)
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.displayApiError(errorBody, view)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is handed to imagePicker, and the fragment itself does not filter
        // by request code.
        imagePicker.onActivityResult(requestCode, resultCode, data)
    }

    // <editor-fold desc="Check if storage permission exist">
    private fun checkPermissionStatus() {
        // Check if storage permission is granted
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Both branches make the same request. The code has to match the check in
            // onRequestPermissionsResult.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )
             else
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )

        } else {
            // Permission already granted
            imagePicker.showImagePicker()
        }
    }
    // </editor-fold>

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_STORAGE) {
            // Only one permission is requested, so only the first entry of grantResults is
            // checked.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.showImagePicker()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                view?.context?.let { context ->
                    context.showMessageOKCancel(getString(R.string.storage_permission))
                }
            } else {
                // No result returned, show the picker anyway
                imagePicker.showImagePicker()
            }
        }
    }

    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            val pictureBody = RetrofitUtils.imageToRequestBody(imageFile)
            val imageMap = HashMap<String, RequestBody>()
            imageMap[RetrofitUtils.imageToRequestBodyKey("image", imageFile.name)] = pictureBody
            // The upload is skipped when the device is offline, but the local preview below is
            // still shown. The matching URLs stay unset until another image is uploaded.
            if (ivUserImage.context.isNetworkActive()) {
                presenter.apiUploadImage(imageMap)
            }

            if (showImage == 1)
                Glide.with(context)
                    .load(imageFile)
                    .apply(
                        RequestOptions
                            .circleCropTransform()
                            .error(R.drawable.user_placeholder)
                    )
                    .into(ivUserImage!!)
            else if (showImage == 2)
                Glide.with(context)
                    .load(imageFile)
                    .into(ivCoverPic!!)
        }
    }

    /**
     * Checks the fields in a fixed order, marks the first one that fails with an error and focuses
     * it, and stops there. Bio and headline are not checked.
     */
    private fun validateOk(): Boolean {
        if (etName!!.text.toString().trim().isEmpty()) {
            etName!!.error = activity!!.getString(R.string.name_cannot_empty)
            etName!!.requestFocus()
            return false
        } else if (etBussinesName!!.text.toString().trim().isEmpty()) {
            etBussinesName!!.error = getString(R.string.bus_name_cannot_empty)
            etBussinesName!!.requestFocus()
            return false
        } else if (etPosition!!.text.toString().trim().isEmpty()) {
            etPosition!!.error = getString(R.string.position_name_cannot_empty)
            etPosition!!.requestFocus()
            return false
        } else if (etNumber!!.text.toString().trim().isEmpty()) {
            etNumber!!.error = activity!!.getString(R.string.phone_cannot_empty)
            etNumber!!.requestFocus()
            return false
        } else if (!etNumber!!.text.toString().trim().matches("[0]*[1-9][0-9]*".toRegex())) {
            etNumber!!.requestFocus()
            etNumber!!.error = getString(R.string.eror_valid_number)
            return false
        } else if (etNumber.text.toString().startsWith("0")) {
            etNumber!!.requestFocus()
            etNumber!!.error = getString(R.string.eror_valid_number)
            return false
        }
        else if (etNumber!!.text.toString().trim().length < 6) {
            etNumber!!.requestFocus()
            etNumber!!.error = getString(R.string.length_msg)
            return false
        } else if (etWebsite!!.text.toString().trim().isEmpty()) {
            etWebsite!!.error = activity!!.getString(R.string.invalid_web_url)
            etWebsite!!.requestFocus()
            return false
        } else
            return true
    }

    override fun onImageSelectedFromPicker(imageFile: File?) {
        if (imageFile != null) {
            // The sampled copy is written to the external cache directory. When that directory is
            // not available, the picked file is uploaded as it is.
            val cacheDirPath = activity?.externalCacheDir?.absolutePath
            if (cacheDirPath != null) {
                // A new GetSampledImage is built for each pick, replacing the one made in init,
                // and this fragment is registered as its listener.
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(imageFile.absolutePath, cacheDirPath, 800)
            } else
                onImageSampled(imageFile)
        }
    }

    override fun apiSuccess(data: SignUpData?) {
        // The server's answer replaces the stored user data, so the next screen that reads
        // USER_DATA sees the updated profile.
        PrefsManager.get().save(AppConstants.USER_DATA, data)
        view?.showSnack(getString(R.string.msg_update_profile))
        activity?.onBackPressed()
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.ivCoverPic -> {
                flagCover = true
                // Marks the cover picture as the target before the permission check, because the
                // picker's result is routed by showImage.
                showImage = 2
                checkPermissionStatus()
            }

            R.id.tvSave -> {
                if (validateOk()) {
                    // When the device is offline the tap does nothing further, and no message is
                    // shown.
                    if (tvSave.context.isNetworkActive()) {
                        val params = HashMap<String, String>()
                        // The country code is taken from the picker with its plus sign, which
                        // matches the form that setData parses.
                        params["countryCode"] = ccp.selectedCountryCodeWithPlus
                        params["phoneNumber"] = etNumber!!.text.toString().trim()
                        params["designation"] = etPosition!!.text.toString().trim()
                        params["description"] = etBio!!.text.toString().trim()
                        params["businessName"] = etBussinesName!!.text.toString().trim()
                        params["key"] = "YOUR_API_KEY"
                        params["userName"] = etName!!.text.toString().trim()

                        // Image URLs are sent only when the user tapped that image and an upload
                        // has returned. Otherwise the server receives no image keys for it.
                        if (imageData != null && flagImage) {
                            params["thumbnail"] = imageData!!.thumbnail!!
                            params["original"] = imageData!!.original!!
                        }

                        if (imageCover != null && flagCover) {
                            params["coverImageThumbnail"] = imageCover!!.thumbnail!!
                            params["coverImageOriginal"] = imageCover!!.original!!
                        }


                        params["website"] = etWebsite!!.text.toString().trim()
                        // Headline is sent only when it is non-empty, while website is always sent
                        // because validateOk requires it.
                        if (etHeadline!!.text.toString().trim().isNotEmpty()) {
                            params["headLine"] = etHeadline!!.text.toString().trim()
                        }

                        presenter.apiEditProfile(params)
                    }
                }
            }

            R.id.ivUserImage -> {
                flagImage = true
                showImage = 1
                checkPermissionStatus()
            }
        }
    }

    private fun init(view: View) {
        // The presenter is bound to this view before any click can trigger a request.
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        imagePicker = ImagePicker(this)

        getSampledImage = GetSampledImage()
        // userData stays null when nothing is stored under USER_DATA.
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
    }

    private fun setToolBar() {
        // The toolbar's back arrow acts like the system back button.
        toolbar!!.setNavigationOnClickListener(
            object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    activity?.onBackPressed()
                }
            }
        )
    }
}

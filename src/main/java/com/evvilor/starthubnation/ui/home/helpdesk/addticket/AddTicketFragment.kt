/*
 * Lets the user raise a helpdesk ticket with a description, a title picked from a spinner and an
 * optional image. When the view is created, it attaches the presenter and requests titles, which
 * then fill titlesList and the spinner. Tapping the image checks the storage permission and opens
 * the picker. The chosen file is downsampled into the external cache, previewed and uploaded, and
 * the returned URLs are kept in imageData. Submit sends the description, the selected title's id
 * and any uploaded URLs; on success it shows a toast and navigates back.
 */
package com.evvilor.starthubnation.ui.home.helpdesk.addticket

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.addticket.AddTicketData
import com.evvilor.starthubnation.model.branchlist.BranchData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.io.File

import okhttp3.RequestBody
import okhttp3.ResponseBody

class AddTicketFragment : Fragment(), AddTicketContract.View,
    ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener {
    /**
     * Backs the spinner. Each titles response replaces it entirely, so spinner positions index
     * into it directly.
     */
    private val titlesList = ArrayList<BranchData>()
    private lateinit var getSampledImage: GetSampledImage
    /**
     * Stays null until an image upload succeeds. Until then, submit sends no image fields.
     */
    private var imageData: ImageUrl? = null
    private lateinit var imagePicker: ImagePicker
    /**
     * Created along with the fragment, attached in init and detached in onDestroy.
     */
    private val presenter = AddTicketPresenter()
    /**
     * Created in init. Because it is nullable, showLoader calls before then do nothing.
     */
    private var loadingBox: LoadingDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_add_ticket, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setToolBar()
        clickEvents()
    }


    private fun setSpinner() {
        // A title with a null name throws here.
        val titles = titlesList.map { it.name!! }
        val adapter = ArrayAdapter<String>(
            activity!!,
            R.layout.spinner_item,
            R.id.spinner_text,
            titles
        )
        view!!.findViewById<Spinner>(R.id.spinner).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the result so imagePicker can handle its own picker request. This relies on
        // init having set imagePicker.
        imagePicker.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Opens the picker at once when the permission is already held. Otherwise it requests the
     * permission, and the picker opens later from onRequestPermissionsResult.
     */
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The request code must match the one handled in onRequestPermissionsResult.
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    AppConstants.MY_PERMISSIONS_REQUEST_STORAGE
                )
            } else {
                requestPermissions(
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
        when (requestCode) {
            AppConstants.MY_PERMISSIONS_REQUEST_STORAGE -> {
                // A grant opens the picker and a denial shows the storage-permission message. An
                // empty result array falls through to the last branch, which also opens the
                // picker.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.showImagePicker()

                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    this.context?.showMessageOKCancel(getString(R.string.storage_permission))
                } else {
                    imagePicker.showImagePicker()
                }
            }
        }
    }


    private fun clickEvents() {
        view!!.findViewById<ImageView>(R.id.ivAddImage).setOnClickListener {
            checkPermissionStatus()
        }
        view!!.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            // Checks run in order: non-blank description, then network, then a selected title. The
            // first one that fails shows a snack, and nothing is sent.
            if (view!!.findViewById<EditText>(R.id.etDes).text.toString().trim().isNotEmpty()) {
                if (context!!.isNetworkActive()) {
                    val map = HashMap<String, String>()
                    map.put("key", "API_KEY_PLACEHOLDER")
                    map.put("description", view!!.findViewById<EditText>(R.id.etDes).text.toString().trim())
                    // The spinner adapter is built from titlesList in the same order, so the
                    // selected position indexes the matching title. With no titles loaded there is
                    // no selection (-1), and nothing is sent.
                    val spinnerPosition = view!!.findViewById<Spinner>(R.id.spinner).selectedItemPosition
                    if (spinnerPosition < 0) {
                        view?.showSnack(R.string.sww_error)
                        return@setOnClickListener
                    }
                    // The selected title must carry an id, otherwise this throws.
                    map.put("titleId", titlesList[spinnerPosition]._id!!)
                    // The image fields are added only if an upload has already returned.
                    // Submitting while an upload is still running sends the ticket without them.
                    if (imageData != null) {
                        map.put("original", imageData?.original.toString())
                        map.put("thumbnail", imageData?.thumbnail.toString())
                    }
                    presenter.apiAddTicket(map)

                } else {
                    view?.showSnack(R.string.network_error)
                }

            } else {
                view?.showSnack(R.string.des_cannot_empty)
            }

        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // After detaching, presenter callbacks find a null view, so late responses are dropped.
        presenter.detachView()
    }


    /**
     * A response with no data leaves any earlier imageData in place.
     */
    override fun apiSuccess(data: ImageUrl?) {
        if (data != null) {
            imageData = data
        }
    }

    /**
     * Any successful response, even one with null data, shows the toast and leaves the screen.
     */
    override fun apiSuccess(data: AddTicketData?) {
        Toast.makeText(context, getString(R.string.msg_ticket), Toast.LENGTH_SHORT).show()
        activity?.onBackPressed()
    }

    /**
     * Builds a single multipart entry, with a key made from the field name "image" and the file's
     * name. The upload runs only when the network is active, but the preview is shown either way,
     * and nothing tells the user when the upload was skipped.
     */
    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            val map = HashMap<String, RequestBody>()
            map.put(
                RetrofitUtils.imageToRequestBodyKey(
                    "image",
                    imageFile.name
                ), RetrofitUtils.imageToRequestBody(imageFile)
            )
            if (context!!.isNetworkActive()) {
                presenter.apiUploadImage(map)
            }
            Glide.with(this).load(imageFile).into(view!!.findViewById<ImageView>(R.id.ivAddImage))
        }
    }

    /**
     * Downsamples the file into externalCacheDir with a size argument of 800. The result comes
     * back through onImageSampled because this fragment is registered as the listener. Each pick
     * creates a new GetSampledImage.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {
        if (imageFile != null) {
            val compressFilePath = activity?.externalCacheDir?.absolutePath
            if (compressFilePath != null) {
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(imageFile.absolutePath, compressFilePath, 800)
            } else
                // No cache dir to write a sampled copy to, so use the picked file as is
                onImageSampled(imageFile)
        }
    }

    override fun apiSuccessTitles(data: MutableList<BranchData>?) {
        titlesList.clear()
        // Null data leaves the list empty. The spinner then has no selection, so submit stops at
        // position -1.
        titlesList.addAll(data as ArrayList<BranchData>? ?: ArrayList())
        setSpinner()

    }

    private fun setToolBar() {
        view!!.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun init(view: View) {
        // The presenter must be attached before apiTitles so that its callbacks reach this view.
        getSampledImage = GetSampledImage()
        imagePicker = ImagePicker(this)
        imagePicker.setImagePickerListener(this)
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        // Without a network, titles are never requested and the spinner stays empty until the
        // screen is reopened.
        if (view.context.isNetworkActive()) {
            presenter.apiTitles()
        } else {
            view.showSnack(R.string.sww_error)
        }
    }


    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.showSomeWWerror()
    }


    override fun apiError(errorBody: ResponseBody?) {
        // Passes the server's error body on so it can be displayed against this view.
        activity?.displayApiError(errorBody, view)
    }

}

/*
 * Shows the user's meeting-room bookings in a swipe-to-refresh list and lets them cancel a booking
 * or invite a visitor to it. Every server call goes through the presenter, which answers through
 * the MyBookingsContract.View callbacks; these refill the list, remove a row, toggle the empty
 * text or stop the refresh spinner. Inviting opens a bottom sheet: the text option shares a
 * message through a chooser, while the QR option checks storage permission, builds an invite card
 * dialog, can upload a visitor photo through ImagePicker and GetSampledImage, asks the server for
 * a visitor QR code and shares a screenshot of the card. myBookingData is set by openBootomSheet
 * and dialogQR by openCode, so both must run before the card and visitor callbacks touch them.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.mybookings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.generateqr.QRData
import com.evvilor.starthubnation.model.mybookings.MyBookingData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getFormatFromDate
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.takeScreenShot
import java.io.File
import java.util.Date
import okhttp3.RequestBody
import okhttp3.ResponseBody

class MyBookingsFragment : Fragment(), MyBookingsContract.View, ImagePicker.ImagePickerListener,
        GetSampledImage.OnImageSampledListener{

    /**
     * Replaced on each openCode call; onImageSampled, apiSuccessVistor and the generate button all
     * act on the current card, and reading it before openCode throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialogQR : Dialog
    private val presenter = MyBookingsPresenter()
    private var loadingBox: LoadingDialog? = null
    /**
     * Adapter position of the last booking whose cancel action was tapped; apiSuccessCancel
     * removes whatever index this holds when the response arrives.
     */
    private var positionToDelete: Int = 0
    private lateinit var imagePicker:ImagePicker
    /**
     * URLs of the uploaded photo; when non-null, the generate action sends them as original and
     * thumbnail.
     */
    private var imageData: ImageUrl? = null
    private lateinit var getSampledImage: GetSampledImage
    /**
     * Request code that onRequestPermissionsResult matches to know the storage request is
     * answered.
     */
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    private var userData: SignUpData? = null
    /**
     * Booking chosen in openBootomSheet; openCode reads its cronTime for the card and its _id for
     * the visitor request.
     */
    private lateinit var myBookingData: MyBookingData

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_booking, container, false)
    }

    /**
     * Only stored; the photo reaches the server only if this arrives before the generate button is
     * tapped.
     */
    override fun apiSuccessImage(data: ImageUrl?) {
        imageData = data
    }

    /**
     * Builds a one-entry multipart map keyed by imageToRequestBodyKey("image", file name). The
     * upload runs only with a network, but the preview is set either way, so offline the card
     * shows a photo that imageData never gets.
     */
    override fun onImageSampled(imageFile: File?) {
        if (imageFile != null) {
            val map = HashMap<String,RequestBody>()
            map[RetrofitUtils.imageToRequestBodyKey("image", imageFile.name)] =
                    RetrofitUtils.imageToRequestBody(imageFile)

            if (context!!.isNetworkActive())
                presenter.apiUploadImage(map)

            Glide.with(this)
                    .load(imageFile)
                    .into(dialogQR.findViewById<ImageView>(R.id.ivAddImage))
        }
    }

    /**
     * Samples into the external cache dir with 800 as the size argument; with no cache dir the
     * original file goes straight to onImageSampled unsampled.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {
        if (imageFile != null) {
            val thumbPath = activity?.externalCacheDir?.absolutePath

            if (thumbPath != null) {
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(imageFile.absolutePath,thumbPath,800)
            } else {
                onImageSampled(imageFile)
            }
        }
    }

    /**
     * init must come first so the presenter is attached and the picker exists, and setRecyclerView
     * before hitApi so the adapter is in place when apiSuccessMyBooking notifies it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        setRecyclerView()
        hitApi()
        setRefresh()
    }

    private fun setRefresh() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener { hitApi() }
    }

    /**
     * With no context or no network, nothing is requested, so the spinner a swipe started is
     * stopped here.
     */
    private fun hitApi() {
        if (context != null && context!!.isNetworkActive())
            presenter.apiGetMyBookings(null)
        else {
            view?.showSnack(R.string.network_error)
            view?.findViewById<SwipeRefreshLayout>(R.id.swipe)?.isRefreshing = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any local broadcast with the action "refreshMyBookings" reloads the list.
        // Registered once, pairing with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(broadcastReceiver,
                IntentFilter("refreshMyBookings"))
    }

    /**
     * A property initializer, so it exists at construction even though onCreate, which registers
     * it, is written above.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            hitApi()
        }
    }

    /**
     * The adapter gets the dataList instance itself, which is why apiSuccessMyBooking and
     * apiSuccessCancel change that list in place and never replace it.
     */
    private fun setRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rvMyBookings).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvMyBookings).adapter = MyBookingsAdapter(context, dataList,
                object : MyBookingsAdapter.OnItemClickListener {
                    override fun onItemClick(myBookingData: MyBookingData, adapterPosition: Int) {
                        // Kept so the row can be removed once the server confirms the cancel.
                        positionToDelete = adapterPosition
                        showPopUpMsg(myBookingData)
                    }
                },
                object : MyBookingsAdapter.OnInviteItemClickListener {
                    override fun onItemClick( myBookingData: MyBookingData) {
                        openBootomSheet(myBookingData)
                    }
                })
    }

    @SuppressLint("SetTextI18n")
    private fun openBootomSheet(myBookingData: MyBookingData) {
        this.myBookingData = myBookingData
        val bottomSheet = BottomSheetDialog(context!!)
        bottomSheet.setContentView(R.layout.dialog_bottom_invitation)
        bottomSheet.findViewById<TextView>(R.id.tvBottomCancel)?.setOnClickListener {
            bottomSheet.dismiss()
        }

        bottomSheet.findViewById<TextView>(R.id.tvTextSimple)?.setOnClickListener {
            bottomSheet.dismiss()
            openShareSheet(myBookingData)
        }

        bottomSheet.findViewById<TextView>(R.id.tvQR)?.setOnClickListener {
            bottomSheet.dismiss()
            checkPermissionStatus()
        }

        bottomSheet.show()
    }

    /**
     * Disabling the name and number fields marks the card as generated; the tvGenrate click checks
     * that state to share the card instead of calling the server again.
     */
    override fun apiSuccessVistor(data: QRData?) {
        dialogQR.findViewById<EditText>(R.id.etName).isEnabled = false
        dialogQR.findViewById<EditText>(R.id.etNumber).isEnabled = false
        dialogQR.findViewById<ImageView>(R.id.ivQrCode).visibility =  View.VISIBLE
        val requestBuilder = Glide.with(context).load(data?.qrCodeUrl).listener(object: RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // Returning false lets Glide handle the failure itself; nothing is shared
                // automatically, but the relabelled button can still share the card.
                return false
            }

            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // Short delay so the QR code is drawn before the card is captured
                Handler().postDelayed({
                    shareSnapShort(dialogQR.findViewById<RelativeLayout>(R.id.rlTop))
                }, 500)
                // Returning false lets Glide put the drawable into ivQrCode itself.
                return false
            }

        })
        requestBuilder.into(dialogQR.findViewById<ImageView>(R.id.ivQrCode))

        dialogQR.findViewById<TextView>(R.id.tvGenrate).setText(R.string.invite)
    }


    /**
     * Captures rlTop as an image through takeScreenShot and shares its parsed Uri; the
     * read-permission flag lets the chosen app open that stream. context!! throws if the fragment
     * is detached.
     */
    fun shareSnapShort(rlTop: RelativeLayout?) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(rlTop?.takeScreenShot(context!!)))
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context?.startActivity(Intent.createChooser(shareIntent, context?.resources?.getString(R.string.share_via)))

    }

    /**
     * Without write access a permission request is made and openCode is reached from
     * onRequestPermissionsResult; with it the card opens at once.
     */
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE)
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_STORAGE)
            }

        } else {
            openCode()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker sees every result first. Only a successful gallery pick restarts the
        // permission check.
        imagePicker.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.REQ_CODE_GALLERY_IMAGE) {
            checkPermissionStatus()
        }
    }

    /**
     * Reads the saved user for the host name and branch name, either of which shows as "null" text
     * if missing.
     */
    private fun openCode() {
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        // Each card starts without a photo, so an earlier visitor's upload is not sent again.
        imageData = null

         dialogQR = Dialog(context)
        dialogQR.setContentView(R.layout.dialog_invite_card)
        dialogQR.findViewById<TextView>(R.id.tvHost).setText("${getString(R.string.text_host)} ${userData?.userName}")
        dialogQR.findViewById<TextView>(R.id.tvAppName).setText("${userData?.branchId?.name}, ${getString(R.string.app_name)}")
        // cronTime is taken as epoch milliseconds by Date(long), and the !! throws if the booking
        // has none.
        dialogQR.findViewById<TextView>(R.id.tvTimeNew).setText(getFormatFromDate(Date(myBookingData.cronTime!!), "MMMM dd yyyy,hh:mm a"))
        // Only the buttons or back close the card, so a stray tap outside doesn't drop the typed
        // name and number.
        dialogQR.setCanceledOnTouchOutside(false)
        dialogQR.findViewById<ImageView>(R.id.ivAddImage).setOnClickListener { imagePicker.showImagePicker() }
        dialogQR.findViewById<TextView>(R.id.tvGenrate).setOnClickListener {
            // A disabled number field means apiSuccessVistor already ran for this card.
            if (!dialogQR.findViewById<EditText>(R.id.etNumber).isEnabled) {
                shareSnapShort(dialogQR.findViewById<RelativeLayout>(R.id.rlTop))
            } else {

                val nameText = dialogQR.findViewById<EditText>(R.id.etName).text.toString()
                // Both fields are checked trimmed, name first, so if both are blank only the name
                // toast appears.
                if (nameText.trim().isEmpty().not()) {
                    val number = dialogQR.findViewById<EditText>(R.id.etNumber).text
                    if (number.trim().isEmpty().not()) {
                        val map = HashMap<String,String>()
                        map["key"] = "YOUR_API_KEY"
                        map["bookingId"]= myBookingData._id.toString()
                        map["phoneNumber"] = dialogQR.findViewById<EditText>(R.id.etNumber).text.toString().trim()
                        map["name"] = dialogQR.findViewById<EditText>(R.id.etName).text.toString().trim()
                        // countryCode is always this fixed value; the number field is sent without
                        // one.
                        map["countryCode"] = "+91"
                        // Photo fields are sent only if an upload finished for this card, since
                        // openCode reset imageData.
                        if (imageData != null) {
                            map["original"] = imageData?.original.toString()
                            map["thumbnail"] = imageData?.thumbnail.toString()
                        }
                        presenter.apiGenerateVistorCard(map)
                    } else {
                        Toast.makeText(context, R.string.phone_cannot_empty, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, R.string.name_cannot_empty, Toast.LENGTH_SHORT).show()
                }
            }
        }


        dialogQR.show()
    }

    /**
     * Granted opens the card, denied shows the storage explanation, and an empty result array
     * falls to the else branch and opens the card anyway.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            when {
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED -> openCode()
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED ->
                    context?.showMessageOKCancel(context!!.getString(R.string.storage_permission))
                else -> {
                    openCode()
                }
            }
        }
    }

    /**
     * Shares a plain-text invitation through a chooser, with no server call.
     */
    private fun openShareSheet(myBookingData: MyBookingData) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        // cronTime must be non-null, or the !! throws. The message pairs the meeting date with
        // startTime.
        val messageContent = "Hey! Good day. This is to inform you that we are having a meeting on  ${getFormatFromDate(Date(myBookingData.cronTime!!), "MMMM dd yyyy")} at ${myBookingData.startTime}. Hope you see you there.invite.example"
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageContent)
        // The chooser is started only while the fragment has a context.
        context?.let {
            it.startActivity(Intent
                    .createChooser(shareIntent,
                            getString(R.string.share_app)))
        }
    }

    /**
     * Yes sends the cancel for the booking's _id (the !! throws if it is null) or shows a network
     * snack; the row stays until apiSuccessCancel. Both buttons close the dialog.
     */
    private fun showPopUpMsg(myBookingData: MyBookingData) {
        val alertDialogBuilder = AlertDialog.Builder(context!!)
        // set message of alert dialog
        alertDialogBuilder.setMessage(getString(R.string.cancel_booking_message))
        alertDialogBuilder.setPositiveButton(getString(R.string.option_yes)) { dialog, id ->
            if (context != null && context!!.isNetworkActive()) {
                presenter.apiCancelBookings(myBookingData._id!!)
            }else {
                view?.showSnack(R.string.network_error)
            }
            dialog.cancel()
        }
        alertDialogBuilder.setNegativeButton(getString(R.string.option_no)) { dialog, _ -> dialog.cancel() }
        alertDialogBuilder.show()
    }

    /**
     * Runs on every onViewCreated, so a recreated view attaches the presenter again and gets a new
     * loader and picker bound to this fragment.
     */
    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        getSampledImage = GetSampledImage()
        imagePicker = ImagePicker(this)
        imagePicker.setImagePickerListener(this)
    }

    /**
     * Null-safe, so a call before init does nothing.
     */
    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * The error shows only with a view, then the spinner is stopped.
     */
    override fun apiFaliure() {
        if (view != null)
            view!!.showSomeWWerror()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false

    }

    /**
     * displayApiError receives the view so it can show the message on it.
     */
    override fun apiError(errorBody: ResponseBody?) {
        if (activity != null) {
            activity!!.displayApiError(errorBody, view)
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    /**
     * Removes the stored position and animates only that row.
     */
    override fun apiSuccessCancel(data: SignUpData?) {
        view?.showSnack(getString(R.string.msg_booking_canceled))
        dataList.removeAt(positionToDelete)
        view!!.findViewById<RecyclerView>(R.id.rvMyBookings).adapter?.notifyItemRemoved(positionToDelete)
    }

    /**
     * Shared with the adapter and never reassigned.
     */
    private val dataList = ArrayList<MyBookingData>()
    override fun apiSuccessMyBooking(data: List<MyBookingData>?) {
        // Clearing and refilling keeps the adapter's list instance valid.
        dataList.clear()
        // null data counts as no bookings; any other data must be an ArrayList, or the cast throws.
        dataList.addAll(data as ArrayList<MyBookingData>? ?: ArrayList())
        // Zero bookings show tvNoData; one or more hide it, e.g. three bookings leave it GONE.
        if (dataList.isEmpty())
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

        // A full refresh, since the whole list may have changed.
        view!!.findViewById<RecyclerView>(R.id.rvMyBookings).adapter?.notifyDataSetChanged()
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }

    override fun onDestroyView() {
        // Detached with the view, so late responses don't reach a view that is gone; init attaches
        // again when the view comes back.
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * Unregisters the receiver from onCreate; activity!! throws if the fragment is no longer
     * attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(broadcastReceiver)
        presenter.detachView()
    }

}

/*
 * Lists meeting rooms for today or tomorrow, lets a logged-in user book the slots picked in the
 * list, and then offers to share the booking as plain text or as a visitor card with a QR code.
 * The spinner sets type and asks the presenter for rooms. apiSuccess refills dataList, which the
 * adapter also holds, and the Slot objects in that list carry the selection flags. Book Now scans
 * those flags, with isSlotSelected setting slotsLeft, position and slotPrize and getSelectedSlots
 * setting name, amenityId and isExtraCredit, so isSlotSelected has to run before any amount is
 * worked out. After a booking, the QR path goes through the storage permission to openCode, which
 * needs myBookingData set by openBootomSheet; apiSuccessVistor then loads the QR image into
 * dialogQR and shares a screenshot of it.
 */
package com.evvilor.starthubnation.ui.home.meetingroom.availablespace

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomSheetDialog
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.InputFilter
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.generateqr.QRData
import com.evvilor.starthubnation.model.meeting.MeetingData
import com.evvilor.starthubnation.model.meeting.Slot
import com.evvilor.starthubnation.model.mybookings.MyBookingData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getFormatFromDate
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror
import com.evvilor.starthubnation.utils.takeScreenShot
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.dialog_booking_sumary.*
import kotlinx.android.synthetic.main.dialog_bottom_invitation.*
import kotlinx.android.synthetic.main.dialog_confirmbooking.*
import kotlinx.android.synthetic.main.dialog_invite_card.*
import kotlinx.android.synthetic.main.fragment_available_space.*
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Receives the presenter's callbacks as its view, and receives image picker and image sampler
 * results. The presenter is attached in init and detached in onDestroyView.
 */
class AvailableSpaceFragment : Fragment(), AvailableSpaceContract.View,
    ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener {

    /**
     * One presenter serves every request here: room list, booking, image upload and visitor card.
     * Its results come back through the overridden api* methods.
     */
    private val presenter = AvailableSpacePresenter()
    private var loadingBox: LoadingDialog? = null
    private lateinit var getSampledImage: GetSampledImage
    /**
     * This is the same list object the adapter shows. The selected flags read by isSlotSelected
     * and getSelectedSlots live on the Slot objects inside it.
     */
    private val dataList = ArrayList<MeetingData>()
    private lateinit var imagePicker: ImagePicker
    private var userData: SignUpData? = null
    /**
     * Set only in openBootomSheet and read in openCode, so openCode must not run before a booking
     * has succeeded.
     */
    private lateinit var myBookingData: MyBookingData
    /**
     * Filled by a successful image upload. openCode adds its original and thumbnail to the card
     * request only when it is non-null.
     */
    private var imageData: ImageUrl? = null
    /**
     * Created in openCode. apiSuccessVistor and onImageSampled write into it, so both rely on
     * openCode having run first.
     */
    private lateinit var dialogQR: Dialog
    private val MY_PERMISSIONS_REQUEST_STORAGE = 20
    /**
     * Count of slots the selected room still covers, worked out in isSlotSelected as timeLeft /
     * slotType with integer division; for example 100 / 30 gives 3.
     */
    private var slotsLeft: Int = 0
    /**
     * Price per slot, kept as text and parsed with Integer.parseInt wherever an amount is
     * computed; "0" sends Book Now straight to the confirm dialog.
     */
    private var slotPrize: String="0"
    /**
     * 1 for the first spinner entry (Today) and 2 for the second (Tomorrow). It is sent with the
     * room list request and with every booking request.
     */
    private var type: Int = 1
    private var amenityId: String = ""
    private var name: String = ""
    private var position = 0
    private var startTime: String = ""
    private var isExtraCredit: Boolean = false
    private val debug = false
    private val merchant_Key = "YOUR_MERCHANT_KEY"
    private val merchant_ID = "YOUR_MERCHANT_ID"
    private val furl = "https://www.payumoney.com/mobileapp/payumoney/failure.php"
    private val surl = "https://www.payumoney.com/mobileapp/payumoney/success.php"
    private val salt = "YOUR_SALT"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_available_space, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init attaches the presenter and sends the first room request before the list is wired.
        // The reply arrives asynchronously, so setRecyclerView still runs before apiSuccess can
        // touch rvData.
        setSpinner()
        init(view)
        setRecyclerView()
        clickEvents()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Locks both inputs, and the Generate button in openCode checks exactly this (etNumber
     * disabled) to switch from sending a request to sharing. The button label changes to invite to
     * match.
     */
    override fun apiSuccessVistor(data: QRData?) {

        dialogQR.etName.isEnabled = false
        dialogQR.etNumber.isEnabled = false
        dialogQR.ivQrCode.visibility = View.VISIBLE
        Glide.with(context)
            .load(data?.qrCodeUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: com.bumptech.glide.load.DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The half-second wait gives the card time to draw the loaded QR image before
                    // rlTop is captured as a screenshot.
                    Handler().postDelayed({
                        shareSnapShort(dialogQR.rlTop)
                    }, 500)
                    // Returning false lets Glide put the drawable into the ImageView itself.
                    return false
                }
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Nothing is shared on failure, but the inputs stay locked, so the next
                    // Generate click takes the share branch.
                    return false
                }
            })
            .into(dialogQR.findViewById<ImageView>(R.id.ivQrCode))
        dialogQR.tvGenrate.setText(R.string.invite)
    }

    /**
     * Builds one form fragment with a trailing ampersand; for example, concatParams("txnid", "42")
     * gives "txnid=42&".
     */
    protected fun concatParams(key: String, value: String): String {
        return key + "=" + value + "&"
    }

    // Lowercase hex SHA-512 digest of the UTF-8 bytes of str
    fun hashCal(str: String): String {
        val hashString = StringBuilder()
        try {
            val messageDigest = MessageDigest.getInstance("SHA-512")
            messageDigest.reset()
            messageDigest.update(str.toByteArray(charset("UTF-8")))
            val mdbytes = messageDigest.digest()
            for (b in mdbytes) {
                // Masking with 0xff keeps negative bytes positive, so byte -1 becomes "ff" rather
                // than "ffffffff". The next line pads a single digit, so 0x0a becomes "0a".
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length == 1) hashString.append("0")
                hashString.append(hex)
            }
        } catch (ignored: NoSuchAlgorithmException) {
        }
        return hashString.toString()
    }

    /**
     * Posts the form-encoded string passed as the first argument and reads the JSON reply. It
     * returns its payment_hash, or "" when the key is absent or any exception occurs;
     * onPostExecute closes the progress dialog and shows a toast when the result is empty.
     */
    private inner class GetHashesFromServerTask : AsyncTask<String, String, String>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage("Please wait...")
            progressDialog!!.show()
        }

        override fun doInBackground(vararg postParams: String): String {
            var merchantHash = ""
            try {
                val url = URL("https://payu.herokuapp.com/get_hash")

                val postParam = postParams[0]
                val postParamsBuffer = postParam.toByteArray(charset("UTF-8"))

                // make a HTTP connection to fetch hash from server
                val conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                // The length is taken from the encoded bytes, not the characters, so multibyte
                // text gets a correct header.
                conn.setRequestProperty("Content-Length", postParamsBuffer.size.toString())
                conn.doOutput = true
                conn.outputStream.write(postParamsBuffer)

                // Get the response from the server
                val responseInputStream = conn.inputStream
                val responseStringBuffer = StringBuffer()
                var byteContainer = ByteArray(1024)
                // Reads in chunks of up to 1024 bytes until read returns -1 at end of stream.
                var i = responseInputStream.read(byteContainer)
                while (i != -1) {
                    responseStringBuffer.append(String(byteContainer, 0, i))
                    i = responseInputStream.read(byteContainer)
                }

                // Parse the JSON string and fetch the hash
                val response = JSONObject(responseStringBuffer.toString())

                // Only payment_hash is picked up; all other keys are ignored.
                val it = response!!.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    when (key) {
                        // Pick the payment hash
                        "payment_hash" -> merchantHash = response.getString(key)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return merchantHash
        }

        override fun onPostExecute(merchantHash: String) {
            super.onPostExecute(merchantHash)

            progressDialog!!.dismiss()
            if (merchantHash.isEmpty() || merchantHash == "") {
                Toast.makeText(context, "Could not generate hash", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds its pattern from the two counts; for example, (5, 2) compiles
     * "[0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?". filter returns "" to drop the incoming text, or null
     * to keep it.
     */
    inner class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        internal var mPattern: Pattern

        init {
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?")
        }

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {

            // The match is run on dest, which is the field's text before this edit is applied.
            val matcher = mPattern.matcher(dest)
            return if (!matcher.matches())
                ""
            else
                null
        }
    }

    override fun apiSuccessImage(data: ImageUrl?) {
        // Kept for openCode's visitor card request.
        imageData = data
    }

    /**
     * Uploads the file as a multipart part under the "image" key when the network is up. It always
     * shows the local file in the card's ivAddImage, so the preview can change even if no upload
     * happens.
     */
    override fun onImageSampled(imageFile: File?) {
        imageFile?.let {
            val requestBodyMap = HashMap<String, RequestBody>()
            requestBodyMap.put(
                RetrofitUtils.imageToRequestBodyKey("image", imageFile.name),
                RetrofitUtils.imageToRequestBody(imageFile)
            )

            if (context!!.isNetworkActive()) {
                presenter.apiUploadImage(requestBodyMap)
            }
            Glide.with(this)
                .load(imageFile)
                .into(dialogQR.findViewById<ImageView>(R.id.ivAddImage))
        }
    }

    /**
     * Downsamples the pick into the external cache directory, passing 800 to sampleImage. When
     * there is no cache directory, the picked file goes straight to onImageSampled.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {
        imageFile?.let {
            activity?.externalCacheDir?.absolutePath?.let {
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(imageFile.absolutePath, it, 800)
            } ?: onImageSampled(imageFile)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imagePicker.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Every result goes to imagePicker first. A gallery pick returning OK restarts the
            // card flow through the permission check.
            if (requestCode == AppConstants.REQ_CODE_GALLERY_IMAGE)
                checkPermissionStatus()
        }
    }

    /**
     * The else after showDialog belongs to the slotPrize check, and the last else belongs to
     * isSlotSelected. For a priced room, the confirm dialog opens when the number of selected
     * slots is at most slotsLeft, and the payment summary opens otherwise; a free room always gets
     * the confirm dialog. For example, price 500, slotsLeft 2 and 3 selected opens the payment
     * summary.
     */
    private fun clickEvents() {
        tvBookNow.setOnClickListener {
            if (context != null && context!!.checkLoginStatus()) {
                if (isSlotSelected())
                    if(!slotPrize.equals("0"))
                    if (getSelectedSlots().size <= slotsLeft) {
                        showDialog()
                    } else {
                        showPaymentDialog()
                    }
                else
                    showDialog()
                else {
                    view?.let {
                        view!!.showSnack(getString(R.string.error_select_slot))
                    }
                }

            }
        }
    }

    /**
     * Uses position, slotsLeft and slotPrize from the isSlotSelected call in clickEvents. The time
     * range runs from the first selected slot's start to the last one's end, in list order.
     */
    private fun showPaymentDialog() {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.setContentView(R.layout.dialog_booking_sumary)
        dialog.toolbarDialog.setNavigationOnClickListener {
            dialog.dismiss()
        }
        dialog.tvName.text = dataList[position].name
        if (type == 1)
            dialog.tvDate.text = "Today"
        else
            dialog.tvDate.text = "Tomorrow"
        val bookedSlots = getSelectedSlots()
        dialog.tvTime.text = "${bookedSlots[0].start}-${bookedSlots[bookedSlots.size - 1].end}"
        // With 3 selected, slotsLeft 1 and price 500, the total and the amount paid are both (3 -
        // 1) * 500 = 1000, and the next line's full amount is 1500.
        dialog.tvTotal.text = "Total Amount ${getString(R.string.currency)}${(getSelectedSlots().size - slotsLeft) * Integer.parseInt(slotPrize)}"
        dialog.tvActualPaid.text = "${getString(R.string.currency)}${(getSelectedSlots().size - slotsLeft) * Integer.parseInt(slotPrize)}"
        dialog.tvTotalAmount.text = "${getString(R.string.currency)}${getSelectedSlots().size * Integer.parseInt(slotPrize)}"

        // The discount line gets a minus sign only when some free slots apply; with slotsLeft 0 it
        // shows the currency followed by 0.
        if (!slotsLeft.equals(0)) {
            dialog.tvAmountLess.text =
                "-${getString(R.string.currency)}${slotsLeft * Integer.parseInt(slotPrize)}"
        } else {
            dialog.tvAmountLess.text =
                "${getString(R.string.currency)}${slotsLeft * Integer.parseInt(slotPrize)}"

        }
        dialog.tvConfirmBooking.setOnClickListener {
            // Books first and then closes; the result returns through apiSuccessBooking or
            // apiError.
            hitFinalApi()
            dialog.cancel()
        }
        dialog.show()
    }

    /**
     * extraPaidSlots is size - slotsLeft with no floor. Its only caller is the payment dialog,
     * which opens when size exceeds slotsLeft, so the value is at least 1.
     */
    private fun hitFinalApi() {
        val map = HashMap<String, String>()
        map["slots"] = Gson().toJson(getSelectedSlots())
        map["isExtraCredits"] = isExtraCredit.toString()
        map["key"] = "YOUR_API_KEY"
        map["amenitiyId"] = amenityId
        map["type"] = type.toString()
        map["extraPaidSlots"] = (getSelectedSlots().size - slotsLeft).toString()
        if (context!!.isNetworkActive()) {
            presenter.apiBookRooms(map)
        } else view?.let { it.showSnack(R.string.network_error) }
    }

    private fun showDialog() {
        // Read before the message is built because getSelectedSlots also refreshes name, which the
        // text uses.
        val bookedSlots = getSelectedSlots()
        val dialog = Dialog(context, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_confirmbooking)
        dialog.tvText.text =
            "Are you sure you want to book $name from ${bookedSlots[0].start} to ${bookedSlots[bookedSlots.size - 1].end} ?"
        dialog.tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.tvConfirm.setOnClickListener {
            val map = HashMap<String, String>()
            map["slots"] = Gson().toJson(getSelectedSlots())
            map["key"] = "YOUR_API_KEY"
            map["isExtraCredits"] = isExtraCredit.toString()
            // The count is floored at zero. For example, 2 selected with slotsLeft 4 sends "0",
            // and 5 selected sends "1".
            if (getSelectedSlots().size > slotsLeft)
                map["extraPaidSlots"] = (getSelectedSlots().size - slotsLeft).toString()
            else
                map["extraPaidSlots"] = "0"
            map["amenitiyId"] = amenityId
            map["type"] = type.toString()
            presenter.apiBookRooms(map)
            dialog.dismiss()
        }
        dialog.show()
    }

    override fun apiSuccessBooking(data: MyBookingData?) {
        // startTime is captured before hitApi, whose reply replaces dataList and the selections
        // held in it.
        startTime = getSelectedSlots()[0].start.toString()
        // Local broadcast that asks any registered receiver to reload the user's bookings.
        LocalBroadcastManager.getInstance(context!!)
            .sendBroadcast(Intent("refreshMyBookings"))
        hitApi()
        // The count still reads the current dataList because the refresh is asynchronous. Bookings
        // with paid slots only show the server message; others get the share sheet, which expects
        // non-null data.
        if(getSelectedSlots().size > slotsLeft){
            showPopUpMsg(data?.message.toString())
        }else{
            openBootomSheet(data!!)
        }

    }

    private fun showPopUpMsg(message: String) {
        // setCancelable(false) means only the OK button closes this dialog.
        val builder = AlertDialog.Builder(view?.context!!)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.ok)
        ) { dialog, which -> dialog.cancel() }
        builder.show()
    }

    @SuppressLint("SetTextI18n")
    private fun openBootomSheet(bookingData: MyBookingData) {
        myBookingData = bookingData
        val bottomSheet = BottomSheetDialog(context!!)
        bottomSheet.setContentView(R.layout.dialog_bottom_invitation)
        bottomSheet.tvBottomCancel.setOnClickListener {
            bottomSheet.dismiss()
        }
        bottomSheet.tvTextSimple.setOnClickListener {
            bottomSheet.dismiss()
            openShareSheet(bookingData)
        }
        bottomSheet.tvQR.setOnClickListener {
            bottomSheet.dismiss()
            checkPermissionStatus()
        }
        bottomSheet.show()
    }

    /**
     * Both rationale branches make the same request, and the answer comes back to
     * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE. When storage access is
     * already granted, the card opens at once.
     */
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(
                context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_STORAGE
                )
            } else {

                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_STORAGE
                )
            }
        } else {
            openCode()
        }
    }

    private fun openCode() {
        // User data is loaded again from preferences so the host name and branch are current.
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        dialogQR = Dialog(context)
        dialogQR.setContentView(R.layout.dialog_invite_card)
        dialogQR.findViewById<TextView>(R.id.tvHost).text =
            "${getString(R.string.text_host)} ${userData?.userName}"
        dialogQR.findViewById<TextView>(R.id.tvAppName).text =
            "${userData?.branchId?.name}, ${getString(R.string.app_name)}"
        dialogQR.findViewById<TextView>(R.id.tvTimeNew).text =
            getFormatFromDate(Date(myBookingData.cronTime!!), "MMMM dd yyyy,hh:mm a")

        // Touching outside does not close the card, so a half-filled form is not lost.
        dialogQR.setCanceledOnTouchOutside(false)
        dialogQR.ivAddImage.setOnClickListener {
            imagePicker.showImagePicker()
        }
        dialogQR.findViewById<TextView>(R.id.tvGenrate).setOnClickListener {
            // A disabled number field means apiSuccessVistor has already produced the card, so the
            // button only shares it again.
            if (!dialogQR.etNumber.isEnabled) {
                shareSnapShort(dialogQR.rlTop)
            } else {
                // Name is checked before phone, so at most one toast appears per click.
                if (dialogQR.etName.text.toString().trim().isEmpty()) {
                    Toast.makeText(
                        context,
                        R.string.name_cannot_empty, Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (dialogQR.etNumber.text.toString().trim().isEmpty()) {
                        Toast.makeText(
                            context,
                            R.string.phone_cannot_empty, Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        var map = HashMap<String, String>()
                        map["key"] = "YOUR_API_KEY"
                        map["bookingId"] = myBookingData.bookingId.toString()
                        map["phoneNumber"] = dialogQR.etNumber.text.toString().trim()
                        map["name"] = dialogQR.etName.text.toString().trim()
                        // The country code is always this fixed value, whatever number is typed.
                        map["countryCode"] = "+91"
                        if (imageData != null) {
                            map["original"] = imageData?.original.toString()
                            map["thumbnail"] = imageData?.thumbnail.toString()
                        }
                        presenter.apiGenerateVistorCard(map)
                    }
                }
            }
        }
        dialogQR.show()
    }

    /**
     * The screenshot's file path becomes the EXTRA_STREAM URI. The read-permission flag lets the
     * chosen app open that file.
     */
    fun shareSnapShort(rlTop: RelativeLayout?) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        var path: String? = null
        rlTop?.let {
            path = rlTop.takeScreenShot(context!!)
        }
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context?.startActivity(
            Intent.createChooser(
                share,
                context?.resources?.getString(R.string.share_via)
            )
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A denial shows the storage message. An empty result array, as when the request is
        // interrupted, falls through to the last branch and opens the card anyway.
        if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                openCode()

            } else if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_DENIED
            ) {
                context?.let {
                    it.showMessageOKCancel(
                        it.getString(R.string.storage_permission)
                    )
                }
            } else {
                openCode()
            }
        }
    }

    private fun openShareSheet(myBookingData: MyBookingData) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Hey! Good day. This is to inform you that we are having a meeting on  "+spinner.selectedItem.toString()+" at $startTime\n" + "invite.example"
        )
        startActivity(
            Intent.createChooser(
                sendIntent,
                resources.getString(R.string.share_app)
            )
        )
    }

    /**
     * break leaves only the inner loop, so the outer loop keeps going. With selections in several
     * rooms, the last such room sets slotsLeft, position and slotPrize; for example, timeLeft 90
     * and slotType 30 give slotsLeft 3.
     */
    private fun isSlotSelected(): Boolean {
        var isSelected = false
        for (i in 0 until dataList.size)
            for (j in dataList[i].slots!!.indices) {
                if (dataList[i].slots!![j].selected) {
                    isSelected = true
                    slotsLeft = dataList[i].timeLeft!! / dataList[i].slotType!!
                    position = i
                    slotPrize = dataList[i].price.toString()
                    break
                }
            }
        return isSelected
    }

    /**
     * Rescans the whole list on every call and returns slots in list order. Like isSlotSelected,
     * name, amenityId and isExtraCredit end up taken from the last room holding a selected slot.
     */
    private fun getSelectedSlots(): ArrayList<Slot> {
        val selectedSlots = ArrayList<Slot>()
        for (i in 0 until dataList.size)
            for (j in dataList[i].slots!!.indices) {
                if (dataList[i].slots!![j].selected) {
                    name = dataList[i].name!!
                    amenityId = dataList[i]._id!!
                    isExtraCredit = dataList[i].isExtraCredits!!
                    selectedSlots.add(dataList[i].slots!![j])
                }
            }
        return selectedSlots
    }

    private fun hitApi() {
        // When there is no context or no network, a snackbar replaces the request and the list is
        // left as it was.
        if (context != null && context!!.isNetworkActive()) {
            val map = HashMap<String, String>()
            map["key"] = "YOUR_API_KEY"
            map["type"] = type.toString()
            presenter.apiMeetingRooms(map)
        } else view?.let { it.showSnack(R.string.network_error) }
    }

    private fun init(view: View) {
        presenter.attachView(this)
        loadingBox = LoadingDialog(view.context)
        getSampledImage = GetSampledImage()
        // The picker gets this fragment so its results return through onActivityResult and the
        // listener methods above.
        imagePicker = ImagePicker(this)
        imagePicker.setImagePickerListener(this)
        userData = PrefsManager.get().getObject(AppConstants.USER_DATA, SignUpData::class.java)
        hitApi()
    }

    private fun setRecyclerView() {
        rvData.layoutManager = LinearLayoutManager(context)
        // The adapter receives dataList itself, not a copy, which is why apiSuccess only has to
        // refill it and notify.
        rvData.adapter = AvailableSpaceAdapter(context, dataList)
    }

    override fun showLoader(isLoading: Boolean) {
        // The presenter switches this dialog on and off around its requests.
        loadingBox?.setLoading(isLoading)
    }

    override fun apiFaliure() {
        view?.let { it.showSomeWWerror() }
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let { it.displayApiError(errorBody, view) }
    }

    override fun apiSuccess(data: List<MeetingData?>?) {
        dataList.clear()
        // The list is filled in place because the adapter holds this same dataList. null data
        // counts as no rooms; any other data must be an ArrayList for the cast to succeed.
        dataList.addAll(data as ArrayList<MeetingData>? ?: ArrayList())
        // Needed because the list was changed in place and the adapter is not told otherwise.
        rvData.adapter.notifyDataSetChanged()
    }

    private fun setSpinner() {
        val spinnerArray = ArrayList<String>()
        spinnerArray.add("Today")
        spinnerArray.add("Tomorrow")
        spinner.adapter =
            ArrayAdapter(activity, R.layout.item_spinner_color, R.id.text1, spinnerArray)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // Position 0 (Today) maps to type 1 and position 1 (Tomorrow) to type 2, and
                // either choice reloads the rooms.
                when (pos) {
                    0 -> {
                        type = 1
                        hitApi()
                    }
                    1 -> {
                        type = 2
                        hitApi()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroyView() {
        // Detached with the view, so a pending answer doesn't reach a view that is gone; init
        // attaches again when the view comes back.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }
}

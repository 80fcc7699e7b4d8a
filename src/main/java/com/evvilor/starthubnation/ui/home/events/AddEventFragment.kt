/*
 * Presents a form for creating a new event or editing an existing one, validates it and sends the
 * fields as a string map through AddEventPresenter. onViewCreated runs init, which fills today's
 * date and time, attaches the presenter and fetches communities; it then wires clicks and the
 * toolbar and finally pre-fills the form from a JSON "eventData" argument. Images take the path
 * ivAddImage, storage permission, ImagePicker, GetSampledImage and a multipart upload, and the
 * returned ImageUrl is kept in imageData, which posting requires. The presenter calls back into
 * apiSuccess, apiSuccessCommunityList, apiSuccessAddEvent and the error methods, which share
 * imageData, communityData and dataEvent with the click handlers.
 */
package com.evvilor.starthubnation.ui.home.events

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.ImageUrl
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.model.communitylist.CommunityListData
import com.evvilor.starthubnation.model.eventdetail.EventDetailData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.GetSampledImage
import com.evvilor.starthubnation.utils.ImagePicker
import com.evvilor.starthubnation.utils.RetrofitUtils
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.getFormatFromDate
import com.evvilor.starthubnation.utils.getFormatFromDateUTC
import com.evvilor.starthubnation.utils.isNetworkActive
import com.evvilor.starthubnation.utils.parseDateLocal
import com.evvilor.starthubnation.utils.showMessageOKCancel
import com.evvilor.starthubnation.utils.showSnack
import com.evvilor.starthubnation.utils.showSomeWWerror

import java.io.File
import java.util.Calendar
import java.util.Date

import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Implementing the view contract, the click listener and both image listeners lets the presenter,
 * every clickable view, the picker and the sampler all report back to this one instance.
 */
class AddEventFragment : Fragment(), AddEventContract.View, View.OnClickListener,
        ImagePicker.ImagePickerListener, GetSampledImage.OnImageSampledListener {

    /**
     * Created in init only when a view exists, so showLoader does nothing before that.
     */
    private var loadingBox: LoadingDialog? = null
    /**
     * Set in init before any click can reach showDatePicker, which dereferences it with !!; it
     * holds the last date picked.
     */
    private var myCalendar: Calendar? = null
    /**
     * Filled by apiSuccessCommunityList in server order; the spinner adapter is built from it in
     * the same order, so a spinner position indexes straight into this list.
     */
    private val communityData = ArrayList<CommunityListData>()
    private val presenter = AddEventPresenter()
    /**
     * Must stay equal to the date part of the "dd MMM yyyy h:mm a" pattern used when the date and
     * time labels are parsed back in validateOk and onClick.
     */
    private var dateFormat = "dd MMM yyyy"
    /**
     * Becomes non-null only after an upload succeeds or an edited event supplies its images;
     * validateOk refuses to post while it is null.
     */
    private var imageData: ImageUrl? = null
    private lateinit var getSampledImage: GetSampledImage
    private lateinit var imagePicker: ImagePicker
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 19
    /**
     * Non-null only in edit mode; apiSuccessAddEvent uses it to choose between the edit and the
     * create ending, and its _id becomes the eventId sent.
     */
    private var dataEvent: EventDetailData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_event, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        clickEvents()
        setToolBar()
        getDataFromBack()
    }

    /**
     * Runs last in onViewCreated, so its values replace the defaults written by init. Without an
     * "eventData" key the form stays in create mode.
     */
    private fun getDataFromBack() {
        arguments?.let {
            if (it.containsKey("eventData")) {
                view!!.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.edit_an_event)
                view!!.findViewById<TextView>(R.id.tvPost).text = getString(R.string.edit_event)

                val gson = Gson()
                dataEvent = gson.fromJson(arguments?.getString("eventData"), EventDetailData::class.java)

                view!!.findViewById<EditText>(R.id.etEventName).setText(dataEvent?.name)
                view!!.findViewById<TextView>(R.id.tvVenue).setText(dataEvent?.venue)
                view!!.findViewById<EditText>(R.id.etDes).setText(dataEvent?.description)

                Glide.with(this).load(dataEvent?.images?.thumbnail)
                        .into(view!!.findViewById<ImageView>(R.id.ivAddImage))

                // The stored date must be present, because the !! throws otherwise. The same value
                // fills both the date and the time label.
                view!!.findViewById<TextView>(R.id.tvEventDate).setText(getFormatFromDate(Date(dataEvent?.date!!), dateFormat))
                view!!.findViewById<TextView>(R.id.tvEventTime).setText(getFormatFromDate(Date(dataEvent?.date!!), "hh:mm a"))

                // Reusing the existing images lets an edit pass validateOk without uploading a new
                // picture.
                imageData = dataEvent?.images

                // equals on a nullable string returns false for null, so a missing eventType
                // leaves the event public.
                if (dataEvent?.eventType.equals("PRIVATE")) {
                    view!!.findViewById<SwitchCompat>(R.id.switchPrivate).isChecked = true
                }

            }
        }
    }

    private fun setToolBar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Rewrites only the date label. The time label keeps its value, so a time that was valid for a
     * later day can become past, which validateOk catches.
     */
    private fun updateLabel() {
        val myFormat = "dd MMM yyyy"
        view!!.findViewById<TextView>(R.id.tvEventDate).text = getFormatFromDate(myCalendar?.time!!, myFormat)
    }

    private fun clickEvents() {
        view!!.findViewById<TextView>(R.id.tvEventDate).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvEventTime).setOnClickListener(this)
        view!!.findViewById<SwitchCompat>(R.id.switchEvent).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvPost).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.ivAddImage).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvVenue).setOnClickListener(this)
    }

    override fun apiSuccess(data: ImageUrl?) {
        data?.let {
            imageData = it
        }
    }

    /**
     * When the activity has no external cache directory, sampling is skipped and the original file
     * goes straight to onImageSampled. Otherwise a fresh sampler is given the file, the cache path
     * and 800, and reports back through onImageSampled.
     */
    override fun onImageSelectedFromPicker(imageFile: File?) {
        imageFile?.let { mFile ->
            activity?.externalCacheDir?.absolutePath?.let { outputPath ->
                getSampledImage = GetSampledImage()
                getSampledImage.setListener(this)
                getSampledImage.sampleImage(mFile.absolutePath, outputPath, 800)
            } ?: this.onImageSampled(mFile)

        }
    }

    /**
     * Builds a one-entry multipart map keyed from the file name. The preview changes at once, but
     * imageData changes only when apiSuccess returns.
     */
    override fun onImageSampled(imageFile: File?) {
        imageFile?.let {
            val requestBodyMap = HashMap<String, RequestBody>()
            val key = RetrofitUtils.imageToRequestBodyKey("image", it.name)
            val value = RetrofitUtils.imageToRequestBody(it)
            requestBodyMap.put(key, value)
            // With no network the upload is skipped silently, so imageData keeps its old value
            // while the preview shows the new file.
            if (context!!.isNetworkActive())
                presenter.apiUploadImage(requestBodyMap)
            Glide.with(this).load(it).into(view!!.findViewById<ImageView>(R.id.ivAddImage))
        }
    }

    /**
     * With the permission already granted the picker opens immediately. Otherwise the request
     * result arrives in onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE.
     */
    private fun checkPermissionStatus() {
        if (ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(arrayOf(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
            } else {
                requestPermissions(arrayOf(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE), AppConstants.MY_PERMISSIONS_REQUEST_STORAGE)
            }
        } else {
            imagePicker.showImagePicker()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            AppConstants.MY_PERMISSIONS_REQUEST_STORAGE -> {
                // The request code matches checkPermissionStatus; a denial shows an explanation
                // instead of opening the picker.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.showImagePicker()
                } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    context?.let {
                        it.showMessageOKCancel(getString(R.string.storage_permission))
                    }
                } else {
                    imagePicker.showImagePicker()
                }
            }
        }
    }

    /**
     * Dispatches by view id. Only tvPost sends anything to the server, and only after validateOk
     * passes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvEventTime -> {
                showTimePicker()
            }

            R.id.tvEventDate -> {
                showDatePicker()
            }

            R.id.tvPost -> {
                if (validateOk()) {
                    val map = HashMap<String, String>()
                    map["key"] = "YOUR_API_KEY"
                    map["description"] = view!!.findViewById<EditText>(R.id.etDes).text.toString().trim()
                    map["venue"] = view!!.findViewById<TextView>(R.id.tvVenue).text.toString().trim()
                    map["name"] = view!!.findViewById<EditText>(R.id.etEventName).text.toString().trim()
                    // The two labels are joined and parsed as local time, then formatted in UTC
                    // with the backend pattern. For example, a time label of "3:07 pm" supplies
                    // hour 15 and minute 7 before the UTC conversion.
                    map["date"] = getFormatFromDateUTC(parseDateLocal(view!!.findViewById<TextView>(R.id.tvEventDate).text.toString() + " " + view!!.findViewById<TextView>(R.id.tvEventTime).text.toString(),
                            "dd MMM yyyy h:mm a"), AppConstants.DATE_FORMAT_BACKEND)
                    // Both URLs must be non-null when imageData is set, because the !! throws
                    // otherwise.
                    imageData?.let {
                        map["original"] = it.original!!
                        map["thumbnail"] = it.thumbnail!!
                    }
                    if (arguments != null) {
                        // Arguments carrying "eventData" make this an edit of that event; other
                        // arguments (fromCommunity) post a new event, with no community since the
                        // selector is hidden.
                        dataEvent?._id?.let { map["eventId"] = it }
                    } else if (!view!!.findViewById<SwitchCompat>(R.id.switchEvent).isChecked) {
                        if (communityData.isEmpty().not())
                            // Works because setSpinner built the adapter from communityData in the
                            // same order. The key is added only when the switch is off and
                            // communities exist.
                            map["communityId"] = communityData[view!!.findViewById<Spinner>(R.id.spinner)
                                    .selectedItemPosition]._id!!
                    }
                    // Sent on every post, whether the form creates or edits an event.
                    map["eventType"] = if (view!!.findViewById<SwitchCompat>(R.id.switchPrivate).isChecked) "PRIVATE" else "PUBLIC"

                    presenter.apiAddEvent(map)
                }
            }
            R.id.ivAddImage -> {
                checkPermissionStatus()
            }

            R.id.tvVenue -> {
                showPlacePicker()
            }

            // When checked, the event is posted with no community, so the selector is hidden. When
            // unchecked, the selector is shown again.
            R.id.switchEvent -> {
                if (view!!.findViewById<SwitchCompat>(R.id.switchEvent).isChecked) {
                    view!!.findViewById<Spinner>(R.id.spinner).visibility = View.GONE
                } else {
                    view!!.findViewById<Spinner>(R.id.spinner).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Opens a 12-hour picker at the current clock time. It writes the label only when the picked
     * time, joined with the current date label, is not already past.
     */
    private fun showTimePicker() {
        val mcurrentTime = Calendar.getInstance()
        val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
        val minute = mcurrentTime.get(Calendar.MINUTE)
        val mTimePicker = TimePickerDialog(context,
                TimePickerDialog.OnTimeSetListener { _, selectedHour, selectedMinute ->
                    val date = Date()
                    // A fresh Date keeps today's day. Only its hour and minute matter, because it
                    // is used just to format the "h:mm a" text.
                    date.hours = selectedHour
                    date.minutes = selectedMinute
                    // Lowercasing gives "am"/"pm" text, which the same "h:mm a" pattern later
                    // parses back in validateOk and onClick.
                    if (parseDateLocal(view!!.findViewById<TextView>(R.id.tvEventDate).text.toString() + " " + getFormatFromDate(date, "h:mm a").toLowerCase(),
                            "dd MMM yyyy h:mm a").before(Date())) {

                        view?.showSnack(getString(R.string.error_past_time))
                    } else {
                        view!!.findViewById<TextView>(R.id.tvEventTime).text = getFormatFromDate(date, "h:mm a").toLowerCase()
                    }
                }, hour, minute, false)
        mTimePicker.setTitle(getString(R.string.select_timee))
        mTimePicker.show()
    }

    /**
     * The checks run in order and the first failure returns false, showing either a field error
     * with focus or a snackbar.
     */
    private fun validateOk(): Boolean {
        if (view!!.findViewById<EditText>(R.id.etEventName).text.toString().trim().isEmpty()) {
            view!!.findViewById<EditText>(R.id.etEventName).error = getString(R.string.error_event_name)
            view!!.findViewById<EditText>(R.id.etEventName).requestFocus()
            return false
        } else if (view!!.findViewById<TextView>(R.id.tvEventDate).text.toString().trim().isEmpty()) {
            view?.showSnack(R.string.error_evte_date)
            return false
        } else if (view!!.findViewById<TextView>(R.id.tvEventTime).text.toString().trim().isEmpty()) {
            view?.showSnack(R.string.error_evte_time)
            return false
        } else if (view!!.findViewById<TextView>(R.id.tvVenue).text.toString().trim().isEmpty()) {
            view!!.findViewById<TextView>(R.id.tvVenue).error = getString(R.string.venue_name_cannot_empty)
            view!!.findViewById<TextView>(R.id.tvVenue).requestFocus()
            return false
        } else if (view!!.findViewById<EditText>(R.id.etDes).text.toString().trim().isEmpty()) {
            view!!.findViewById<EditText>(R.id.etDes).error = getString(R.string.error_event)
            view!!.findViewById<EditText>(R.id.etDes).requestFocus()
            return false
        } else if (imageData == null) {
            view?.showSnack(R.string.add_event_image)
            return false
        } else if (view!!.findViewById<SwitchCompat>(R.id.switchEvent).isChecked.not() && communityData.isEmpty()) {
            view?.showSnack(getString(R.string.error_add_community))
            return false
        } else if (view!!.findViewById<TextView>(R.id.tvEventDate).text.toString().isNotEmpty()
                && view!!.findViewById<TextView>(R.id.tvEventTime).text.toString().isNotEmpty()) {
            // Rejects a date and time earlier than now. For example, today's date with a time one
            // hour ago fails even though each field was valid when it was picked.
            if (parseDateLocal(view!!.findViewById<TextView>(R.id.tvEventDate).text.toString() + " " + view!!.findViewById<TextView>(R.id.tvEventTime).text.toString(),
                    "dd MMM yyyy h:mm a").before(Date())) {

                view?.showSnack(getString(R.string.error_past_time))
                return false
            }
            return true
        }
        return true
    }

    /**
     * The DatePicker month is zero-based, which matches Calendar.MONTH, so it is stored without
     * adjustment.
     */
    private var dateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        myCalendar?.set(Calendar.YEAR, year)
        myCalendar?.set(Calendar.MONTH, monthOfYear)
        myCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        updateLabel()
    }

    private fun showDatePicker() {
        val datePickerDialog = DatePickerDialog(view?.context, dateSetListener, myCalendar!!
                .get(Calendar.YEAR), myCalendar!!.get(Calendar.MONTH),
                myCalendar!!.get(Calendar.DAY_OF_MONTH))
        // Moving the minimum one second before now greys out past days while keeping today
        // selectable.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        datePickerDialog.show()
    }

    /**
     * Every community needs a non-null name, because the !! throws while the adapter list is
     * built.
     */
    private fun setSpinner() {
        val adapter = ArrayAdapter<String>(activity, R.layout.spinner_item,
                R.id.spinner_inner_text_view, communityData.map { communityListData ->
            communityListData.name!!
        })
        view!!.findViewById<Spinner>(R.id.spinner).setAdapter(adapter)
    }

    /**
     * Order matters here: myCalendar and the picker are ready before any click is wired. The
     * presenter is attached and the loader created only when a view is given.
     */
    private fun init(view: View?) {
        myCalendar = Calendar.getInstance()
        getSampledImage = GetSampledImage()
        imagePicker = ImagePicker(this)
        imagePicker.setImagePickerListener(this)
        view?.let {
            presenter.attachView(this)
            loadingBox = LoadingDialog(it.context)
            // These defaults use the same patterns the form is parsed with later, so an untouched
            // form posts the current date and time.
            view.findViewById<TextView>(R.id.tvEventDate).text = getFormatFromDate(Date(), dateFormat)
            view.findViewById<TextView>(R.id.tvEventTime).text = getFormatFromDate(Date(), "h:mm a").toLowerCase()
            if (it.context.isNetworkActive()) {
                presenter.apiGetCommunity()
            } else {
                it.showSnack(R.string.sww_error)
            }
        }

    }

    /**
     * Detaching here ends presenter callbacks that would otherwise touch view!! after the fragment
     * is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoader(isLoading: Boolean) {
        loadingBox?.setLoading(isLoading)
    }

    /**
     * Uses view?, so a failure that arrives after the view is destroyed shows nothing.
     */
    override fun apiFaliure() {
        view?.showSomeWWerror()
    }

    /**
     * Any exception while building or starting the picker is only printed, and the venue stays
     * unchanged.
     */
    private fun showPlacePicker() {
        val builder = PlacePicker.IntentBuilder()
        try {
            val intent = builder.build(activity!!)
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun apiError(errorBody: ResponseBody?) {
        activity?.let {
            it.displayApiError(errorBody, view)
        }
    }

    /**
     * Fills communityData before any spinner or switch change, because both setSpinner and
     * validateOk read it.
     */
    override fun apiSuccessCommunityList(data: List<CommunityListData>?) {
        communityData.clear()
        // A null list counts as no communities.
        communityData.addAll(data as ArrayList<CommunityListData>? ?: ArrayList())
        if (communityData.isEmpty()) {
            // Forcing the switch on keeps validateOk from demanding a community that cannot be
            // chosen.
            view!!.findViewById<SwitchCompat>(R.id.switchEvent).isChecked = true
            view!!.findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
        } else {
            setSpinner()
        }
        arguments?.let {
            if (it.containsKey("fromCommunity")) {
                view!!.findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
            }
        }
        // Any arguments at all, whether an edit or fromCommunity, hide the bottom section,
        // whatever the list held.
        arguments?.let {
            view!!.findViewById<LinearLayout>(R.id.llBottom).visibility = View.GONE
        }
    }

    /**
     * An edit broadcasts "refreshEvents", shows the edit message and finishes the activity with a
     * slide animation. A new event shows the added message and goes back one step.
     */
    override fun apiSuccessAddEvent(data: SignUpData?) {
        if (dataEvent != null) {
            activity?.sendBroadcast(Intent("refreshEvents"))
            Toast.makeText(context, getString(R.string.msg_event_edit), Toast.LENGTH_LONG).show()
            activity?.finish()
            activity?.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
        } else {
            Toast.makeText(context, getString(R.string.msg_event_added), Toast.LENGTH_LONG).show()
            activity?.onBackPressed()
        }
    }

    /**
     * Results reach this fragment both from ImagePicker and from the place picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded first, so ImagePicker can handle its own request codes
        // regardless of the result code.
        imagePicker.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PLACE_AUTOCOMPLETE_REQUEST_CODE -> {
                    // Only the address of the chosen place is written to the venue label. The
                    // place name is not used.
                    val place = PlaceAutocomplete.getPlace(activity!!, data)
                    view!!.findViewById<TextView>(R.id.tvVenue).text = place.address
                }
            }
        }

    }

}

package com.evvilor.starthubnation.utils

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.google.gson.Gson
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.socket.SocketManager
import com.evvilor.starthubnation.ui.loginsignup.LoginSignUpActivity

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties

import java.io.ByteArrayOutputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.dialog_guest.*

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * Class to contain all the extension methods of android project kotlin
 */
var gson: Gson = Gson()

fun Context.hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    var view = activity.currentFocus
    //If no view currently has focus, create a new one, just so we can grab a window token from it
    if (view == null) {
        view = View(activity)
    }
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}


fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
}

private fun getBitmapFromView(v: View): Bitmap {
    // The view must already be measured. A zero width or height makes createBitmap throw.
    val b = Bitmap.createBitmap(v.measuredWidth, v.measuredHeight, Bitmap.Config.ARGB_8888)
    val c = android.graphics.Canvas(b)
    // The view is drawn at its current state into an ARGB_8888 bitmap of the measured size.
    v.draw(c)
    return b
}

fun View.takeScreenShot(context: Context): String {
    val bitmap = getBitmapFromView(this)
    val bos = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
    // The returned value is the content URI string of the new gallery entry.
    return MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "CoWorker", null)
}


fun View.hideKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Function to show the snackbar with the message
 * @param resId String resource of the message
 */
fun View.showSnack(resId: Int) {
    try {
        val snackbar = Snackbar.make(this, resId, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        val textView = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
        // This raises the line limit so longer messages are not cut off.
        textView.maxLines = 3
        snackbar.setAction(R.string.okay) { snackbar.dismiss() }
        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"))
        snackbar.show() // Do not forget to show!
    } catch (e: Exception) {
        // Failures are only logged, for example when no suitable parent for the snackbar is found,
        // so no message is shown.
        e.printStackTrace()
    }

}

/**
 * Function to show the snackbar with the message
 * @param msg Message to show
 */
fun View.showSnack(msg: String) {
    try {
        val snackbar = Snackbar.make(this, msg, Snackbar.LENGTH_LONG)
        val snackBarView = snackbar.view
        val textView = snackBarView.findViewById<View>(R.id.snackbar_text) as TextView
        textView.maxLines = 3
        snackbar.setAction(R.string.okay) { snackbar.dismiss() }
        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"))
        snackbar.show() // Do not forget to show!
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

/**
 * Function to show some error occurred
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")

fun View.showSomeWWerror() {
    showSnack(R.string.sww_error)
}

/**
 * Generic name placeholder image
 */

fun getPlaceHolder(text: String): Drawable {
    val generator = ColorGenerator.MATERIAL
    val builder = TextDrawable.builder()
    // The colour is picked at random on every call, so the same text can get different colours.
    return builder.buildRound(text, generator.randomColor)
}

/**
 * Show the network error message
 */
fun View.showNetworkError() {
    showSnack(R.string.network_error)
}


fun Context.showMessageOKCancel(message: String) {
    AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, which ->
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.setData(uri)
                (this as Activity).startActivityForResult(intent, 100)
            }
            .setCancelable(false)
            .create()
            .show()
}

fun Context.isNetworkActive(): Boolean {
    val connectivityManager = this.
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetInfo = connectivityManager.activeNetworkInfo
    // A connection that is still being set up counts as active.
    return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting
}

fun Context.isNetworkActiveWithMessage(): Boolean {
    val isActive = isNetworkActive()
    if (!isActive) {
        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show()
    }
    return isActive
}

/**
 *  @param startTime The start time of the event
 * @param endTime The end time of the event
 * @param inputFormat Format of the date
 */
fun View.compareDates(startTime: String, endTime: String, inputFormat: String): Boolean {
    val startTimeMillis = parseDate(startTime, inputFormat)
    val endTimeMillis = parseDate(endTime, inputFormat)
    // Equal times count as ordered. Because a failed parse yields the epoch, an unparseable start
    // compares as earlier than any parsed end.
    return startTimeMillis.getTime() <= endTimeMillis.getTime()
}

/*
* Display error from api
*/
fun Context.displayApiError(errorBody: ResponseBody?, view: View?) {
    try {
        // The body can be read only once, so later callers see it empty. Non-JSON input or a
        // missing field ends in the catch with nothing shown.
        val jObjError = JSONObject(errorBody?.string())
        val statusCode = jObjError.getInt("statusCode")
        val message = jObjError.getString("message")
        // A 401 ends the session through the logout popup. Any other code shows the server
        // message.
        if (statusCode == 401) {
            showPopUp(this, getString(R.string.bad_token_msg))
        } else {
            view?.showSnack(message)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun showPopUp(context: Context, message: String?) {
    if (message == null) {
        throw NullPointerException()
    }
    showMessageOKCancel(message, context, DialogInterface.OnClickListener { dialog, which ->
        context.clearAllNotifications()
        SocketManager.disconnect()
        // The device token is read before removeAll and written back, so it survives the logout
        // while every other preference is cleared.
        val deviceToken = PrefsManager.get().getString("deviceToken", "")
        PrefsManager.get().removeAll()
        PrefsManager.get().save("deviceToken", deviceToken)
        (context as AppCompatActivity).finishAffinity()
        context.startActivity(Intent(context, LoginSignUpActivity::class.java))
    })
}

fun Context.clearAllNotifications() {
    val notificationManager = this.
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    notificationManager.cancelAll()
}

private fun showMessageOKCancel(message: String, context: Context, okListener: DialogInterface.OnClickListener) {
    AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.ok, okListener)
            .setCancelable(false)
            .create()
            .show()
}

/**
 * Method which return formatted date from date in UTC.
 * @param date        Date object to be parsed.
 * @param format      format to be parsed from date object
 * @return a formatted date based on passed format
 */
fun getFormatFromDateUTC(date: Date, format: String): String {
    // This uses the device locale, while getFormatFromDate uses Locale.US, so names in the output
    // can differ between the two.
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
    try {
        return dateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
        return ""
    }

}

/**
 * Method which return date from String in pass format
 * @param date        Date as string which need to be parsed
 * @param format      Format of date
 * @return Date
 */
fun getDateFromFormat(date: String, format: String): Date {
    val dateFormat = SimpleDateFormat(format, Locale.getDefault())
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"))
    try {
        // On a parse failure this returns the current time rather than the epoch, unlike
        // parseDate.
        return dateFormat.parse(date)
    } catch (e: Exception) {
        e.printStackTrace()
        val calendar = Calendar.getInstance()
        return calendar.getTime()
    }

}


/**
 * @param date   Time string to be parsed
 * @param inputFormat Input format of the time
 * @return The parsed Date
 */
fun parseDate(date: String, inputFormat: String): Date {
    // The US locale keeps month and day names parsing the same whatever the device language.
    val dateFormat = SimpleDateFormat(inputFormat, Locale.US)
    dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    return try {
        // An unparseable string becomes the epoch instead of throwing, so callers must accept 1970
        // as the failure value.
        dateFormat.parse(date)
    } catch (e: ParseException) {
        Date(0)
    }

}

/**
 * @param date   Time string to be parsed
 * @param inputFormat Input format of the time
 * @return The parsed Date
 */
fun parseDateLocal(date: String, inputFormat: String): Date {
    // With no time zone set, the string is read in the device's default zone.
    val dateFormat = SimpleDateFormat(inputFormat, Locale.US)
    return try {
        dateFormat.parse(date)
    } catch (e: ParseException) {
        Date(0)
    }

}

fun convertDpToPx(dp: Int): Int {
    // This scales by the horizontal physical dpi, not the density bucket. With an xdpi of 320, 10
    // dp becomes 20 px.
    return Math.round(dp * (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
}

fun convertPxToDp(px: Int): Int {
    // This is the inverse of convertDpToPx with the same xdpi factor. With an xdpi of 320, 21 px
    // rounds to 11 dp.
    return Math.round(px / (Resources.getSystem().displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT))
}

/**
 * Method which return formatted date from date in the default timezone.
 * @param date        Date object to be parsed.
 * @param format      format to be parsed from date object
 * @return a formatted date based on passed format
 */
fun getFormatFromDate(date: Date, format: String): String {
    val dateFormat = SimpleDateFormat(format, Locale.US)
    return try {
        dateFormat.format(date)
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

}

/**
 * Display settings dialog
 */
fun Context.showAppSettingsDialog(@StringRes messageResId: Int) {
    android.support.v7.app.AlertDialog.Builder(this)
            .setPositiveButton(R.string.button_open_settings) { dialog, id ->
                val intent = Intent()
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.setData(uri)
                startActivity(intent)
            }
            .setNegativeButton(android.R.string.cancel) { dialog, id ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .setMessage(messageResId).show()
}

fun Context.checkLoginStatus(): Boolean {
    // A missing status defaults to 0, so anyone who has never logged in is treated as a guest.
    if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) != 1) {
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_guest)
        dialog.tvLaterView.setOnClickListener {
            dialog.dismiss()
        }
        dialog.tvLogin.setOnClickListener {
            // The guestCheck extra is true for the login path and false for the create-account
            // path.
            startActivity(Intent(this, LoginSignUpActivity::class.java)
                    .putExtra("guestCheck", true))
            dialog.dismiss()
            (this as AppCompatActivity).finishAffinity()
        }
        dialog.tvCreate.setOnClickListener {
            startActivity(Intent(this, LoginSignUpActivity::class.java)
                    .putExtra("guestCheck", false))
            dialog.dismiss()
            (this as AppCompatActivity).finishAffinity()
        }
        dialog.show()
        // False means the caller must stop, because the guest dialog is now showing.
        return false
    } else {
        return true

    }
}

/**
 * Relative time text ("x minutes ago") for a backend date in UTC
 */
fun getTimeAgo(dateToFormat: String): String {
    val sdf = SimpleDateFormat(AppConstants.DATE_FORMAT_BACKEND, Locale.getDefault())
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    // This is not caught, so a string that does not match the backend format throws ParseException
    // to the caller.
    val date = sdf.parse(dateToFormat)
    return DateUtils.getRelativeTimeSpanString(date.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
            .toString()
}

/**
 * Buckets by elapsed time: under 60 s shows "now", then minutes, hours, days, months, years. A
 * createdOn in the future gives a negative difference, which also falls into "now". A null value
 * throws before any text is set.
 */
fun Context.setTimeStamp(createdOn: Long?, textView: TextView) {
    val now = System.currentTimeMillis()
    if (createdOn == null) {
        throw NullPointerException()
    }
    val time = now.minus(createdOn)
    if (time / 1000 < 60) {
        textView.text = getString(R.string.now)
    } else {
        val min = TimeUnit.MILLISECONDS.toMinutes(time).toInt()
        if (min < 60) {
            textView.text = min.toString() + getString(R.string.min)
        } else {
            val hours = TimeUnit.MILLISECONDS.toHours(time).toInt()
            if (hours < 24) {
                if (hours == 1) {
                    textView.text = hours.toString() + getString(R.string.hour)
                } else {
                    textView.text = hours.toString() + getString(R.string.hours)
                }
            } else {
                val days = TimeUnit.MILLISECONDS.toDays(time).toInt()
                if (days < 30) {
                    if (days == 1) {
                        textView.text = days.toString() + getString(R.string.dayss)
                    } else {
                        textView.text = days.toString() + getString(R.string.daysss)
                    }
                } else if (days < 365) {
                    // Months are counted as 30 days, so 45 days shows 1 month and 364 days shows
                    // 12 months.
                    val month = days / 30
                    if (month == 1) {
                        textView.text = month.toString() + getString(R.string.monthh)
                    } else {
                        textView.text = month.toString() + getString(R.string.months)
                    }
                } else {
                    // Years are whole 365-day blocks, so 400 days shows 1 year.
                    val year = days / 365
                    textView.text = year.toString() + getString(R.string.years)

                }
            }
        }
    }
}

fun Context.shareDeepLink(text: String?, content: String, type: String) {
    val buo = BranchUniversalObject()
            .setCanonicalIdentifier("item/12345")
            .setTitle(getString(R.string.app_name))
            .addContentMetadata("productId", content)

    val lp = LinkProperties()
            .setChannel("facebook")
            .setFeature("sharing")
            .addControlParameter("\$desktop_url", "http://www.coworking.example/")
            .addControlParameter("\$ios_url", "https://itunes.apple.com/us/app/coworking-app/id0000000000?ls=1&mt=8")
            .addControlParameter("\$android_url", "https://play.google.com/store/apps/details?id=com.example.coworking")
    buo.generateShortUrl(this, lp,
            object : Branch.BranchLinkCreateListener {
                override fun onLinkCreate(url: String?, error: BranchError?) {
                    // Without a url (link creation failed) there is nothing to share.
                    if (url == null) {
                        return
                    }
                    // The share sheet opens only when link creation reports no error.
                    if (error == null) {
                        openShareSheet(text, url, this@shareDeepLink)
                    }
                }

            })
}

private fun openShareSheet(text: String?, url: String, context: Context) {
    val sendIntent = Intent()
    sendIntent.action = Intent.ACTION_SEND
    sendIntent.type = "text/plain"
    // A null text is concatenated as the literal "null" before the url.
    sendIntent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url)
    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_app)))
}


fun <T> Context.getOBJFromJSON(json: String, objClass: Class<T>): T? {
    var obj: T? = null
    try {
        // The whole payload is logged at error level.
        Log.e("getOBJFromJSON", "DATA:Obj:json: " + json)
        // Malformed JSON returns null. An empty string also yields null from Gson.
        obj = gson.fromJson(json, objClass)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return obj
}

fun <T> Context.getJSONFromOBJ(obj : T):String?{
    try {
        val json = gson.toJson(obj)
        Log.d("getOBJFromJSON", ":$json")
        return json
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Null means serialization failed.
    return null
}

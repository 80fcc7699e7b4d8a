/*
 * Splash screen that first asks the server, through SplashPresenter, whether this app version
 * needs an update, then sends the user to HomeActivity. When the network is down, the check fails,
 * or the status is anything other than 1 or 2, setFunctionality runs. A launch carrying a "type"
 * extra is treated as a notification tap and forwarded with its payload. Otherwise a Branch
 * session is opened and any referred productId is passed on; without one, a 3-second delayed jump
 * to home is scheduled. The handler and runnable fields hold that delayed jump so the lifecycle
 * methods can pause, resume and cancel it.
 */
package com.evvilor.starthubnation.ui.splash

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.home.HomeActivity
import com.evvilor.starthubnation.utils.AppConstants.APP_TOKEN
import com.evvilor.starthubnation.utils.AppConstants.LOGIN_STATUS
import com.evvilor.starthubnation.utils.AppConstants.PUSH_ID
import com.evvilor.starthubnation.utils.AppConstants.PUSH_TITLE
import com.evvilor.starthubnation.utils.AppConstants.PUSH_TYPE
import com.evvilor.starthubnation.utils.AppConstants.REQUEST_ACCEPT
import com.evvilor.starthubnation.utils.AppConstants.USER_KEY
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.isNetworkActive
import io.branch.referral.Branch
import okhttp3.ResponseBody

class SplashActivity : AppCompatActivity(), SplashContract.View {
    /**
     * Left empty, so the presenter's showLoader(false) calls have no visible effect on this
     * screen.
     */
    override fun showLoader(isLoading: Boolean) {

    }

    /**
     * Set only by setHandler. While both this and runnable are non-null, onPause, onResume and
     * onDestroy manage the pending navigation.
     */
    private var handler: Handler? = null

    private var runnable: Runnable? = null

    private val presenter = SplashPresenter()

    private var tripId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Must run before checkVersion so the presenter's callbacks reach this view.
        presenter.attachView(this)
        // If the saved login status is not 1 (it reads as 0 when nothing is stored), the app token
        // is reset to the plain "bearer" value.
        if (PrefsManager.get().getInt(LOGIN_STATUS, 0) != 1) {
            PrefsManager.get().save(APP_TOKEN, "bearer")
        }
        if (isNetworkActive()) {
            var param = HashMap<String,String>()
            param.put("key" , USER_KEY)
            param.put("type" , "USER")
            param.put("deviceType" , "ANDROID")
            // Sends the installed version code, or 0 if the package lookup throws, for the server
            // to compare.
            param.put("version", getAppVersionCode().toString())
            presenter.checkVersion(param)
        }
        else{
            setFunctionality()
        }
    }

    /**
     * Referral data comes from the intent's data URI. A non-empty productId opens home directly
     * with it as the "id" extra, while an empty one or a Branch error falls back to the timed
     * jump.
     */
    private fun checkBranch(){
        val branch = Branch.getInstance()
        branch.initSession(Branch.BranchReferralInitListener {referringParams, error ->
            if (error == null) {

                var id = referringParams.optString("productId","")
                if(id == ""){
                    setHandler()
                }
                else{
                    val homeIntent =
                            Intent(this, HomeActivity::class.java)

                    homeIntent.putExtra("id",id)

                    startActivity(homeIntent)
                    finish()
                }

            } else {
                Log.i("MyApp", error.message)
                setHandler()
            }
        }, intent.data, this)
    }



    override fun apiSuccess(data: SignUpData?) {
        // A null data or null status falls to the else branch, so only statuses 1 and 2 show the
        // dialog. Both of those require a non-null message, or !! throws.
        when (data?.status) {
            1 -> {
                // Status 1 shows an optional update with Cancel visible. Status 2 hides Cancel, so
                // Update is the only button left on a dialog that ignores back presses and outside
                // touches.
                showUpdatePopUp(1, data.message!!)
            }
            2 -> {
                showUpdatePopUp(2, data.message!!)
            }
            3 ->{
                setFunctionality()
            }
            else -> {
                setFunctionality()
            }
        }
    }

    fun getAppVersionCode(): Int {
        var versionCode: Int = 0
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = pInfo.versionCode

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        }

        return versionCode
    }

    private fun showUpdatePopUp(type: Int, message: String) {
        val dialog = Dialog(this, R.style.CustomDialog)
        dialog.setContentView(R.layout.dialog_version)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.tvTitle).text = message
        if (type == 2)
            dialog.findViewById<Button>(R.id.tvCancel).visibility = View.GONE

        dialog.findViewById<Button>(R.id.tvUpdate).setOnClickListener {
            openPlayStore()
        }

        // Cancel is the only path that dismisses the dialog and continues startup; Update leaves
        // the dialog showing.
        dialog.findViewById<Button>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
            setFunctionality()
        }
        dialog.show()
    }

    /**
     * Routes on "type", the same key as PUSH_TYPE, so notification launches skip Branch entirely.
     */
    private fun setFunctionality(){
        if(intent.hasExtra("type")){
            checkPush()
        }
        else{
            checkBranch()
        }
    }

    private fun openPlayStore() {
        val appPackageName = packageName
        try {
            // Tries the store app's market URI first and, if no activity handles it, the web page.
            // Both use REQUEST_ACCEPT as the request code.
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")), REQUEST_ACCEPT)
        } catch (anfe: ActivityNotFoundException) {
            startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), REQUEST_ACCEPT)
        }

    }

    override fun apiFaliure() {
        setFunctionality()
    }

    override fun apiError(errorBody: ResponseBody?) {
        setFunctionality()
    }

    private fun checkPush(){
        if (intent.hasExtra(PUSH_TYPE)) {
            val type = intent.getStringExtra(PUSH_TYPE)
            val id = intent.getStringExtra(PUSH_ID)
            val msg = intent.getStringExtra(PUSH_TITLE)
            // This local intent shadows the activity's own, so the incoming extras below are read
            // through this.intent.
            val intent = Intent(this, HomeActivity::class.java)
            // Type "7" (MESSAGE_TYPE as a string) forwards sender details. "isOnline" is parsed
            // with toBoolean, so only a case-insensitive "true" becomes true.
            if (type == "7") {

                intent.putExtra("image", this.intent.getStringExtra("imageUrl"))
                intent.putExtra("name", this.intent.getStringExtra("userName"))
                val isOnline = this.intent.getStringExtra("isOnline")
                intent.putExtra("isOnline", isOnline.toBoolean())
                intent.putExtra("lastSeen", this.intent.getStringExtra("lastSeen"))


            }
            // Type "8" matches ADMIN_MSG. Prefixing with an empty string turns a missing title
            // into the text "null".
            if (type == "8") {
                intent.putExtra("adminpp", "" + msg)
            }
            intent.putExtra(PUSH_TYPE, type)
            intent.putExtra(PUSH_ID, id)
            startActivity(intent)
            finish()

        }
    }

    private fun setHandler() {
        // Handler() binds to the calling thread's looper, the main thread here, so the runnable
        // runs on the UI thread after 3000 ms.
        handler = Handler()
        runnable = Runnable {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        handler?.postDelayed(runnable, 3000)
    }

    override fun onResume() {
        if (handler != null && runnable != null) {
            // Re-posts the navigation that onPause removed, with a longer 4000 ms delay. Before
            // setHandler has run, both fields are null and nothing is posted.
            handler?.postDelayed(runnable, 4000)
        }
        super.onResume()
    }

    override fun onPause() {
        if (handler != null && runnable != null) {
            handler?.removeCallbacks(runnable)
        }
        super.onPause()
    }

    override fun onDestroy() {
        if (handler != null && runnable != null) {
            // Clearing both fields keeps any later lifecycle call from posting the runnable again
            // after the activity is gone.
            handler?.removeCallbacks(runnable)
            handler = null
            runnable = null
        }
        super.onDestroy()
    }
}

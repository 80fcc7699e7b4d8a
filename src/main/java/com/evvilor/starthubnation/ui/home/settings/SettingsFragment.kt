/*
 * Shows the settings screen. Its rows open HTML pages in WebViewActivity or the change-password
 * screen, one opens an invite share sheet, and a notification switch saves its state in
 * PrefsManager and sends it through HomePresenter. onViewCreated sets things up in a fixed order:
 * init first, then listeners, toolbar and login-based visibility. Page texts come from the
 * fragment arguments aboutUs, contactUs and privacy. If one is missing, a null content extra is
 * passed on.
 */
package com.evvilor.starthubnation.ui.home.settings

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.ui.customviews.LoadingDialog
import com.evvilor.starthubnation.ui.home.HomeContract
import com.evvilor.starthubnation.ui.home.HomePresenter
import com.evvilor.starthubnation.ui.home.webview.WebViewActivity
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import com.evvilor.starthubnation.utils.checkLoginStatus
import com.evvilor.starthubnation.utils.displayApiError
import com.evvilor.starthubnation.utils.showSomeWWerror

import kotlinx.android.synthetic.main.fragment_setting.*

import okhttp3.ResponseBody

class SettingsFragment : Fragment(), View.OnClickListener, HomeContract.View {
    private val presenter = HomePresenter()

    private var flag = true
    /**
     * Created in init, so a showLoader call before then does nothing because of the null-safe
     * call.
     */
    private var loadingBox: LoadingDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run first: it attaches the presenter and sets the switch from the saved value
        // before any listener exists.
        init()
        clickEvents()
        setToolBar()
        setView()
    }

    // Account-only options are hidden unless the user is logged in
    private fun setView() {
        // Only a stored value of 1 counts; a missing key reads as 0 and hides the rows.
        if (PrefsManager.get().getInt(AppConstants.LOGIN_STATUS, 0) != 1) {
            tvChangePassword.visibility = View.GONE
            switchNotification.visibility = View.GONE
            tvNotification.visibility = View.GONE
        }
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun clickEvents() {
        tvAboutUs.setOnClickListener(this)
        switchNotification.setOnClickListener(this)
        tvContactUs.setOnClickListener(this)
        tvChangePassword.setOnClickListener(this)
        tvPolicy.setOnClickListener(this)
        tvInviteFriend.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            // About, Contact and Privacy share WebViewActivity; only the title string and argument
            // key differ.
            R.id.tvAboutUs -> {
                startActivity(Intent(context, WebViewActivity::class.java).putExtra("title",getString(R.string.about_us)).putExtra("content",arguments?.getString("aboutUs")))
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.switchNotification -> {
                // isChecked already holds the toggled value here. It is saved locally before the
                // server call, so the stored value changes whatever the server answers. Nothing is
                // saved or sent unless checkLoginStatus returns true.
                if(context!!.checkLoginStatus())
                {
                    PrefsManager.get().save("notifyKey",switchNotification.isChecked)
                    presenter.apiOnOffNotification(switchNotification.isChecked)
                }

            }
            R.id.tvContactUs -> {
                startActivity(Intent(activity, WebViewActivity::class.java).putExtra("title",getString(R.string.contact_us)).putExtra("content",arguments?.getString("contactUs")))
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvChangePassword -> {
                if(context!=null&&context!!.checkLoginStatus()) {
                    startActivity(Intent(context, BaseActivity::class.java).putExtra("check", "changePassword"))
                    activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                }
            }
            R.id.tvPolicy -> {
                startActivity(Intent(context, WebViewActivity::class.java).putExtra("title", getString(R.string.privacy_policy)).putExtra("content",arguments?.getString("privacy")))
                activity?.overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
            R.id.tvInviteFriend->{
                openShareSheet()
            }
        }
    }

    override fun showLoader(isLoading: Boolean) {
        // Only loader, error and failure react here; the success callbacks below have empty
        // bodies.
        loadingBox?.setLoading(isLoading)
    }

    override fun apiError(errorBody: ResponseBody?) {
        context?.let { it.displayApiError(errorBody, view) }
    }

    override fun apiFaliure() {
        view?.let { it.showSomeWWerror() }
    }

    override fun apiSuccess(data: SignUpData?) {
    }
    override fun apiSuccessLogout() {
    }
    override fun apiSuccessOnOff(data: SignUpData?) {
    }


    private fun init() {
        presenter.attachView(this)
        loadingBox = LoadingDialog(context!!)
        // Defaults to false if the key was never saved, so the switch starts off.
        switchNotification.isChecked = PrefsManager.get().getBoolean("notifyKey",false)
    }

    /**
     * Goes through the system chooser so the user picks the target app; the text is the invite
     * string followed by a link on its own line.
     */
    private fun openShareSheet() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_string) + "\n" + "app-invite.example")
        startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.share_app)))
    }

}

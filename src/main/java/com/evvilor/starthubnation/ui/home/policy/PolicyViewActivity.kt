/*
 * Shows a policy screen with a fixed description of a third-party deep-linking SDK and an
 * acceptance checkbox. Tapping submit with the box ticked stores the acceptance flag in
 * preferences and leaves through the back path with a slide animation; otherwise a toast asks the
 * user to tick the box.
 */
package com.evvilor.starthubnation.ui.home.policy

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager

import kotlinx.android.synthetic.main.activity_policy.*

class PolicyViewActivity : AppCompatActivity() {

    val mimeType = "text/html"
    val encoding = "UTF-8"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        setClickEvents()
        // The dependency text is built in code rather than read from string resources, so it is
        // not localized with the rest of the UI.
        tvDependency.text="1.The Branch Android SDK for deep linking and attribution. Branch helps mobile apps grow with deep links / deeplinks that power paid acquisition and re-engagement campaigns, referral programs, content sharing, deep linked emails, smart banners, custom user onboarding, and more.\n" +
                " 2.Branch fetched the information like package installed by the user and then used for sharing the deep linking URL in the sharesheet dialog"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is set after the finish started by super, so it animates this screen's
        // exit, including the exit after a successful submit.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }
     private fun setClickEvents() {
         // Accepting is only possible once the policy checkbox is ticked
         tvSubmit.setOnClickListener(object : View.OnClickListener {
             override fun onClick(v: View?) {
                 if(chTick.isChecked){
                     // Acceptance is stored as the integer 1 under APP_POLICY before the screen
                     // closes.
                     PrefsManager.get().save(AppConstants.APP_POLICY,1)
                     // Reusing onBackPressed gives the same slide-out animation as pressing the
                     // back key.
                     onBackPressed()
                 }else{
                     Toast.makeText(this@PolicyViewActivity,getString(R.string.select_policy), Toast.LENGTH_SHORT).show()
                 }
             }
         })
    }

}

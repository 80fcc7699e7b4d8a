/*
 * Application entry point that sets up crash reporting, Branch and PrefsManager once per process,
 * then forces every activity into portrait with the soft keyboard hidden when it is created.
 * PrefsManager.initialize and Branch.getAutoInstance run before any activity starts, which
 * SplashActivity relies on when it calls PrefsManager.get() and Branch.getInstance().
 */
package com.evvilor.starthubnation.utils

import android.app.Activity
import android.app.Application
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import com.crashlytics.android.Crashlytics
import io.branch.referral.Branch
import io.fabric.sdk.android.Fabric

class CoWorkerApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        Branch.getAutoInstance(this, true)
        PrefsManager.initialize(this)
        registerActivityCycle()
    }

    private fun registerActivityCycle() {
        // Only onActivityCreated does any work; the other callbacks are empty because the
        // interface requires them.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        })
    }
}

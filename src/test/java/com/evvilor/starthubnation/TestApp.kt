package com.evvilor.starthubnation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvilor.starthubnation.base.BaseActivity
import com.evvilor.starthubnation.model.SignUpData
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/** Test support: the stub server started once, the app pointed at it, members signed up, and waiting as a user would. */
object TestApp {
    private val counter = AtomicInteger()

    val server: StubServer by lazy {
        StubServer.start().also {
            System.setProperty("starthub.api", it.baseUrl)
            System.setProperty("starthub.socket", it.socketUrl)
        }
    }

    /** Runs the main looper until [done] holds or [seconds] pass; true if it held. */
    fun waitFor(seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return false
    }

    /** Like [waitFor], but the main looper's clock moves too (snackbars come and go, delayed posts run). */
    fun until(seconds: Int = 10, done: () -> Boolean) =
            waitFor(seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /** Runs [block] with no active network, as on a device that is offline. */
    fun offline(block: () -> Unit) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        try { block() } finally { shadowOf(cm).setActiveNetworkInfo(info) }
    }

    /** A pull on the list, as the user's drag ends: the spinner starts and the screen's refresh listener runs. */
    fun pull(swipe: SwipeRefreshLayout) {
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Lays [rv] out on a phone-sized screen and scrolls it to its end, as paging needs. */
    fun end(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920); rv.scrollBy(0, -100000); rv.scrollBy(0, 100000)
    }

    /** Another screen replaces the one in [a] onto the back stack, before an answer in flight is handled. */
    fun away(a: AppCompatActivity) {
        a.supportFragmentManager.beginTransaction().replace(R.id.frameLayout, Fragment()).addToBackStack(null).commit()
        a.supportFragmentManager.executePendingTransactions()
    }

    /** The texts that show in [root]. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Registers a new member on the stub server with the app's own API and stores the session as login does. */
    fun signUp(name: String = "Member"): SignUpData {
        server
        val n = counter.incrementAndGet()
        val form = hashMapOf("countryCode" to "+91", "phoneNumber" to "98765432${10 + n}", "key" to "k",
                "userName" to "$name $n", "businessName" to "Biz $n", "email" to "member$n.${System.nanoTime()}@example.com",
                "password" to "secret1", "deviceType" to "ANDROID", "deviceToken" to "")
        return RetrofitClient.api.apiRegister(form).execute().body()!!.data!!
    }

    fun logIn(user: SignUpData) {
        PrefsManager.get().save(AppConstants.APP_TOKEN, "bearer ${user.accessToken}")
        PrefsManager.get().save(AppConstants.LOGIN_STATUS, 1)
        PrefsManager.get().save(AppConstants.USER_ID, user._id.toString())
        PrefsManager.get().save(AppConstants.USER_DATA, user)
    }

    /** A signed-up member, logged in on this device. */
    fun member(name: String = "Member") = signUp(name).also { logIn(it) }

    fun guest() {
        server
        PrefsManager.get().save(AppConstants.APP_TOKEN, "bearer")
    }

    /** Opens BaseActivity with the `check` extra as the app does. */
    fun open(check: String, extras: Intent.() -> Unit = {}): ActivityController<BaseActivity> =
            Robolectric.buildActivity(BaseActivity::class.java, Intent().putExtra("check", check).apply(extras)).setup()
}

/*
 * Shows a title and an HTML string taken from intent extras, rendering the string directly in a
 * WebView instead of loading a URL. Leaving by the back key or the toolbar plays the reverse slide
 * animation.
 */
package com.evvilor.starthubnation.ui.home.webview

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.evvilor.starthubnation.R

import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity:AppCompatActivity() {
    val mimeType = "text/html"
    val encoding = "UTF-8"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setToolBar()
        tvTitle.text=intent.getStringExtra("title")
        webview.loadDataWithBaseURL("", intent.getStringExtra("content"), mimeType, encoding, "")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_out_right)
    }

    private fun setToolBar() {
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}

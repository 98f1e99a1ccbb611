/*
 * Shows a web page in a WebView, with the address and optional title read from the launching
 * intent under the companion keys. An "isShowOk" extra reveals a button that closes the screen.
 * Back presses walk the page history before leaving.
 */
package com.selreto.student.mvp.ui.activity

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.selreto.student.R
import kotlinx.android.synthetic.main.activity_web_content.*

/**
 * 显示webview
 */
class WebContentActivity :  ParentBaseMvpActivity() {

    // Null when the intent lacks the extra, and then no page is loaded.
    private var url: String? = ""

    private var title: String? = ""

    companion object {
        const val WEB_URL_KEY = "webUrl"
        const val WEB_TITLE = "webTitle"
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_web_content
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        super.initData()
        mode = MODE_LEFT_CENTER
        url = intent.getStringExtra(WEB_URL_KEY)
        title = intent.getStringExtra(WEB_TITLE)
        title?.let { titleText = it }
        // Defaults to false, so the OK button stays gone unless the caller asks for it.
        val isShowOk = intent.getBooleanExtra("isShowOk", false)
        findViewById<TextView>(R.id.btnOk).visibility = if (isShowOk) View.VISIBLE else View.GONE
        title?.let { titleText = it }
        webContent.settings.javaScriptEnabled = true
        webContent.settings.javaScriptEnabled = true
        showDivider()
        webContent.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Before the WebView follows a link, the bar title is set to the title of the page
                // currently shown.
                view?.let { titleText = it.title }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        url?.let { webContent.loadUrl(it) }
        btnOk.setOnClickListener { finish() }
    }

    //重写网页后退事件
    override fun onBackPressed() {
        // The back press closes the activity only when the WebView has no earlier page to return
        // to.
        if (webContent.canGoBack()) {
            webContent.goBack() //返回上一页面
        } else {
            super.onBackPressed()
        }
    }

}

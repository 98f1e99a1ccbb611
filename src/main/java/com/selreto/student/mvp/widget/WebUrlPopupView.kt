/*
 * Shows a confirm popup holding a WebView that, when the popup is created, loads the URL given to
 * setUrl. JavaScript is enabled and text defaults to UTF-8.
 */
package com.selreto.student.mvp.widget

import android.content.Context
import android.webkit.WebView

import com.selreto.student.R
import com.lxj.xpopup.impl.ConfirmPopupView

class WebUrlPopupView(context: Context) : ConfirmPopupView(context) {

    private var url: String? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<WebView>(R.id.webUrl).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webUrl).settings.defaultTextEncodingName = "UTF-8"
        findViewById<WebView>(R.id.webUrl).loadUrl(url)
    }

    /**
     * This must be called before the popup is created, because the URL is read only once, in
     * onCreate.
     */
    fun setUrl(url: String?) {
        this.url = url
    }

    override fun getImplLayoutId(): Int {
        return R.layout.item_web_url_popup_view
    }
}

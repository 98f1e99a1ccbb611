// Stand-in for JAnalytics (an analytics service, not to be had here): records nothing.
package cn.jiguang.analytics.android.api

import android.content.Context

object JAnalyticsInterface {
    @JvmStatic
    fun onPageEnd(context: Context, pageName: String?) {}
}

/*
 * Feeds a ViewPager with banner pages built from ImageBannerBean items. Each page is inflated,
 * given a fixed drawable chosen by the bean's type and a click handler, then added to the
 * container. The page view itself is the key object that instantiateItem returns. That is why
 * isViewFromObject compares the two by equality and destroyItem casts the key back to View to
 * remove it.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.selreto.student.R
import com.selreto.student.mvp.module.ImageBannerBean

class ImageBannerAdapter(
    var context: Context?,
    var datas: List<ImageBannerBean>,
    var bannerListener: ImageBannerListener?
) : PagerAdapter() {


    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return datas.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_image_banner, null)
        val imageView = view.findViewById<ImageView>(R.id.bannerImage)
        datas[position].let { banner ->
            view.setOnClickListener {
                // A tap passes the raw type, which may be null, to the listener.
                bannerListener?.onBanner(banner.type)
            }
            when (banner.type) {
                1 -> {
                    imageView.setImageResource(R.drawable.home_banner_1)
                }
                2 -> {
                    imageView.setImageResource(R.drawable.home_banner_2)
                }
                else -> {
                    // Any type other than 1 or 2, null included, falls through to the third
                    // drawable.
                    imageView.setImageResource(R.drawable.home_banner_3)
                }
            }
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    interface ImageBannerListener {
        fun onBanner(type: Int?)
    }
}

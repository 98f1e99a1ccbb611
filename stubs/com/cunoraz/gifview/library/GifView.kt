// Stand-in for GifView (com.cunoraz.gifview.library, not served): an image view that shows a
// drawable resource through Glide, which animates it when it is a GIF.
package com.cunoraz.gifview.library

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

class GifView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    fun setGifResource(resId: Int) {
        Glide.with(this).load(resId).into(this)
    }

    /** Runs the animation again if it was stopped. */
    fun play() {
        (drawable as? Animatable)?.start()
    }
}

// Stand-in for the parts of Anko (not served) that the app uses: write-only view properties and
// the helper functions BaseActivity imports.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView

private fun noGetter(): Nothing = throw UnsupportedOperationException("write-only property")

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var View.backgroundResource: Int
    get() = noGetter()
    set(value) = setBackgroundResource(value)

var View.backgroundColor: Int
    get() = noGetter()
    set(value) = setBackgroundColor(value)

var ImageView.imageResource: Int
    get() = noGetter()
    set(value) = setImageResource(value)

fun TextView.setTextResource(resId: Int) = setText(resId)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setTextColorOf")
fun TextView.setTextColor(color: Int) = setTextColor(color)

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
@JvmName("setImageResourceOf")
fun ImageView.setImageResource(resId: Int) = setImageResource(resId)

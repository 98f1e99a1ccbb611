// Stand-in for XEditText (com.xw.repo.xedittext, not served): the app uses it as a plain EditText.
package com.xw.repo.xedittext

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class XEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)

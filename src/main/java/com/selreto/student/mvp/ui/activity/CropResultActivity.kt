/*
 * Shows one image whose Uri arrives as the data of the launching Intent, which startWithUri sets;
 * when that data is absent, initView leaves the image view as the layout defines it.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView

import com.selreto.student.R

class CropResultActivity : ParentBaseMvpActivity() {
    companion object {
        fun startWithUri(context: Context, uri: Uri) {
            val intent = Intent(context, CropResultActivity::class.java).apply {
                data = uri
            }
            context.startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()

        intent.data?.let { fileUri ->
            findViewById<ImageView>(R.id.imgResult).setImageURI(fileUri)
        }
    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_crop_result
    }

}

/*
 * Plays one fixed remote MP4 inside this screen, attaching a media controller and a callback to
 * the video view in initView and starting playback at once. The top bar is hidden when the player
 * goes fullscreen or the device turns to landscape. It is shown again when the player leaves
 * fullscreen or the device returns to portrait, so both paths must keep the same pair of calls.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaPlayer
import android.net.Uri

import com.selreto.student.R
import com.universalvideoview.UniversalVideoView
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity: ParentBaseMvpActivity() {

    override fun attachLayoutRes(): Int {
        return R.layout.activity_video
    }

    override fun initView() {
        super.initView()
        mode = MODE_LEFT_CENTER
        titleText = "晓方块介绍"
        videoView.setVideoURI(Uri.parse("https://cdn.example/static/8569f02d328f1284d21794fa6175082d.mp4"))
        videoView.setMediaController(media_controller)
        // Only the scale change is acted on; pause, start and buffering events are received and
        // ignored.
        videoView.setVideoViewCallback(object : UniversalVideoView.VideoViewCallback {
            override fun onPause(mediaPlayer: MediaPlayer?) {

            }

            override fun onScaleChange(isFullscreen: Boolean) {
                if (isFullscreen) {
                    hideTopBar()
                } else {
                    showTopBar()
                }
            }

            override fun onBufferingStart(mediaPlayer: MediaPlayer?) {
            }

            override fun onStart(mediaPlayer: MediaPlayer?) {
            }

            override fun onBufferingEnd(mediaPlayer: MediaPlayer?) {
            }

        })
        // Playback starts only after the URI, controller and callback are attached, so the first
        // events already reach the callback.
        videoView.start()

    }

    // Orientations other than landscape and portrait leave the top bar as it is.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {    // 横屏
            hideTopBar()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {    // 竖屏
            showTopBar()
        }
    }

    companion object {
        /**
         * Opens the screen with no extras, since the video address is fixed in initView.
         */
        fun startPage(context: Context) {
            val intent = Intent(context, VideoActivity::class.java)
            context.startActivity(intent)
        }
    }
}

// Stand-in for UniversalVideoView (com.universalvideoview, not served): the platform's VideoView
// with the screen's callback, and a controller bar with play/pause and full-screen buttons.
package com.universalvideoview

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.VideoView

class UniversalVideoView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {
    private var callback: VideoViewCallback? = null
    private var player: MediaPlayer? = null
    private var controller: UniversalMediaController? = null

    init {
        setOnPreparedListener { player = it }
        setOnCompletionListener { controller?.update() }
        setOnInfoListener { mp, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> callback?.onBufferingStart(mp)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> callback?.onBufferingEnd(mp)
            }
            false
        }
    }

    fun setMediaController(controller: UniversalMediaController) {
        this.controller = controller
        controller.videoView = this
    }

    fun setVideoViewCallback(callback: VideoViewCallback) {
        this.callback = callback
    }

    override fun start() {
        super.start()
        callback?.onStart(player)
        controller?.update()
    }

    override fun pause() {
        super.pause()
        callback?.onPause(player)
        controller?.update()
    }

    internal fun setFullscreen(fullscreen: Boolean) {
        (context as? Activity)?.requestedOrientation =
            if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        callback?.onScaleChange(fullscreen)
    }

    interface VideoViewCallback {
        fun onScaleChange(isFullscreen: Boolean)
        fun onPause(mediaPlayer: MediaPlayer?)
        fun onStart(mediaPlayer: MediaPlayer?)
        fun onBufferingStart(mediaPlayer: MediaPlayer?)
        fun onBufferingEnd(mediaPlayer: MediaPlayer?)
    }
}

class UniversalMediaController(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    internal var videoView: UniversalVideoView? = null
    private var fullscreen = false
    private val play = Button(context)
    private val scale = Button(context)

    init {
        addView(play)
        addView(scale)
        play.setOnClickListener { videoView?.run { if (isPlaying) pause() else start() } }
        scale.setOnClickListener {
            fullscreen = !fullscreen
            videoView?.setFullscreen(fullscreen)
            update()
        }
        update()
    }

    internal fun update() {
        play.text = if (videoView?.isPlaying == true) "暂停" else "播放"
        scale.text = if (fullscreen) "退出全屏" else "全屏"
    }
}

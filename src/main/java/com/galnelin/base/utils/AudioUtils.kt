/*
 * Shares one lazily created MediaPlayer across the app, playing one audio Uri at a time. play()
 * resets the player and prepares it asynchronously, and onPrepared sets hasPrepared and starts
 * playback. start, pause and seekTo do nothing until that flag is set. Completion, error and
 * release clear the flag and notify the registered listener so callers can reset their views.
 */
package com.galnelin.base.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.orhanobut.logger.Logger

object AudioUtils: MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,MediaPlayer.OnCompletionListener {

    /**
     * This is null until initIfNecessary() runs, and null again after release(). The object
     * registers itself for the player's error, completion and prepared callbacks.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var itemPosition: Int = 0
    private var hasPrepared: Boolean = false
    private var listener: AudioErrorOrCompletionListener?=null

    fun resetViews() {
        if (listener != null) {
            listener?.errorOrCompletion()
        }
    }


    override fun onPrepared(mp: MediaPlayer) {
        this.hasPrepared = true
        Logger.i("audio Player....onPrepared")
        start()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Logger.i("")
        this.hasPrepared = false
        Logger.i("audio Player....onError")
        this.resetViews()
        // Returning false makes MediaPlayer also call onCompletion, so the listener is notified a
        // second time.
        return false
    }

    override fun onCompletion(mp: MediaPlayer) {
        this.hasPrepared = false
        Logger.i("audio Player....onCompletion")
        this.resetViews()
    }

    private fun initIfNecessary() {
        if (null == mediaPlayer) {
            mediaPlayer = MediaPlayer()
            if (mediaPlayer != null) {
                mediaPlayer!!.setOnErrorListener(this)
            }
            if (mediaPlayer != null) {
                mediaPlayer!!.setOnCompletionListener(this)
            }
            if (mediaPlayer != null) {
                mediaPlayer!!.setOnPreparedListener(this)
            }
        }
    }

    interface AudioErrorOrCompletionListener {
        fun errorOrCompletion()
    }

    fun setListener(lis: AudioErrorOrCompletionListener?) {
        listener = lis
    }

    //设置地址，初始化preparedPlayer
    fun play(context: Context, dataSource: Uri, itemP: Int) {
        itemPosition = itemP
        hasPrepared = false
        initIfNecessary()
        if (null != mediaPlayer) {
            // reset() puts a reused player back into the idle state so a new data source can be
            // set.
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(context, dataSource)
            mediaPlayer!!.prepareAsync()
        }
    }

    fun isPlay() : Boolean {
        initIfNecessary()
        // The player is created here if needed, so this returns false instead of throwing before
        // the first play().
        return mediaPlayer!!.isPlaying
    }

    fun start() {
        if (mediaPlayer != null && hasPrepared && mediaPlayer != null) {
            mediaPlayer!!.start()
        }
    }

    fun pause() {
        if (mediaPlayer != null && hasPrepared && mediaPlayer != null) {
            mediaPlayer!!.pause()
        }
    }

    fun seekTo(position: Int) {
        if (mediaPlayer != null && hasPrepared && mediaPlayer != null) {
            mediaPlayer!!.seekTo(position)
        }
    }

    fun release() {
        hasPrepared = false
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            if (listener != null) {
                listener!!.errorOrCompletion()
            }
        }

        // Clearing the reference lets the next play() or isPlay() build a fresh player.
        mediaPlayer = null
    }
}

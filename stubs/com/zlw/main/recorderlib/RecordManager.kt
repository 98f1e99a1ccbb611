// Stand-in for the recorder library (com.zlw.main.recorderlib, not served): records the
// microphone to an AAC (MPEG-4) file with the platform's MediaRecorder.
package com.zlw.main.recorderlib

import android.media.MediaRecorder
import java.io.File

/** onResult gets the file of each recording that stop() ends. */
class RecordManager(private val onResult: (File) -> Unit) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    fun start(file: File) {
        stop()
        this.file = file
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            prepare()
            start()
        }
    }

    /** Ends the recording; one too short to hold any sound is deleted and not handed on. */
    fun stop() {
        val recorder = recorder ?: return
        this.recorder = null
        val done = try {
            recorder.stop()
            true
        } catch (e: RuntimeException) {
            false
        }
        recorder.release()
        if (done) onResult(file!!) else file?.delete()
    }
}

// Stand-in for RxDownload4's utils (zlc.season.rxdownload4.utils, not served).
package zlc.season.rxdownload4.utils

import io.reactivex.disposables.Disposable

/** Bytes as B, KB, MB or GB, e.g. 1536 gives "1.50KB". */
fun Long.formatSize(): String {
    if (this < 1024) return "${this}B"
    var size = this / 1024.0
    var unit = 0
    while (size >= 1024 && unit < 2) {
        size /= 1024
        unit++
    }
    return "%.2f%s".format(size, arrayOf("KB", "MB", "GB")[unit])
}

fun Disposable.safeDispose() {
    if (!isDisposed) dispose()
}

/*
 * Callbacks fired by the bean's action methods on download status events.
 */
package com.selreto.student.api

interface DocumentDownloadListener {
    fun start()
    fun fail()
    fun success()
}

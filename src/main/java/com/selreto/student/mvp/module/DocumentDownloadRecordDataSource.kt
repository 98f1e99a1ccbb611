/*
 * Loads download-task records from RxDownloadRecorder into a Yasha list in pages, turning each
 * TaskEntity into a DocumentDownloadRecordBean. Each load starts a new thread that makes two
 * chained queries for the same page number. The first query fetches tasks in the Started,
 * Downloading, Paused, Failed or Normal state, and the second fetches Completed tasks. The second
 * group is appended after the first before the combined list goes to the load callback. The page
 * counter is kept between calls and advanced by loadAfter.
 */
package com.selreto.student.mvp.module

import com.orhanobut.logger.Logger
import io.reactivex.rxkotlin.subscribeBy
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.recorder.RxDownloadRecorder
import zlc.season.rxdownload4.recorder.TaskEntity
import zlc.season.sange.DataSource
import zlc.season.yasha.YashaDataSource
import zlc.season.yasha.YashaItem

class DocumentDownloadRecordDataSource : YashaDataSource() {
    /**
     * Page index sent to both recorder queries; it is 0 for loadInitial and is raised by one at
     * the start of each loadAfter thread.
     */
    private var page = 0
    private val pageSize = 20

    override fun loadInitial(loadCallback: DataSource.LoadCallback<YashaItem>) {
        // The queries and the callback run off the calling thread, so loadInitial returns right
        // after start, before any result is set.
        Thread {
            val newItems = ArrayList<DocumentDownloadRecordBean>()
            Logger.i("onStateChanged.............开始读数据..........")
            RxDownloadRecorder.getTaskListWithStatus(
                page,
                pageSize,
                Started(),
                Downloading(),
                Paused(),
                Failed(),
                Normal()
            ).map {
                mapResult(it);
            }.subscribeBy {
                // Puts any mapped bean whose lastStatus is Completed after the rest; on an empty
                // result both lists stay empty and nothing is added.
                if (it.size > 0) {
                    val notCompletedTask: MutableList<DocumentDownloadRecordBean> =
                        ArrayList()
                    val completedTask: MutableList<DocumentDownloadRecordBean> =
                        ArrayList()
                    for (entity in it) {
                        if (entity.lastStatus is Completed) {
                            completedTask.add(entity)
                        } else {
                            notCompletedTask.add(entity)
                        }
                    }
                    // unfinished tasks are listed before completed ones
                    newItems.addAll(notCompletedTask)
                    newItems.addAll(completedTask)
                }
                // Completed tasks are paged by their own query, as in loadAfter, so that the next
                // page of each group starts where this one ends.
                RxDownloadRecorder.getTaskListWithStatus(page, pageSize, Completed()).map {
                    mapResult(it)
                }.subscribeBy {
                    newItems.addAll(it)
                    // The result is set only inside the second subscription, so the callback gets
                    // one list after both queries have emitted.
                    loadCallback.setResult(newItems)
                }
            }
        }.start()
        Logger.i("onStateChanged.............结束读数据..........")
    }

    override fun loadAfter(loadCallback: DataSource.LoadCallback<YashaItem>) {
        Thread {
            // The page is advanced inside the thread before querying; for example, the first
            // loadAfter after page 0 asks both groups for page 1.
            page++
            val newItems = ArrayList<DocumentDownloadRecordBean>()

            RxDownloadRecorder.getTaskListWithStatus(
                page,
                pageSize,
                Started(),
                Downloading(),
                Paused(),
                Failed(),
                Normal()
            ).map {
                mapResult(it)
            }.subscribeBy {
                if (it.size > 0) {
                    for (item in it) {
                        newItems.add(item)
                    }
                }
                // This query is nested in the first subscription so that Completed rows land after
                // the unfinished ones in the same list.
                RxDownloadRecorder.getTaskListWithStatus(
                    page,
                    pageSize,
                    Completed()
                ).map {

                    mapResult(it)
                }.subscribeBy {
                    if (it.size > 0) {
                        for (item in it) {
                            newItems.add(item)
                        }
                    }
                    loadCallback.setResult(newItems)
                }

            }
        }.start()
    }

    private fun mapResult(tasks: List<TaskEntity>): MutableList<DocumentDownloadRecordBean> {
        val newList: MutableList<DocumentDownloadRecordBean> = ArrayList()
        for (item in tasks) {
            // The fifth constructor argument is 2 when the task status is Completed and 1 for
            // every other status.
            val bean =
                DocumentDownloadRecordBean(
                    item.id,item.task,item.status,item.progress,
                    when (item.status) {
                        is Completed -> {
                            2
                        }
                        else -> {
                            1
                        }
                    }
                )

            newList.add(bean)

        }
        return newList;
    }

    override fun onStateChanged(newState: Int) {
        // Keeps the base class's handling and only adds a log line.
        super.onStateChanged(newState)
        Logger.i("onStateChanged.............DocumentDownloadRecordDataSource..........");
    }

}

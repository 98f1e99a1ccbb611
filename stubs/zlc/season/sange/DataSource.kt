// Stand-in for Sange's DataSource (zlc.season.sange, not served): the items of a list, loaded a page
// at a time by the subclass's loadInitial and loadAfter.
package zlc.season.sange

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers

open class DataSource<T> {
    internal val items = ArrayList<T>()
    internal var adapter: RecyclerView.Adapter<*>? = null
    private var loading = false
    private var more = true

    open fun loadInitial(loadCallback: LoadCallback<T>) {}

    open fun loadAfter(loadCallback: LoadCallback<T>) {}

    /** Called with 0 when a load starts and with 1 when its result is in the list. */
    open fun onStateChanged(newState: Int) {}

    /** Takes item out of the list; with notify the list is redrawn at once. */
    fun removeItem(item: T, notify: Boolean) {
        items.remove(item)
        if (notify) adapter?.notifyDataSetChanged()
    }

    /** Loads the first page, or the next one while the last page had items. */
    internal fun load(initial: Boolean) {
        if (loading || !(initial || more)) return
        loading = true
        onStateChanged(0)
        val callback = object : LoadCallback<T> {
            override fun setResult(data: List<T>?) {
                AndroidSchedulers.mainThread().scheduleDirect {
                    if (initial) items.clear()
                    items.addAll(data.orEmpty())
                    more = !data.isNullOrEmpty()
                    loading = false
                    onStateChanged(1)
                    adapter?.notifyDataSetChanged()
                }
            }
        }
        if (initial) loadInitial(callback) else loadAfter(callback)
    }

    interface LoadCallback<T> {
        fun setResult(data: List<T>?)
    }
}

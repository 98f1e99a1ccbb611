// Stand-in for Yasha (zlc.season.yasha, not served): a RecyclerView list over a YashaDataSource,
// set up with the linear { renderItem<T> { res(); onBind {}; onAttach {}; onDetach {} } } DSL.
package zlc.season.yasha

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import zlc.season.sange.DataSource

interface YashaItem

open class YashaDataSource : DataSource<YashaItem>()

fun RecyclerView.linear(dataSource: YashaDataSource, block: YashaScope.() -> Unit) {
    layoutManager = LinearLayoutManager(context)
    adapter = YashaAdapter(dataSource, YashaScope().apply(block).renderers)
}

class YashaScope {
    val renderers = ArrayList<YashaRenderer<*>>()

    inline fun <reified T : YashaItem> renderItem(block: YashaRenderer<T>.() -> Unit) {
        renderers.add(YashaRenderer(T::class.java).apply(block))
    }
}

/** How items of type show: their layout and what is done on bind, attach and detach. */
class YashaRenderer<T : YashaItem>(val type: Class<T>) {
    internal var layout = 0
    internal var bind: YashaHolder<T>.() -> Unit = {}
    internal var attach: YashaHolder<T>.() -> Unit = {}
    internal var detach: YashaHolder<T>.() -> Unit = {}

    fun res(layoutId: Int) {
        layout = layoutId
    }

    fun onBind(block: YashaHolder<T>.() -> Unit) {
        bind = block
    }

    fun onAttach(block: YashaHolder<T>.() -> Unit) {
        attach = block
    }

    fun onDetach(block: YashaHolder<T>.() -> Unit) {
        detach = block
    }
}

/** A row: its view, the item it shows and the list's adapter. */
class YashaHolder<T : YashaItem>(override val containerView: View, val adapter: RecyclerView.Adapter<*>) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    lateinit var data: T
}

/** Shows the source's items; binding the last row loads the next page. */
@Suppress("UNCHECKED_CAST")
class YashaAdapter(private val source: YashaDataSource, private val renderers: List<YashaRenderer<*>>) :
    RecyclerView.Adapter<YashaHolder<YashaItem>>() {

    init {
        source.adapter = this
        source.load(true)
    }

    private fun renderer(holder: YashaHolder<YashaItem>) = renderers[holder.itemViewType] as YashaRenderer<YashaItem>

    override fun getItemCount() = source.items.size

    override fun getItemViewType(position: Int) = renderers.indexOfFirst { it.type.isInstance(source.items[position]) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        YashaHolder<YashaItem>(LayoutInflater.from(parent.context).inflate(renderers[viewType].layout, parent, false), this)

    override fun onBindViewHolder(holder: YashaHolder<YashaItem>, position: Int) {
        holder.data = source.items[position]
        renderer(holder).bind(holder)
        if (position == itemCount - 1) source.load(false)
    }

    override fun onViewAttachedToWindow(holder: YashaHolder<YashaItem>) = renderer(holder).attach(holder)

    override fun onViewDetachedFromWindow(holder: YashaHolder<YashaItem>) = renderer(holder).detach(holder)
}

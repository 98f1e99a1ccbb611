/*
 * Searches cities by name and opens a subdistrict chooser for the one the user taps. A city name
 * passed in the name extra fills the search box and starts a presenter search right away. The
 * search button runs a trimmed search and clears the box. Results arrive in searchCityListener and
 * replace the adapter's list, and tapping a row starts ChoiceSubdistrictActivity with that city's
 * name.
 */
package com.selreto.student.mvp.ui.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selreto.student.R
import com.galnelin.base.http.bean.City
import com.galnelin.base.mvp.ui.adapter.SearchCityAdapter
import com.galnelin.base.mvp.ui.widget.RecyclerViewClickListener2
import com.galnelin.base.mvp.ui.widget.RecyclerViewItemDecoration

class SearchCityActivity :ParentBaseMvpActivity(){
    private var searchAdapter : SearchCityAdapter? = null
    override fun initView() {
        super.initView()

        setTitleText("城市列表")
        setMode(MODE_LEFT_CENTER)

        val recycler = findViewById<RecyclerView>(R.id.recycler)
        // List setup is skipped when the layout has no recycler, which leaves searchAdapter null,
        // so taps and results are then ignored.
        recycler?.let{ rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            rv.addItemDecoration(
                RecyclerViewItemDecoration(rv.context, RecyclerViewItemDecoration.RecyclerViewItemDecorationType.VERTICAL,1,Color.parseColor("#EBEBEB")))
            rv.addOnItemTouchListener(RecyclerViewClickListener2(rv.context,findViewById<RecyclerView>(R.id.recycler),object : RecyclerViewClickListener2.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    searchAdapter?.let{
                        // getItem may return null for the position, and then the tap does nothing.
                        it.getItem(position)?.let{
                            var name = it.city
                            var intent = Intent(rv.context,ChoiceSubdistrictActivity::class.java)
                            intent.putExtra("cityName",name)
                            startActivity(intent)
                        }
                    }
                }

                override fun onItemLongClick(view: View, position: Int) {
                }
            }))
            searchAdapter = SearchCityAdapter(rv.context)
            rv.adapter = searchAdapter
        }
        findViewById<TextView>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                var value = findViewById<EditText>(R.id.etSearchKey).text.toString()
                // Blank or whitespace-only input is ignored; otherwise the trimmed text is
                // searched, so "  Hangzhou " searches "Hangzhou", and the box is cleared.
                if(value.trim().length>0){
                    mPresenter?.searchCity(findViewById<EditText>(R.id.etSearchKey).text.toString().trim())
                    findViewById<EditText>(R.id.etSearchKey).text = null
                }
            }
        })
    }


    /**
     * A null list keeps the current rows; a non-null list replaces them.
     */
    override fun searchCityListener(beans: MutableList<City>?) {
        beans?.let {
            searchAdapter?.setNewData(it)
        }

    }

    override fun attachLayoutRes(): Int {
        return R.layout.activity_search_city
    }

    override fun initData() {
        // Without a name extra, the box gets null text and no search runs.
        val name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.etSearchKey).setText(name)
        name?.let {
            mPresenter?.searchCity(it)
        }
    }

    override fun start() {
    }

}

/*
 * Supplies ViewPager pages, one per combo, each inflated from item_combo_list and filled with the
 * remaining photo and print capacity, the validity period and a button that opens the combo record
 * page. instantiateItem builds the page view, adds it to the container and returns that same view
 * as the page key, which isViewFromObject matches by equality and destroyItem removes again.
 * setNewItems swaps the list and notifies the pager, and because getItemPosition reports every
 * page as gone, all pages are rebuilt from the new list.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.selreto.student.R
import com.selreto.student.api.CommonParseBean
import com.selreto.student.mvp.ui.activity.ComboRecordActivity

import java.text.SimpleDateFormat
import java.util.Date

class ComboListAdapter(
    var context: Context,
    var items : List<CommonParseBean>
) : PagerAdapter(){

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    // Every page is built anew after notifyDataSetChanged, so a changed combo shows its new data.
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    fun setNewItems(newItems : List<CommonParseBean>){
        items = newItems
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val sdf = SimpleDateFormat("yyyy/MM/dd")
        val item = items[position]
        val layout = LayoutInflater.from(context).inflate(R.layout.item_combo_list,null,false)
        val infoLayout = layout.findViewById<View>(R.id.comboInfoLayout)
        infoLayout.setBackgroundResource(item.comboFlowBackgroundDrawable())
        val comboName = layout.findViewById<TextView>(R.id.comboName)
        val tvMonthTakePhoto = layout.findViewById<TextView>(R.id.monthCapacityTakePhoto)
        val tvMonthPrint = layout.findViewById<TextView>(R.id.monthCapacityPrint)
        val tvMonthTakePhotoTotal = layout.findViewById<TextView>(R.id.takePhotoTotal)
        val tvMonthPrintTotal = layout.findViewById<TextView>(R.id.printTotal)
        val expDate = layout.findViewById<TextView>(R.id.expDate)
        val btnBuyInfo = layout.findViewById<View>(R.id.btnBuyInfo)
        val monthTakePhotoR = layout.findViewById<View>(R.id.monthCapacityTakePhotoIcon)
        val monthPrintR = layout.findViewById<View>(R.id.monthCapacityPrintIcon)

        btnBuyInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ComboRecordActivity.startPage(context)
            }
        })

        comboName.text = "${item.comboName}"
        item.comboDetails?.let {
            // Only a list of exactly two details is shown; a null list or any other size leaves
            // the capacity views at their layout defaults.
            if (it.size == 2) {
                val firstData = it[0]
                val secondData = it[1]
                var takePhotoData = it[0]
                var printData = it[1]
                // The entry with itemCode 1 is taken as the photo quota and the other as the print
                // quota, whichever order they arrive in.
                if (firstData.itemCode == 1){
                    takePhotoData = firstData
                    printData = secondData
                }else{
                    takePhotoData = secondData
                    printData = firstData
                }
                val tpMonthCat = takePhotoData.totalCapacity
                val tpMonthUse = takePhotoData.useCapacity
                tvMonthTakePhoto.text = "${tpMonthCat - tpMonthUse}"
                tvMonthTakePhotoTotal.text = "总容量：${tpMonthCat}\n已扩容：${takePhotoData.extCapacity}"
                val ptMonthCat = printData.totalCapacity
                val ptMonthUse = printData.useCapacity
                // A warning icon appears once 30 or fewer units remain: total 100 with 75 used
                // leaves 25, so the icon shows, while 69 used leaves 31 and hides it.
                monthTakePhotoR.visibility = if (takePhotoData.totalCapacity - takePhotoData.useCapacity <= 30 ) View.VISIBLE else View.GONE
                monthPrintR.visibility = if (printData.totalCapacity - printData.useCapacity <= 30 ) View.VISIBLE else View.GONE
                tvMonthPrint.text = "${ptMonthCat - ptMonthUse}"
                tvMonthPrintTotal.text = "总印量：${ptMonthCat}\n已扩印：${printData.extCapacity}"
            }
        }
        // startTime and endTime are read as epoch milliseconds; a num of 0 drops the month count,
        // while num 3 appends (3个月).
        expDate.text = "套餐有效期："+sdf.format(Date(item.startTime))+"~"+sdf.format(Date(item.endTime)) +
                " ${if (item.num == 0 ) "" else "(${item.num}个月)"}"
        item.comboStatus

        container.addView(layout)
        return layout
    }
}

/*
 * Lets the user draw over an image passed in as the intent's data Uri and returns the drawn result
 * to the launching activity. initView decodes the Uri into a bitmap, builds a DoodleView on it
 * with a starting pen, shape, colour and size, adds it to the layout, and wires up the palette,
 * eraser, pen-size, close and OK controls. Each palette or size click updates both the view and
 * the highlight drawables. OK triggers the library's save. The rendered bitmap then comes back
 * through onSaved, which has saveFile write a fixed PNG and replies with that file's Uri before
 * finishing. The inner DoodleViewWrapper subclass maps pens and shapes to button ids and resets
 * the gesture listener's selection on undo and clear.
 */
package com.selreto.student.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.hzw.doodle.DoodleColor
import cn.hzw.doodle.DoodleOnTouchGestureListener
import cn.hzw.doodle.DoodlePen
import cn.hzw.doodle.DoodleShape
import cn.hzw.doodle.DoodleTouchDetector
import cn.hzw.doodle.DoodleView
import cn.hzw.doodle.IDoodleListener
import cn.hzw.doodle.core.IDoodle
import cn.hzw.doodle.core.IDoodleColor
import cn.hzw.doodle.core.IDoodlePen
import cn.hzw.doodle.core.IDoodleSelectableItem
import cn.hzw.doodle.core.IDoodleShape
import cn.hzw.doodle.core.IDoodleTouchDetector

import com.selreto.student.R

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * initView fills in every field below. mDoodleView and mDoodle stay null when no Uri was given,
 * which is why each click handler checks the view before using it.
 */
class ProblemDoodleActivity : ParentBaseMvpActivity() {

    companion object{
        /**
         * Sends the image Uri as intent data with request code 345. After a successful save the
         * caller gets result code 885, with the saved file's Uri as data. Closing with btnClose
         * calls finish without setResult, so the caller gets the default canceled result.
         */
        fun startPage(activity: Activity,uri: Uri?){
            val intent = Intent(activity,ProblemDoodleActivity::class.java)
            intent.data = uri
            activity.startActivityForResult(intent, 345)
        }
    }

    /**
     * The layout must contain doodleLayout, color_1 to color_12, btnEraser, penSize1 to penSize5,
     * penImg1 to penImg5, btnClose and btnOK. The code looks these up with findViewById into
     * non-null types.
     */
    override fun attachLayoutRes(): Int {
        return R.layout.activity_problem_doodle
    }

    /**
     * Starts as the caller's image Uri. saveFile replaces it with the file Uri of the written PNG,
     * and the result intent carries that value.
     */
    private var inputFileUri: Uri? = null

    private var mDoodleView: DoodleView? = null
    /**
     * The same object as mDoodleView, held through the IDoodle interface. The OK button uses it to
     * start the save.
     */
    private var mDoodle: IDoodle? = null
    private var mTouchGestureListener: DoodleOnTouchGestureListener? = null
    /**
     * Toggled by the eraser button. True means the pen is ERASER and false means BRUSH.
     */
    private var isOpenEraser = false
    /**
     * The current pen colour as a hex string for Color.parseColor. Its starting value equals the
     * one set by the color_6 button.
     */
    private var penColorStr = "#5CE5FD"
    /**
     * The starting stroke size, the same value the penSize2 button sets.
     */
    private var penSize = 20F

    override fun initView() {
        super.initView()

        setMode(MODE_NONE)

        inputFileUri = intent.data

        // Without a Uri no DoodleView is built. Then the palette and eraser buttons only change
        // drawables, and the size and OK buttons do nothing.
        if (inputFileUri != null) {
            // use closes the stream once it is decoded. If openInputStream returns null, the safe
            // call makes bitmap null, and it is passed to DoodleView unchanged.
            val bitmap =
                contentResolver.openInputStream(inputFileUri!!)?.use { BitmapFactory.decodeStream(it) }
            mDoodleView = DoodleView(this,
                bitmap,
                object: IDoodleListener {
                    // Runs after save() with the rendered image. A null bitmap leaves the activity
                    // open. Otherwise saveFile must run first, because it updates inputFileUri.
                    // The reply then reuses this activity's intent with its data set to the saved
                    // file's Uri. If saveFile throws, the exception leaves this method before any
                    // result is set.
                    override fun onSaved(
                        pItem: IDoodle?,
                        bitmap: Bitmap?,
                        callback: Runnable?
                    ) {
                        if (bitmap !=null){
                            saveFile(bitmap)
                            if(inputFileUri != null) {
                                getIntent().data = inputFileUri
                                setResult(885, getIntent())
                                finish()
                            }
                        }
                    }

                    // Nothing waits for readiness. All configuration happens right after
                    // construction in initView.
                    override fun onReady(doodle: IDoodle?) {

                    }

                }
            )

            mDoodle = mDoodleView
            if (mDoodleView != null) {
                // The selection callbacks do nothing. The listener is kept in a field so the
                // wrapper's undo and clear can reset its selected item.
                mTouchGestureListener = DoodleOnTouchGestureListener(mDoodleView,
                    object : DoodleOnTouchGestureListener.ISelectionListener {
                        override fun onSelectedItem(
                            doodle: IDoodle?,
                            selectableItem: IDoodleSelectableItem?,
                            selected: Boolean
                        ) {
                        }

                        override fun onCreateSelectableItem(
                            doodle: IDoodle?,
                            touchX: Float,
                            touchY: Float
                        ) {
                        }
                    })


                // Wraps the gesture listener in a touch detector and makes it the view's default,
                // so touches on the doodle reach the listener.
                mDoodleView!!.defaultTouchDetector = DoodleTouchDetector(
                        applicationContext, mTouchGestureListener)

                // The starting state is a brush pen drawing freehand. This agrees with
                // isOpenEraser being false and with the initial colour and size fields.
                mDoodleView!!.pen = DoodlePen.BRUSH
                mDoodleView!!.shape = DoodleShape.HAND_WRITE

                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
                mDoodleView!!.size = penSize
                // Strokes are kept within the picture's bounds.
                mDoodleView!!.setIsDrawableOutside(false)
                findViewById<FrameLayout>(R.id.doodleLayout).addView(mDoodleView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

                // 固定缩放倍数为 1
                mDoodleView!!.doodleMinScale = 1f
                mDoodleView!!.doodleMaxScale = 1f
            }
        }


        // Each palette button stores its hex colour, moves the highlight to its own index and,
        // when a view exists, applies the colour. Indexes 1 to 12 match color_1 to color_12 in
        // colorBgDrawable.
        findViewById<ImageView>(R.id.color_1).setOnClickListener {
            penColorStr = "#BE8250"
            colorBgDrawable(1)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_2).setOnClickListener {
            penColorStr = "#FD4A5F"
            colorBgDrawable(2)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_3).setOnClickListener {
            penColorStr = "#FFAF34"
            colorBgDrawable(3)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_4).setOnClickListener {
            penColorStr = "#F8FB32"
            colorBgDrawable(4)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_5).setOnClickListener {
            penColorStr = "#26E470"
            colorBgDrawable(5)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_6).setOnClickListener {
            penColorStr = "#5CE5FD"
            colorBgDrawable(6)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_7).setOnClickListener {
            penColorStr = "#26C1FF"
            colorBgDrawable(7)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_8).setOnClickListener {
            penColorStr = "#B665FF"
            colorBgDrawable(8)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_9).setOnClickListener {
            penColorStr = "#FC5B9F"
            colorBgDrawable(9)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_10).setOnClickListener {
            penColorStr = "#FFFFFF"
            colorBgDrawable(10)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_11).setOnClickListener {
            penColorStr = "#C3C3C3"
            colorBgDrawable(11)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        findViewById<ImageView>(R.id.color_12).setOnClickListener {
            penColorStr = "#000000"
            colorBgDrawable(12)
            if (mDoodleView!=null){
                mDoodleView!!.color = DoodleColor(Color.parseColor(penColorStr))
            }
        }

        // Each tap flips the flag and the icon even without a view, so the two stay in step. The
        // pen changes only when a view exists. For example, the first tap sets the flag true,
        // shows the selected icon and sets ERASER, and a second tap goes back to BRUSH.
        findViewById<ImageView>(R.id.btnEraser).setOnClickListener {
            isOpenEraser = !isOpenEraser
            findViewById<ImageView>(R.id.btnEraser).setImageResource(if (isOpenEraser)R.drawable.icon_eraser_selected else R.drawable.icon_eraser_normal)
            if (mDoodleView!=null){
                mDoodleView!!.pen = if (isOpenEraser) DoodlePen.ERASER else DoodlePen.BRUSH
            }
        }

        // Size buttons 1 to 5 set stroke sizes 10, 20, 30, 40 and 50 and highlight the matching
        // dot. Unlike the colour buttons, without a view they change nothing, not even the
        // highlight. The chosen size is kept only in the view, not in penSize.
        findViewById<RelativeLayout>(R.id.penSize1).setOnClickListener {
            if (mDoodleView!=null){
                mDoodleView!!.size = 10F
                penSizeBg(1)
            }
        }

        findViewById<RelativeLayout>(R.id.penSize2).setOnClickListener {
            if (mDoodleView!=null){
                mDoodleView!!.size = 20F
                penSizeBg(2)
            }
        }

        findViewById<RelativeLayout>(R.id.penSize3).setOnClickListener {
            if (mDoodleView!=null){
                mDoodleView!!.size = 30F
                penSizeBg(3)
            }
        }

        findViewById<RelativeLayout>(R.id.penSize4).setOnClickListener {
            if (mDoodleView!=null){
                mDoodleView!!.size = 40F
                penSizeBg(4)
            }
        }

        findViewById<RelativeLayout>(R.id.penSize5).setOnClickListener {
            if (mDoodleView!=null){
                mDoodleView!!.size = 50F
                penSizeBg(5)
            }
        }

        // Highlights entry 6 at start because its colour is the initial penColorStr.
        colorBgDrawable(6)

        findViewById<ImageView>(R.id.btnClose).setOnClickListener {
            finish()
        }

        // Does nothing without a view. Otherwise the doodle is rendered and handed back through
        // onSaved, which writes it and finishes.
        findViewById<ImageView>(R.id.btnOK).setOnClickListener {
            mDoodle?.save()
        }

    }

    /**
     * Gives each of the five dot images its selected drawable when its number equals index and its
     * normal one otherwise. So index 1 to 5 highlights exactly one dot, and any other value
     * highlights none. For example, index 3 selects penImg3 and leaves the other four normal.
     */
    private fun penSizeBg(index:Int){
        findViewById<ImageView>(R.id.penImg1).setImageResource(if (index == 1) R.drawable.icon_dot_selected_1 else R.drawable.icon_dot_normal_1)
        findViewById<ImageView>(R.id.penImg2).setImageResource(if (index == 2) R.drawable.icon_dot_selected_2 else R.drawable.icon_dot_normal_2)
        findViewById<ImageView>(R.id.penImg3).setImageResource(if (index == 3) R.drawable.icon_dot_selected_3 else R.drawable.icon_dot_normal_3)
        findViewById<ImageView>(R.id.penImg4).setImageResource(if (index == 4) R.drawable.icon_dot_selected_4 else R.drawable.icon_dot_normal_4)
        findViewById<ImageView>(R.id.penImg5).setImageResource(if (index == 5) R.drawable.icon_dot_selected_5 else R.drawable.icon_dot_normal_5)
    }

    /**
     * Works like penSizeBg but sets backgrounds on the twelve palette buttons. For example, index
     * 6 gives color_6 its selected background and the other eleven their normal ones.
     */
    private fun colorBgDrawable(index:Int){
        findViewById<ImageView>(R.id.color_1).setBackgroundResource(if (1 == index) R.drawable.icon_color_selected_1 else R.drawable.icon_color_normal_1)
        findViewById<ImageView>(R.id.color_2).setBackgroundResource(if (2 == index) R.drawable.icon_color_selected_2 else R.drawable.icon_color_normal_2)
        findViewById<ImageView>(R.id.color_3).setBackgroundResource(if (3 == index) R.drawable.icon_color_selected_3 else R.drawable.icon_color_normal_3)
        findViewById<ImageView>(R.id.color_4).setBackgroundResource(if (4 == index) R.drawable.icon_color_selected_4 else R.drawable.icon_color_normal_4)
        findViewById<ImageView>(R.id.color_5).setBackgroundResource(if (5 == index) R.drawable.icon_color_selected_5 else R.drawable.icon_color_normal_5)
        findViewById<ImageView>(R.id.color_6).setBackgroundResource(if (6 == index) R.drawable.icon_color_selected_6 else R.drawable.icon_color_normal_6)
        findViewById<ImageView>(R.id.color_7).setBackgroundResource(if (7 == index) R.drawable.icon_color_selected_7 else R.drawable.icon_color_normal_7)
        findViewById<ImageView>(R.id.color_8).setBackgroundResource(if (8 == index) R.drawable.icon_color_selected_8 else R.drawable.icon_color_normal_8)
        findViewById<ImageView>(R.id.color_9).setBackgroundResource(if (9 == index) R.drawable.icon_color_selected_9 else R.drawable.icon_color_normal_9)
        findViewById<ImageView>(R.id.color_10).setBackgroundResource(if (10 == index) R.drawable.icon_color_selected_10 else R.drawable.icon_color_normal_10)
        findViewById<ImageView>(R.id.color_11).setBackgroundResource(if (11 == index) R.drawable.icon_color_selected_11 else R.drawable.icon_color_normal_11)
        findViewById<ImageView>(R.id.color_12).setBackgroundResource(if (12 == index) R.drawable.icon_color_selected_12 else R.drawable.icon_color_normal_12)
    }

    /**
     * Writes the bitmap as PNG to a fixed crop.png under DCIM/Camera on external storage, creating
     * the folder first, so each save overwrites the previous file. PNG is lossless, so the quality
     * argument of 100 has no effect. After the stream closes, inputFileUri becomes this file's Uri
     * and a media-scan broadcast is sent for it.
     */
    fun saveFile(bm: Bitmap) {
        var sdFile = File(Environment.getExternalStorageDirectory().path + "/DCIM/Camera")//取得sdcard文件路径
        // If the folder still does not exist afterwards, FileOutputStream throws
        // FileNotFoundException, which propagates out to onSaved.
        if (!sdFile.exists())
            sdFile.mkdirs()
        sdFile = File(Environment.getExternalStorageDirectory().path + "/DCIM/Camera/crop.png")
        val out = BufferedOutputStream(
            FileOutputStream(sdFile)
        )
        bm.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.flush()
        out.close()
        inputFileUri = Uri.fromFile(sdFile)
        // Asks the system media scanner to index the new file so it shows up in the media store.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = inputFileUri
        sendBroadcast(intent)
    }


    /**
     * A DoodleView subclass built with the five-argument constructor. Because it is inner, it
     * reaches the activity's mTouchGestureListener and can reset that listener's selection.
     */
    private inner class DoodleViewWrapper(context: Context, bitmap: Bitmap,
        optimizeDrawing: Boolean, listener: IDoodleListener, defaultDetector: IDoodleTouchDetector?
    ) : DoodleView(
            context, bitmap, optimizeDrawing, listener, defaultDetector) {

        internal var mLastIsDrawableOutside: Boolean? = null
        /**
         * Only the pens and shapes entered in init have ids. setPen and setShape look them up with
         * !!, so any other pen or shape throws NullPointerException.
         */
        private val mBtnPenIds = HashMap<IDoodlePen, Int>()
        private val mBtnShapeIds = HashMap<IDoodleShape, Int>()

        init {
            mBtnPenIds[DoodlePen.BRUSH] = R.id.btn_pen_hand
            mBtnPenIds[DoodlePen.MOSAIC] = R.id.btn_pen_mosaic
            mBtnPenIds[DoodlePen.COPY] = R.id.btn_pen_copy
            mBtnPenIds[DoodlePen.ERASER] = R.id.btn_pen_eraser
            mBtnPenIds[DoodlePen.TEXT] = R.id.btn_pen_text
            mBtnPenIds[DoodlePen.BITMAP] = R.id.btn_pen_bitmap

            mBtnShapeIds[DoodleShape.HAND_WRITE] = R.id.btn_hand_write
            mBtnShapeIds[DoodleShape.ARROW] = R.id.btn_arrow
            mBtnShapeIds[DoodleShape.LINE] = R.id.btn_line
            mBtnShapeIds[DoodleShape.HOLLOW_CIRCLE] = R.id.btn_holl_circle
            mBtnShapeIds[DoodleShape.FILL_CIRCLE] = R.id.btn_fill_circle
            mBtnShapeIds[DoodleShape.HOLLOW_RECT] = R.id.btn_holl_rect
            mBtnShapeIds[DoodleShape.FILL_RECT] = R.id.btn_fill_rect
        }

        /**
         * The base class applies the pen first, and then the id lookup runs. With an unmapped pen,
         * the pen is already changed when the lookup throws.
         */
        override fun setPen(pen: IDoodlePen) {
            val last = getPen()
            super.setPen(pen)
            setSingleSelected(mBtnPenIds.values, mBtnPenIds[pen]!!)
        }

        /**
         * Same order as setPen: the shape is applied before the id lookup, which throws for shapes
         * missing from mBtnShapeIds.
         */
        override fun setShape(shape: IDoodleShape) {
            super.setShape(shape)
            setSingleSelected(mBtnShapeIds.values, mBtnShapeIds[shape]!!)
        }

        override fun setSize(paintSize: Float) {
            super.setSize(paintSize)
        }

        private fun setSingleSelected(ids: Collection<Int>, selectedId: Int) {

        }

        override fun setColor(color: IDoodleColor) {
            getPen()
            super.setColor(color)
             if (color is DoodleColor) {

             }
        }

        /**
         * Overridden without calling the base class, so edit-mode requests have no effect on this
         * view.
         */
        override fun setEditMode(editMode: Boolean) {

        }

        override fun enableZoomer(enable: Boolean) {
            super.enableZoomer(enable)
        }

        /**
         * Clears the gesture listener's selection before the base undo runs, then returns the base
         * result unchanged.
         */
        override fun undo(): Boolean {
            mTouchGestureListener?.setSelectedItem(null)
            return super.undo()
        }

        /**
         * The order here is the reverse of undo: the base clear runs first, then the selection is
         * reset.
         */
        override fun clear() {
            super.clear()
            mTouchGestureListener?.setSelectedItem(null)
        }

    }

}

/*
 * Binds the rows of a problem-detail thread. The AI answer row renders HTML in a WebView. Feedback
 * rows from a teacher, parent or principal carry text, a voice clip or a photo grid. There are
 * also empty-list and end-of-list rows. convert branches on itemType: taps on the AI row open
 * FeedbackInfoActivity, the delete button posts an EventBus event, and ratings go back through the
 * activity's commendFeed. audioClick starts or stops a clip through AudioUtils and records its row
 * in playPosition. The listener registered in init clears that state when a clip ends or fails,
 * and each bean's isPlaying flag lets a rebound row show the right play or pause icon.
 */
package com.selreto.student.mvp.ui.adapter

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.selreto.student.R
import com.selreto.student.api.Constant
import com.selreto.student.api.FeedbackDetailBean
import com.selreto.student.mvp.ui.activity.FeedbackInfoActivity
import com.selreto.student.mvp.ui.activity.ProblemDetailActivity
import com.galnelin.base.http.bean.EventBusBean
import com.galnelin.base.mvp.ui.widget.FeedbackGridImage
import com.galnelin.base.utils.AudioUtils
import com.galnelin.base.utils.DateFormatUtil
import com.galnelin.base.utils.DisplayManager
import com.galnelin.base.utils.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.imageResource
import java.text.SimpleDateFormat
import java.util.Date
import android.webkit.WebView

/**
 * context is the hosting activity itself, used as the Context and also to update
 * findLastVisibleItemPosition and call commendFeed; datas is handed to the base adapter, whose
 * `data` list the methods below iterate.
 */
class ProblemDetailAdapter(var context: ProblemDetailActivity, var datas: List<FeedbackDetailBean>) :
        BaseMultiItemQuickAdapter<FeedbackDetailBean, BaseViewHolder>(datas) {

    var dp50: Int = 0
    var sp10: Int = 0
    var sp8: Int = 0

    /**
     * Adapter position of the row whose clip is playing, or -1 when none; written by audioClick
     * and reset by the completion listener in init.
     */
    var playPosition = -1

    companion object {
        /**
         * These values are compared with FeedbackDetailBean.itemType and pick the layout
         * registered in init for each row.
         */
        val ITEM_TYPE_AI = 1
        val ITEM_TYPE_FEEDBACK = 2
        val EMPTY_VIEW = 3

        val FINGER_RELEASED = 0
        val FINGER_TOUCHED = 1
        val FINGER_DRAGGING = 2
        val FINGER_UNDEFINED = 3
        /**
         * Held in the companion, so a single value is shared by every adapter instance rather than
         * kept per adapter.
         */
        var fingerState = FINGER_RELEASED
        val NO_MORE_DATA = 4//数据到底

    }

    /**
     * Each item type must be registered with its layout before rows are bound, or the base adapter
     * has no layout for that type.
     */
    init {
        addItemType(ITEM_TYPE_AI, R.layout.item_problem_detail_ai)
        addItemType(ITEM_TYPE_FEEDBACK, R.layout.item_feedback)
        addItemType(EMPTY_VIEW, R.layout.item_feedback_list_empty)
        addItemType(NO_MORE_DATA, R.layout.item_feedback_no_more_data)
        // Called when AudioUtils reports that a clip finished or failed: clears isPlaying on every
        // bean, sets the play icon back on the row at playPosition when that row's view is
        // available, then forgets the position.
        AudioUtils.setListener(object : AudioUtils.AudioErrorOrCompletionListener {
            override fun errorOrCompletion() {
                data.forEach {
                    it.isPlaying = false
                    val iconV = getViewByPosition(playPosition, R.id.icon_play)
                    if (iconV != null && iconV is ImageView) {
                        iconV.imageResource = R.drawable.audio_play
                    }
                }
                playPosition = -1
            }
        })
    }

    override fun convert(helper: BaseViewHolder, item: FeedbackDetailBean?) {
        // Keeps the activity's findLastVisibleItemPosition at the highest adapter position bound
        // so far; binding rows 0 to 7 and scrolling back to row 2 leaves it at 7.
        val currentPos = helper.adapterPosition
        if (currentPos > context.findLastVisibleItemPosition) {
            context.findLastVisibleItemPosition = currentPos
        }

        if (item != null && item.itemType == ITEM_TYPE_AI) {
            helper.setGone(R.id.feedbackReadAi, false)

            helper.setText(R.id.aiName, item.nickName)
            ImageLoader.loadSmall(
                    context,
                    Constant.BASE_IMAGE_URL + item.imageKey,
                    helper.getView<ImageView>(R.id.icon_ai_image),
                    R.drawable.head_img_default
            )
            // createTime is treated as epoch milliseconds.
            helper.setText(R.id.aiTime, DateFormatUtil(Date(item.createTime)).formatFeedbackDate())
            helper.setGone(R.id.btnOpen, false)
            helper.setImageResource(R.id.btnSeeDetail, R.drawable.feedback_ai_right)

            val wb = helper.getView<WebView>(R.id.aiWeb)

            wb.isHorizontalScrollBarEnabled = false
            val set = wb.settings
            // JavaScript is needed for the deferred KaTeX scripts in the page built by getHtmlData
            // to render math.
            set.javaScriptEnabled = true
            wb.isHorizontalScrollBarEnabled = false
            wb.isVerticalScrollBarEnabled = false
            wb.setOnTouchListener { v, event ->
                return@setOnTouchListener event != null && event.action == MotionEvent.ACTION_MOVE
            }

            // A null or empty question falls back to a fixed placeholder div, so the WebView
            // always receives some body; both branches hide btnSeeDetail.
            val q = if (!item.question.isNullOrEmpty()) {
                helper.setGone(R.id.btnSeeDetail, false)
                item.question
            } else {
                helper.setGone(R.id.btnSeeDetail, false)
                "<div>AI答疑助手暂时休息，真人老师正在赶来...</div>"
            }
            // 统一题库图片地址，并转义 % 以便 loadData 正确解析
            q?.replace("https://question-bank.example/question_bank", "/question_bank")
                    ?.replace("/question_bank", "https://question-bank.example/question_bank")
                    ?.replace("%","%25").apply {
                // The whole page from getHtmlData is passed inline with a UTF-8 mime type so the
                // Chinese text and formulas decode correctly.
                wb.loadData(
                        getHtmlData(this),
                        "text/html;charset=utf-8",
                        "utf-8"
                )
            }

            // The same intent rule is used by all three AI-row handlers. Nothing opens when
            // question is null or empty. With commentSource "10", exactly one of answer or hint is
            // sent, and hint is used when answer is empty. For any other source, each of answer
            // and hint is added when non-null; for example, answer "x" with hint null sends only
            // answer.
            helper.getView<View>(R.id.aiInfoLayout).setOnClickListener {
                val q = item.question
                val a = item.answer
                val h = item.hint
                if (!q.isNullOrEmpty()) {
                    val intent = Intent(context, FeedbackInfoActivity::class.java)
                    intent.putExtra("question", q)
                    if (item.commentSource == "10") {
                        if (a.isNullOrEmpty()) {
                            intent.putExtra("hint", h)
                        } else {
                            intent.putExtra("answer", a)
                        }
                    } else {
                        a?.let { intent.putExtra("answer", it) }
                        h?.let { intent.putExtra("hint", it) }
                    }
                    context.startActivity(intent)
                }
            }
            helper.getView<WebView>(R.id.aiWeb).setOnClickListener {
                val q = item.question
                val a = item.answer
                val h = item.hint
                if (!q.isNullOrEmpty()) {
                    val intent = Intent(context, FeedbackInfoActivity::class.java)
                    intent.putExtra("question", q)
                    if (item.commentSource == "10") {
                        if (a.isNullOrEmpty()) {
                            intent.putExtra("hint", h)
                        } else {
                            intent.putExtra("answer", a)
                        }
                    } else {
                        a?.let { intent.putExtra("answer", it) }
                        h?.let { intent.putExtra("hint", it) }
                    }
                    context.startActivity(intent)
                }
            }
            // Opens the detail on finger lift and returns false, so the WebView still receives the
            // touch events itself.
            helper.getView<WebView>(R.id.aiWeb).setOnTouchListener { v, event ->
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    val q = item.question
                    val a = item.answer
                    val h = item.hint
                    if (!q.isNullOrEmpty()) {
                        val intent = Intent(context, FeedbackInfoActivity::class.java)
                        intent.putExtra("question", q)
                        if (item.commentSource == "10") {
                            if (a.isNullOrEmpty()) {
                                intent.putExtra("hint", h)
                            } else {
                                intent.putExtra("answer", a)
                            }
                        } else {
                            a?.let { intent.putExtra("answer", it) }
                            h?.let { intent.putExtra("hint", it) }
                        }
                        context.startActivity(intent)
                    }
                }
                false
            }
        } else if (item != null && item.itemType == ITEM_TYPE_FEEDBACK) {
            helper.setGone(R.id.feedbackRead, false)

            ImageLoader.loadSmall(
                    context,
                    Constant.BASE_IMAGE_URL + item.imageKey,
                    helper.getView<ImageView>(R.id.imageView),
                    R.drawable.head_img_default
            )
            helper.setText(R.id.name, item.nickName)
            // Only parent ("P") entries show the delete button; its click posts
            // "problemDetailDeleteById" with the entry's securityId as a string for a subscriber
            // to handle.
            helper.setGone(R.id.btnDelete, item.userType == "P")
            helper.getView<View>(R.id.btnDelete).setOnClickListener {
                EventBus.getDefault().post(
                        EventBusBean(
                                "problemDetailDeleteById",
                                item.securityId.toString(),
                                null,
                                null,
                                null
                        )
                )
            }
            // Each branch styles the role badge and yields its label. The else branch catches
            // every userType other than "T" and "P", null included.
            val role = when (item.userType) {
                "T" -> {
                    helper.setTextColor(R.id.userType, Color.parseColor("#6FAAEF"))
                    helper.setBackgroundRes(R.id.userType, R.drawable.shape_user_type_teacher)

                    helper.setGone(R.id.starLayout, true)
                    // Teachers' entries show a rating block. A null isLike (not yet rated) asks for
                    // a rating, "0" shows the red dissatisfied style and "1" shows the green satisfied one.
                    helper.getView<View>(R.id.starLayout).setOnClickListener(if (item.isLike != null) null else View.OnClickListener {
                        XPopup.Builder(context).asCenterList("评价", arrayOf("满意", "不满意")) { position, _ ->
                            context.commendFeed(item.securityId.toString(), if (position == 0) "1" else "0")
                        }.show()
                    })
                    if (item.isLike == null) {
                        helper.setText(R.id.feedbackLabel2, "未评价")
                    } else if (item.isLike == "0") {
                        helper.setGone(R.id.starLayout, true)
                        helper.setBackgroundRes(R.id.starLayout, R.drawable.shape_feedback_down)
                        helper.setTextColor(R.id.feedbackLabel1, Color.parseColor("#EE0000"))
                        helper.setImageResource(R.id.feedbackIcon, R.drawable.icon_feedback_down)
                        helper.setText(R.id.feedbackLabel2, "不满意")
                        helper.setTextColor(R.id.feedbackLabel2, Color.parseColor("#EE0000"))

                    } else if (item.isLike == "1") {
                        helper.setGone(R.id.starLayout, true)
                        helper.setBackgroundRes(R.id.starLayout, R.drawable.shape_feedback_up)
                        helper.setTextColor(R.id.feedbackLabel1, Color.parseColor("#6BDD6D"))
                        helper.setImageResource(R.id.feedbackIcon, R.drawable.icon_feedback_up)
                        helper.setText(R.id.feedbackLabel2, "满意")
                        helper.setTextColor(R.id.feedbackLabel2, Color.parseColor("#6BDD6D"))
                    }
                    "老师"
                }
                "P" -> {
                    // 家长
                    helper.setBackgroundRes(R.id.userType, R.drawable.shape_user_type_parent)
                    helper.setTextColor(R.id.userType, Color.parseColor("#66CCFF"))
                    helper.setGone(R.id.starLayout, false)
                    "家长"
                }
                else -> {
                    //校长
                    helper.setTextColor(R.id.userType, Color.parseColor("#EF6FBD"))
                    helper.setBackgroundRes(R.id.userType, R.drawable.shape_user_type_schoolmaster)
                    helper.setGone(R.id.starLayout, false)
                    "校长"
                }
            }
            // The label comes from the when expression above, so it is set only after the branch
            // has styled the badge.
            helper.setText(R.id.userType, role)

            helper.setText(R.id.createTime, DateFormatUtil(Date(item.createTime)).formatFeedbackDate())

            val feedImage = helper.getView<FeedbackGridImage>(R.id.feedImage)

            when {
                // Content types are checked in order, and the first one present wins: text, then
                // voice, then photos. A row with both text and an mp3 key shows only the text.
                !item.content.isNullOrEmpty() -> {
                    helper.setGone(R.id.content, true)
                    feedImage.visibility = View.GONE
                    helper.setGone(R.id.audioLayout, false)
                    helper.setText(R.id.content, item.content)
                }
                !item.mp3FileKey.isNullOrEmpty() -> {//音频消息
                    helper.setGone(R.id.content, false)
                    feedImage.visibility = View.GONE
                    helper.setGone(R.id.audioLayout, true)
                    // Shows the raw duration with a seconds mark, for example 15 becomes 15".
                    helper.setText(R.id.duration, item.duration + "\"")
                    // An empty duration is treated as 0 seconds so toInt has digits to parse; this
                    // yields the shortest bubble width.
                    val duration = if (item.duration.isEmpty()) "0" else item.duration
                    val audioLayout = helper.getView<View>(R.id.audioLayout)
                    var length = calcAudioLength(duration.toInt())
                    audioLayout.layoutParams.width = length
                    // The icon comes from the bean's isPlaying flag, so a recycled view shows
                    // pause only for the clip that is actually playing.
                    helper.setImageResource(R.id.icon_play, if (item.isPlaying) R.drawable.audio_pause else R.drawable.audio_play)
                    // The outer layout, inner layout and icon all toggle the same clip.
                    helper.getView<View>(R.id.audioLayout2).setOnClickListener {
                        audioClick(helper, item)
                    }
                    helper.getView<View>(R.id.audioLayout).setOnClickListener {
                        audioClick(helper, item)
                    }
                    helper.getView<View>(R.id.icon_play).setOnClickListener {
                        audioClick(helper, item)
                    }
                }
                !item.photoFileKeys.isNullOrEmpty() -> {
                    helper.setGone(R.id.content, false)
                    feedImage.visibility = View.VISIBLE
                    helper.setGone(R.id.audioLayout, false)
                    // photoFileKeys is a comma-separated list of keys; "a.jpg,b.jpg" becomes two
                    // URLs, each prefixed with BASE_IMAGE_URL.
                    val imgUrlList = item.photoFileKeys?.split(",")
                    if (imgUrlList != null && imgUrlList.isNotEmpty()) {
                        val imgUrlsFull = mutableListOf<String>()
                        imgUrlList.forEach {
                            imgUrlsFull.add(Constant.BASE_IMAGE_URL + it)
                        }
                        feedImage.setData(imgUrlsFull)
                    }
                }
            }

        }
    }

    /**
     * The previous isPlaying value is read before all flags are cleared, so a tap on the playing
     * row stops it. A tap on any other row switches playback there. At most one bean is left
     * flagged.
     */
    fun audioClick(helper: BaseViewHolder, item: FeedbackDetailBean?) {
        item?.let { t ->
            val isPlaying = t.isPlaying
            data.forEach {
                it.isPlaying = false
            }
            // The row that was playing shows play again, as its clip is released below.
            (getViewByPosition(playPosition, R.id.icon_play) as? ImageView)?.setImageResource(R.drawable.audio_play)
            // Built from the same base URL as the images.
            val audioUrl = Constant.BASE_IMAGE_URL + t.mp3FileKey
            // Tapping the row that is playing only releases the player and leaves no clip running.
            if (isPlaying) {
                helper.setImageResource(R.id.icon_play, R.drawable.audio_play)
                AudioUtils.release()
                item.isPlaying = false
            } else {
                helper.setImageResource(R.id.icon_play, R.drawable.audio_pause)
                // The current player is released before the new clip starts, so two clips never
                // overlap; the row position is passed along with the URI.
                AudioUtils.release()
                val uri = Uri.parse(audioUrl)
                AudioUtils.play(context, uri, helper.adapterPosition)
                AudioUtils.start()
                // Recorded so the completion listener and the next tap can reset this row's icon.
                playPosition = helper.adapterPosition
                item.isPlaying = true
            }
        }
    }

    /**
     * The bubble grows 80 dp per minute on top of a 50 dp base. For example, 0 s gives 50 dp, 30 s
     * gives 90 dp and 60 s gives 130 dp. DisplayManager is initialised on each call before
     * converting to pixels.
     */
    private fun calcAudioLength(second: Int): Int {
        DisplayManager.init(context)
        return DisplayManager.dip2px(second.toFloat() / 60 * 80 + 50)
    }

    /**
     * Adds a resize query sized to the screen in pixels, such as h_1920,w_1080, and asks for WebP
     * format. The popup then shows the picture over the tapped view using the activity's
     * ImageLoader2.
     */
    fun showBigPic(imgV: ImageView, picUrl: String?) {
        val screenWidth = DisplayManager.getScreenWidth()
        val screenHeight = DisplayManager.getScreenHeight()
        XPopup.Builder(context)
                .asImageViewer(
                        imgV,
                        picUrl + "?x-oss-process=image/resize,h_" + screenHeight + ",w_" + screenWidth + ",image/format,webp",
                        ProblemDetailActivity.ImageLoader2()
                )
                .show()
    }

    //将时间转成月-日 时:分:秒
    private fun formatTime(createTime: Long): String {
        // The pattern has no year and uses the device's default time zone and locale.
        val sdf = SimpleDateFormat("MM-dd HH:mm:ss")
        val date = Date()
        date.time = createTime
        return sdf.format(date)
    }

    /**
     * Wraps the answer HTML in a full page with a viewport that disables zooming. The page loads
     * the KaTeX stylesheet and deferred scripts; auto-render then typesets math in the body once
     * they load. Its styles cap images at the page width and set 15px text on a light grey
     * background.
     */
    private fun getHtmlData(bodyHTML: String?): String {
        val head =
                "<!DOCTYPE html>\n" +
                        "<html><head><meta charset=\"UTF-8\">\n" +
                        "<meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <link rel=\"stylesheet\" href=\"https://static-resource.example/katex/katex.min.css\" crossorigin=\"anonymous\">\n" +
                        "\n" +
                        "<!-- The loading of KaTeX is deferred to speed up page rendering -->\n" +
                        "<script defer src=\"https://static-resource.example/katex/katex.min.js\" crossorigin=\"anonymous\"></script>\n" +
                        "\n" +
                        "<!-- To automatically render math in text elements, include the auto-render extension: -->\n" +
                        "<script defer src=\"https://static-resource.example/katex/auto-render.min.js\" crossorigin=\"anonymous\"\n" +
                        "      onload=\"renderMathInElement(document.body);\"></script>" +
                        "<style>html{padding:15px;} body{\n" +
                        "            font-size: 36px;\n" +
                        "        }\n" +
                        "\t\t.section-header{\n" +
                        "\t\t\tfont-size: 36px!important;\n" +
                        "\t\t}\n" +
                        "\t\t.katex-display{\n" +
                        "\t\t\tdisplay: inline-block!important;\n" +
                        "\t\t} body{word-wrap:break-word;font-size:15px;padding:0px;margin:0px;background-color:#f5f4f4} p{padding:0px;margin:0px;font-size:15px;color:#000000;line-height:1.3;} img{padding:0px,margin:0px;max-width:100%; width:auto; height:auto;}</style></head><body>"
        // bodyHTML is inserted unescaped, so any markup it carries is rendered as HTML.
        return head + bodyHTML + "</body></html>"
    }

    /**
     * The arguments come in sp8, sp10 order, unlike the field declarations.
     */
    fun setLayoutParamsSize(sp8: Int, sp10: Int) {
        this.sp10 = sp10
        this.sp8 = sp8
    }
}

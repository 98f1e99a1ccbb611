/*
 * Shows, inside a WebView, a feedback screen built from three HTML fragments passed in the
 * launching intent: a question, its answer and a hint. initData reads the three extras and passes
 * them to getHtmlData, which builds one full HTML page with inline styles and KaTeX math
 * rendering. initData then rewrites image host URLs and escapes percent signs before handing the
 * page to loadData. The page text lives only in local variables, so nothing is kept between loads.
 */
package com.selreto.student.mvp.ui.activity

import android.os.Build
import android.webkit.WebSettings
import com.selreto.student.R
import kotlinx.android.synthetic.main.activity_feedback_info.*

class FeedbackInfoActivity:ParentBaseMvpActivity() {

    override fun attachLayoutRes(): Int {
        return R.layout.activity_feedback_info
    }

    // Any of the three extras may be absent; getStringExtra then returns null, and getHtmlData
    // drops that part of the page.
    override fun initData() {
        mode=MODE_LEFT_TITLE_RIGHT
        showRightIcon()
        titleText="反馈"

        var question=intent.getStringExtra("question")
        var answer=intent.getStringExtra("answer")
        var hint=intent.getStringExtra("hint")

        // JavaScript must be on for the deferred KaTeX scripts in the page head to run and turn
        // math delimiters in the fragments into rendered formulas.
        webView.settings.javaScriptEnabled = true

        var  text: String? =getHtmlData(question,answer,hint)
        // WebSettings.setMixedContentMode exists only from API 21 on. The always-allow mode lets
        // resources still referenced over plain http load alongside the https stylesheet and
        // scripts.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // Network images stay enabled, so img tags in the fragments that point to remote hosts are
        // fetched.
        webView.settings.blockNetworkImage = false
        //用本地路径替换域名
        text = text?.replace("https://wb-qb-qiniu1.xueba100.com/question_bank", "/question_bank")
        //再用域名替换本地路径
        text =text?.replace("/question_bank", "https://wb-qb-qiniu1.xueba100.com/question_bank")
        // The first replace pair above turns relative /question_bank paths into absolute ones on
        // the image host. A full URL is shortened first so that the second step does not prefix
        // the host twice: "/question_bank/a.png" becomes an absolute URL on that host, while an
        // already absolute link comes back unchanged. This line and the next switch two other
        // hosts from http to https.
        text =text?.replace("http://xyst-open.yuanfudao.ws", "https://xyst-open.yuanfudao.ws")
        text =text?.replace("http://gallery.fbcontent.cn", "https://gallery.fbcontent.cn")

        text =text?.replace("https://wb-qb-qiniu1.xueba100.com/question_bank", "/question_bank")
        //再用域名替换本地路径
        text =text?.replace("/question_bank", "https://wb-qb-qiniu1.xueba100.com/question_bank")


        // loadData with any encoding other than base64 treats the data as URL-encoded, so a
        // literal % (for example "width: 100%" in the CSS, or one in a formula) would start an
        // escape sequence. Rewriting it as %25 makes it decode back to %. This must stay the last
        // rewrite so that no later replace adds unescaped percent signs.
        text =text?.replace("%", "%25")
        webView.settings.javaScriptEnabled = true
        // The MIME type carries the charset so that the Chinese text in the page decodes as UTF-8.
        webView.loadData(text, "text/html;charset=utf-8", "utf-8")
    }

    // Builds one complete HTML document. It starts with a fixed head holding the viewport, the
    // KaTeX stylesheet, scripts whose onload calls renderMathInElement on the body, and styles
    // keyed to the #xuebajun wrapper, then adds up to three white card sections. The three strings
    // are appended unescaped, so they are read as markup rather than text. The result is non-null
    // even when all three inputs are null; the page then holds only the titled question card.
    private fun getHtmlData(question: String?, answer: String?, hint: String?): String {
        var sb:StringBuilder=StringBuilder()
        sb.append("<!DOCTYPE html><html>\n")
            .append("\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\" />\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\" />\n" +
                    "    <link rel=\"stylesheet\" href=\"https://cdn.example/iweixiao_static/xuersi/katex.min.css\" crossorigin=\"anonymous\" />\n" +
                    "    <!-- The loading of KaTeX is deferred to speed up page rendering -->\n" +
                    "    <script defer=\"\" src=\"https://cdn.example/iweixiao_static/xuersi/katex.min.js\" crossorigin=\"anonymous\"></script>\n" +
                    "    <!-- To automatically render math in text elements, include the auto-render extension: -->\n" +
                    "    <script defer=\"\" src=\"https://cdn.example/iweixiao_static/xuersi/auto-render.min.js\" crossorigin=\"anonymous\" onload=\"renderMathInElement(document.body);\"></script>" +
                    "    <title>Document</title>\n" +
                    "    <style>\n" +
                    "body {\n" +
                    "    -webkit-touch-callout: none;\n" +
                    "    -webkit-user-select: none;\n" +
                    "    -khtml-user-select: none;\n" +
                    "    -moz-user-select: none;\n" +
                    "    -ms-user-select: none;\n" +
                    "    user-select: none;\n" +
                    "}" +
                    "        *{\n" +
                    "            margin: 0;\n" +
                    "            padding: 0;\n" +
                    "        }\n" +
                    "        #xuebajun ._title {\n" +
                    "            color: #333;\n" +
                    "            font-size: 16px;\n" +
                    "            font-weight: 800;\n" +
                    "           \n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun ._title span {\n" +
                    "            display: inline-block;\n" +
                    "            width: 18px;\n" +
                    "            height: 18px;\n" +
                    "            vertical-align: -2px;\n" +
                    "            margin-right: 5px;\n" +
                    "            background-image: url(\"https://img.example/pad/dot.png\");\n" +
                    "            background-size: 100%;\n" +
                    "            background-repeat: no-repeat;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun .content1 {\n" +
                    "            box-sizing: border-box;\n" +
                    "            background-color: white;\n" +
                    "            width: 100%;\n" +
                    "            padding: 10px;\n" +
                    "            margin-bottom: 10px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun .content2 .section-header {\n" +
                    "            line-height: 30px;\n" +
                    "            font-size: 16px;\n" +
                    "            font-weight: 800;\n" +
                    "            color: #333;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun .content2 section {\n" +
                    "            background-color: white;\n" +
                    "            padding: 10px;\n" +
                    "            margin-bottom: 10px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun .content2 .section-header::before {\n" +
                    "            content: \" \";\n" +
                    "            display: inline-block;\n" +
                    "            width: 18px;\n" +
                    "            height: 18px;\n" +
                    "            vertical-align: -2px;\n" +
                    "            margin-right: 5px;\n" +
                    "            background-image: url(\"https://img.example/pad/dot.png\");\n" +
                    "            background-size: 100%;\n" +
                    "            background-repeat: no-repeat;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun .content2 {\n" +
                    "            box-sizing: border-box;\n" +
                    "            width: 100%;\n" +
                    "            margin-bottom: 10px;\n" +
                    "            display: flex;\n" +
                    "            flex-direction: column;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun {\n" +
                    "            line-height: 25px;\n" +
                    "            background-color: #eee;\n" +
                    "            font-size: 14px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        #xuebajun .content3 {\n" +
                    "            box-sizing: border-box;\n" +
                    "            width: 100%;\n" +
                    "            margin-bottom: 10px;\n" +
                    "            display: flex;\n" +
                    "            flex-direction: column;\n" +
                    "            background-color: white;\n" +
                    "            padding: 10px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        \n" +
                    "        img {\n" +
                    "            padding: 0px;\n" +
                    "            margin: 0px;\n" +
                    "            max-width: 100%;\n" +
                    "            width: auto;\n" +
                    "            height: auto;\n" +
                    "        }\n" +
                    "body{\n" +
                    "            font-size: 36px;\n" +
                    "        }\n" +
                    "\t\t.section-header{\n" +
                    "\t\t}\n" +
                    "\t\t.katex-display{\n" +
                    "\t\t\tdisplay: inline-block!important;\n" +
                    "\t\t}" +
                    "    </style>\n" +
                    "</head>")
            .append("<body>")
            .append("<div id=\"xuebajun\" class=\"answerDetailPage\">")
            .append("<div class=\"content1\">")
            .append("<div class=\"_title\"><span></span> 问题</div>")
        // With a null question, the content1 card still shows its title but has no body.
        if (question!=null){
            sb.append("<div>${question}</div>")
        }
        sb.append("</div>")
        // The answer card has no title of its own and is left out entirely when answer is null;
        // content2 lays its children out as a flex column.
        if (answer!=null){
            sb.append("<div class=\"content2\">")
        sb.append("<div>${answer}</div>")
        sb.append("</div>")
        }
        // The hint card gets its own header, using the same dot-icon _title style as the question
        // card, and is omitted when hint is null.
        if (hint!=null){
            sb.append("<div class=\"content3\">")
            .append("<div class=\"_title\"><span></span> 解析</div>")
        sb.append("<div>${hint}</div>")
        sb.append("</div>")
        }

        sb.append("</body></html>")
        return sb.toString()
    }

    private fun getHtmlData(bodyHTML: String): String {
        val head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>html{padding:15px;} body{word-wrap:break-word;font-size:16px;padding:0px;margin:0px;background-color:#f5f4f4} p{padding:0px;margin:0px;font-size:15px;color:#000000;line-height:1.3;} img{padding:0px,margin:0px;max-width:100%; width:auto; height:auto;}</style></head><body>"
        return "$head$bodyHTML</body></html>"
    }
}

/*
 * Lets the user compose a shared post with a title, a thumbnail and text that can hold inline
 * pictures, then publishes it and hands the result to a share target. Picked pictures go into the
 * editor as placeholder img tags drawn as image spans, keyed by a timestamp in localPictureMap.
 * Sharing follows a fixed chain: the title-bar check opens the share sheet, and picking a target
 * uploads the thumbnail. publishContent then turns the text into HTML, uploadContentImage swaps
 * placeholder keys for uploaded URLs, and publishShare posts the request and starts the platform
 * share. The share listener set in initListener shows a toast and closes the screen.
 */
package com.lannovia.exhibition.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.lannovia.exhibition.R
import com.lannovia.exhibition.app.Constants
import com.lannovia.exhibition.app.isNotEmptyOrToast
import com.lannovia.exhibition.base.PhotoActivity
import com.lannovia.exhibition.base.ResponseSubscriber
import com.lannovia.exhibition.base.ServiceFactory
import com.lannovia.exhibition.base.UploadFileResponseData
import com.lannovia.exhibition.base.getBaseUrl
import com.lannovia.exhibition.base.getShowUrl
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.DisplayUtils
import com.lannovia.exhibition.common.util.UploadFile
import com.lannovia.exhibition.common.util.UploadUtils
import com.lannovia.exhibition.component.dialog.ShareSheet
import com.lannovia.exhibition.component.font.RegularEdit
import com.lannovia.exhibition.component.form.TextCard
import com.lannovia.exhibition.component.title.SimpleTitleBar
import com.lannovia.exhibition.model.database.UserModel
import java.util.Collections
import java.util.regex.Pattern
import org.jetbrains.anko.dip
import org.jetbrains.anko.onClick

class PublishShareActivity : PhotoActivity() {


    /**
     * Offsets in the editor text of typed characters that matched the insert scan in
     * afterTextChanged; the TextWatcher shifts them as the text is edited.
     */
    private val specialList: ArrayList<Int> by lazy { ArrayList<Int>() }
    /**
     * Local file paths of pictures inserted into the text. Its size sets the nine-picture limit
     * and decides whether publishContent uploads content images.
     */
    private val localPictureList: ArrayList<String> by lazy { ArrayList<String>() }
    /**
     * Local path to placeholder key. The key is the src value of the tag placed in the text, and
     * the upload response is looked up by the same key.
     */
    private val localPictureMap: HashMap<String, String> by lazy { HashMap<String, String>() }
    private val publishShareRequest: PublishShareRequest by lazy { PublishShareRequest() }

    /**
     * Built on first show. Picking an item stores the share type that publishShare later switches
     * on, then starts the upload chain.
     */
    private val shareDialog: ShareSheet by lazy {
        ShareSheet(this, true).also {
            it.setOnShareItemClickedListener { type ->
                shareType = type
                shareToPlatform()
            }
        }
    }

    /**
     * Both values are filled by beforeTextChanged. insertCount is the net change, so replacing 2
     * characters with 5 gives 3, and deleting 4 gives -4.
     */
    private var startPosition: Int = 0
    private var insertCount: Int = 0
    /**
     * Sent as the pic field of the publish request.
     */
    private var thumbnailBaseUrl: String? = null
    /**
     * Holds the local path after a pick so the menu check passes, then the uploaded show URL,
     * which is used as the share image.
     */
    private var thumbnailShowUrl: String? = null
    private var thumbnailLocalPath: String? = null
    private var NeedBaseUrl: String? = null
    /**
     * Becomes the request status. Kotlin keeps properties and functions apart, so this flag does
     * not clash with the method of the same name.
     */
    private var shareToPlatform: Boolean = true
    private val THUMBNAIL_KEY: String = "thumbnail"
    private val RICH_IMAGE_KEY: String = "richImage"
    /**
     * Scroll distance at which the floating picture bar appears. It is 0 until the first global
     * layout computes it.
     */
    private var editTopHeight: Double = 0.0
    private var shareType: String? = null
    /**
     * Cleared just before a placeholder tag is inserted so its angle brackets are not recorded as
     * typed characters. afterTextChanged sets it back once that edit is done.
     */
    private var needConvert: Boolean = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_share)
        initView()
        initCtrl()
        initListener()
    }

    private fun initListener() {
        // Both outcomes close the screen after the toast, so a share attempt ends this activity
        // whether it succeeds or fails.
        ShareToPlatform.setOnShareListener(object : ShareToPlatform.OnShareListener {
            override fun ShareSuccess() {
                MakeToast.create(R.string.share_success)
                finish()
            }

            override fun ShareError() {
                MakeToast.create(R.string.share_fail)
                finish()
            }

        })
    }

    private fun initView() {
        var layoutObserver: ViewTreeObserver = findViewById<RelativeLayout>(R.id.containerRelative).viewTreeObserver
        layoutObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // For example, a 150 px title card and dip(143) = 429 at density 3 give 580.4.
                editTopHeight = findViewById<TextCard>(R.id.shareTitleCard).height + 1.4 + dip(143f).toDouble()
                val screenHeight = DisplayUtils.getScreenHeight(this@PublishShareActivity)
                // The editor fills the screen height left after the other parts. For example, 1920
                // - 144 - 580.4 - 300 - 90 - 0.7 = 804.9, stored as 804.
                val minHeight = screenHeight - findViewById<SimpleTitleBar>(R.id.titleBar).height - editTopHeight - findViewById<RelativeLayout>(R.id.contentRelative).height - dip(30f).toDouble() - 0.7
                findViewById<RegularEdit>(R.id.richEdit).minHeight = minHeight.toInt()
                findViewById<RegularEdit>(R.id.richEdit).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        findViewById<NestedScrollView>(R.id.rootScroll).viewTreeObserver
                .addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
                    override fun onScrollChanged() {
                        val scrollDistance = findViewById<NestedScrollView>(R.id.rootScroll).scrollY
                        // With editTopHeight 580.4, a scrollY of 580 hides the bar and 581 shows
                        // it.
                        findViewById<LinearLayout>(R.id.floatingContentLinear).visibility = if (scrollDistance >= editTopHeight) View.VISIBLE else View.GONE
                    }
                })

        findViewById<RegularEdit>(R.id.richEdit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                startPosition = start
                insertCount = after - count
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // This keeps the recorded offsets aligned with the text. Offsets after the edit
                // shift by the net change. An offset exactly at the edit start moves on insertion
                // and is dropped on deletion. The pictures are not indexed like these offsets, so
                // they stay. The loop runs from the end, so a removal skips no entry.
                for (i in specialList.size - 1 downTo 0) {
                    val position = specialList[i]
                    if (position > startPosition) {
                        specialList[i] = position + insertCount
                    }
                    if (position == startPosition) {
                        if (insertCount > 0) {
                            specialList[i] = position + insertCount
                        } else {
                            specialList.removeAt(i)
                        }
                    }
                }
                // Only newly inserted text is scanned. Typing "a<b" at offset 10 gives insertCount
                // 3, a match at 1, and a stored offset of 11. The class [<|>] also matches '|'.
                if (needConvert && insertCount > 0) {
                    val insertString = s.toString().substring(startPosition, startPosition + insertCount)
                    val regEx = "[<|>]"
                    val pattern = Pattern.compile(regEx)
                    val matcher = pattern.matcher(insertString)
                    while (matcher.find()) {
                        specialList.add(matcher.start() + startPosition)
                    }
                }
                // The placeholder insert fires this watcher once. Resetting here means text typed
                // after it is scanned again.
                if (!needConvert) {
                    needConvert = true
                }
            }
        })

        // Lets clickable spans in the editor react to touches.
        findViewById<RegularEdit>(R.id.richEdit).setMovementMethod(LinkMovementMethod.getInstance())

    }

    private fun initCtrl() {
        findViewById<SimpleTitleBar>(R.id.titleBar)
                .setOnActivityBack(View.OnClickListener {
                    onBackPressed()
                })
                .setMenuText(R.string.share)
                .setOnMenuClick(View.OnClickListener {
                    val title = findViewById<TextCard>(R.id.shareTitleCard).content
                    val content = findViewById<RegularEdit>(R.id.richEdit).text.toString()
                    // && stops at the first failing field, so at most one message appears.
                    // thumbnailShowUrl stays null until a thumbnail is picked.
                    if (title.isNotEmptyOrToast(getString(R.string.hint_share_title_is_empty))
                            && thumbnailShowUrl.isNotEmptyOrToast(getString(R.string.hint_share_thumbnail_is_empty))
                            && content.isNotEmptyOrToast(getString(R.string.hint_share_content_is_empty))) {
                        shareDialog.show()
                    }
                })

        findViewById<ImageView>(R.id.checkImage).onClick {
            // The flag only affects the status sent in publishShare. The share sheet is shown
            // either way.
            shareToPlatform = !shareToPlatform
            findViewById<ImageView>(R.id.checkImage).setImageResource(
                    if (shareToPlatform) R.mipmap.share_checked else R.mipmap.share_unchecked
            )
        }

        findViewById<ImageView>(R.id.thumbnailImage).onClick {
            // The thumbnail key makes the picker crop, square and compress, as the isNeed
            // overrides below decide.
            showSelectSheet(false, THUMBNAIL_KEY)
        }

        findViewById<ImageView>(R.id.selectPictureImage).onClick {
            if (localPictureList.size >= 9) {
                MakeToast.create("最多只能上传9张图片")
            } else {
                showSelectSheet(false, RICH_IMAGE_KEY)
            }

        }

        findViewById<ImageView>(R.id.floatSelectPictureImage).onClick {
            showSelectSheet(false, RICH_IMAGE_KEY)
        }

    }

    /**
     * Uploads the local thumbnail, then continues into publishContent. updateImage sets
     * thumbnailLocalPath together with thumbnailShowUrl, so passing the menu check means it has
     * been set. Loading stays shown across the following uploads, and only a failure path or the
     * final publish closes it.
     */
    private fun shareToPlatform() {
        showLoading()
        addSubScribe(
                UploadUtils.uploadImage(
                        THUMBNAIL_KEY,
                        UploadFile(thumbnailLocalPath!!, thumbnailLocalPath!!)),
                object : ResponseSubscriber<UploadFileResponseData>() {
                    override fun requestSuccess(message: String, data: UploadFileResponseData) {
                        // From here thumbnailShowUrl holds the uploaded URL; the local path stays in
                        // thumbnailLocalPath for another try.
                        thumbnailBaseUrl = getBaseUrl(data, THUMBNAIL_KEY)
                        thumbnailShowUrl = getShowUrl(data, THUMBNAIL_KEY)
                        Log.d("TAG", "上传回来的内容图片:" + thumbnailBaseUrl)
                        Log.d("TAG", "上传回来的内容图片:" + thumbnailShowUrl)
                        publishContent()
                    }

                    // Left empty so the loading indicator stays up while the chain continues into
                    // the next request.
                    override fun requestComplete() {

                    }

                    override fun requestFail(responseMessage: String) {
                        closeLoading()
                    }
                })

    }

    private fun publishContent() {
        // Escapes the user's text but keeps the placeholder tags raw, so the replacements below
        // act only on real tags.
        val content2 = escapeContentText(findViewById<RegularEdit>(R.id.richEdit).text.toString())
        Log.d("TAG", "aaaa:" + content2)
        var content = "<p>" + content2
        // Drops a line break directly before a tag end, for example "\n/>" becomes "/>", so the
        // break does not end up in a paragraph.
        content = content.replace("\n/>", "/>")
        // The next three replaces split the text at each image tag into paragraph markup around
        // the tags. Their order matters, because each works on the output of the one before.
        content = content.replace("/>", "/><p>")
        content = content.replace("/>", "/></p>")
        content = content.replace("<img", "</p><img")
        content = content.substring(0, content.length)
        // With no inserted pictures there is nothing to upload, so the HTML goes straight to the
        // publish request.
        if (localPictureList.size > 0) {
            Log.d("TAG", "初始的字符串7-A:" + content)
            uploadContentImage(content)
        } else {
            Log.d("TAG", "初始的字符串7-B:" + content)
            publishShare(content)
        }
    }

    /**
     * Everything is escaped first, then each placeholder image tag is put back raw by matching its
     * escaped form. So `<img src="k"/>` survives, while text the user typed as "<img" stays
     * "&lt;img" and cannot look like a tag. Quotes are not escaped.
     */
    private fun escapeContentText(text: String): String {
        var escaped = escapeHtmlText(text)
        for ((_, value) in localPictureMap) {
            // This tag form must match character for character the tag built in updateImage and
            // the one searched in uploadContentImage. Otherwise the tag would stay escaped or keep
            // its local key.
            val imageTag = "<img " + "src=" + "\"" + value + "\"" + "/>"
            escaped = escaped.replace(escapeHtmlText(imageTag), imageTag)
        }
        return escaped
    }

    private fun escapeHtmlText(text: String): String {
        // & is replaced first so the & in "&lt;" and "&gt;" is not escaped again. "a<b&c" becomes
        // "a&lt;b&amp;c", while doing & last would give "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }

    private fun updateContent() {
        //过滤非法标签内容
        val content2 = findViewById<RegularEdit>(R.id.richEdit).text.toString()
        var content: String
        Log.d("TAG", "初始的字符串1:" + content2)
        content = content2
        var stringBuilder = StringBuilder(content)
        Collections.sort(specialList)
        for (i in 0 until specialList.size) {
            // Each earlier entry has already turned one character into four ("&lt;", "&gt;" or
            // "????"), adding 3 each. Offsets 2 and 5 are therefore rewritten at 2 and 5 + 3 = 8.
            // This holds only because the list is sorted ascending just above.
            val j = specialList[i] + i * 3
            when (stringBuilder[j]) {
                '<' -> stringBuilder = stringBuilder.replace(j, j + 1, "&lt;")
                '>' -> stringBuilder = stringBuilder.replace(j, j + 1, "&gt;")
                else -> stringBuilder = stringBuilder.replace(j, j + 1, "????")
            }
        }

        content = stringBuilder.toString()
        Log.d("TAG", "初始的字符串2:" + content)

        //将第一个<img之前的字符串转成段落
        val regExHead = "^[\\s\\S]*<img"
        val patternHead = Pattern.compile(regExHead)
        val matcherHead = patternHead.matcher(content)
        while (matcherHead.find()) {
            val oldStr = matcherHead.group()
            val imgContent = oldStr.replaceFirst("<img".toRegex(), "")
            if ("<img" != oldStr) {
                content = content.replaceFirst(oldStr.toRegex(), "<p>" + imgContent + "</p>" + "<img")
                Log.d("TAG", "初始的字符串3-A:" + content)
            }
        }
        Log.d("TAG", "初始的字符串3-B:" + content)

        //将第一个/>之后的字符串转成段落
        val regExTail = "/>[\\s\\S]*$"
        val patternTail = Pattern.compile(regExTail)
        val matcherTail = patternTail.matcher(content)
        while (matcherTail.find()) {
            val oldStr = matcherTail.group()
            val imgContent = oldStr.replaceFirst("/>".toRegex(), "")
            if ("/>" != oldStr) {
                content = content.replaceFirst(oldStr.toRegex(), "/><p>" + imgContent + "</p>")
                Log.d("TAG", "初始的字符串4-A:" + content)
            }
        }
        Log.d("TAG", "初始的字符串4-B:" + content)

        //第一个/>与最后一个<img之间的字符串转成段落
        val regExContent = "/>[\\s\\S]*<img"
        val patternContent = Pattern.compile(regExContent)
        val matcherContent = patternContent.matcher(content)
        while (matcherContent.find()) {
            val oldStr = matcherContent.group()
            var imgContent = oldStr.replaceFirst("/>".toRegex(), "")
            imgContent = imgContent.replaceFirst("<img".toRegex(), "")
            if ("/><img" != oldStr) {
                content = content.replaceFirst(oldStr.toRegex(), "/><p>" + imgContent + "</p>" + "<img")
                Log.d("TAG", "初始的字符串5-A:" + content)
            }
        }
        Log.d("TAG", "初始的字符串5-B:" + content)

        if (!content.contains("<") && !content.contains(">")) {
            content = "<p>$content</p>"
            Log.d("TAG", "初始的字符串6-A:" + content)
        }
        Log.d("TAG", "初始的字符串6-B:" + content)


        if (localPictureList.size > 0) {
            Log.d("TAG", "初始的字符串7-A:" + content)
            uploadContentImage(content)
        } else {
            Log.d("TAG", "初始的字符串7-B:" + content)
            publishShare(content)
        }

    }


    private fun uploadContentImage(content: String) {
        Log.d("TAG", "字符串:" + content)
        //开始上传内容中的图片
        var result = content
        // Strips every line break from the HTML before it is sent.
        result = result.replace("\n", "")
        Log.d("TAG", "截取后字符串:" + result)
        val uploadMap: HashMap<String, UploadFile> = HashMap()
        // Keys are inverted so each upload is named by its placeholder key. getShowUrl(data,
        // value) below uses that same key to find the uploaded URL.
        for ((key, value) in localPictureMap) {
            uploadMap[value] = UploadFile(key, key)
        }
        addSubScribe(UploadUtils.uploadImages(uploadMap),
                object : ResponseSubscriber<UploadFileResponseData>() {
                    override fun requestSuccess(message: String, data: UploadFileResponseData) {
                        // Each placeholder tag is replaced with one that points at the uploaded
                        // file. A key missing from the response gets whatever getShowUrl returns
                        // for it.
                        for ((_, value) in localPictureMap) {
                            val imageOriginText = "<img " + "src=" + "\"" + value + "\"" + "/>"
                            result = result.replace(
                                    imageOriginText,
                                    "<img " + "src=" + "\"" + getShowUrl(data, value) + "\"" + "/>"
                            )
                        }
                        // Loading is not closed here, because publishShare's requestComplete
                        // closes it.
                        publishShare(result)
                    }

                    override fun requestComplete() {

                    }

                    override fun requestFail(responseMessage: String) {
                        super.requestFail(responseMessage)
                        // Ends the chain on failure. The screen stays open with the text intact,
                        // so sharing can be tried again.
                        closeLoading()
                    }
                })
    }

    private fun publishShare(content: String) {
        val title = findViewById<TextCard>(R.id.shareTitleCard).content
        publishShareRequest.title = title
        publishShareRequest.content = content
        // The request carries the base URL from the thumbnail upload, while the show URL is used
        // as the share image.
        publishShareRequest.pic = thumbnailBaseUrl
        publishShareRequest.status = if (shareToPlatform) Constants.VALUE_TRUE else Constants.VALUE_FALSE
        addSubScribe(ServiceFactory.get(ShareService::class.java).publishShare(publishShareRequest),
                object : ResponseSubscriber<PublishShareData>() {
                    override fun requestSuccess(message: String, data: PublishShareData) {

                        val user = UserModel.getCurrentUser()
                        if (user != null) {
                            // Share types "1", "2" and "3" pick QQ, WeChat and Moments. Any other
                            // value publishes without sharing, so the listener never fires and the
                            // screen stays open.
                            when (shareType) {
                                "1" -> ShareToPlatform.shareToQQ(title, user.nickname, thumbnailShowUrl!!, data.shareurl!!)
                                "2" -> ShareToPlatform.shareToWeChat(title, user.nickname, thumbnailShowUrl!!, data.shareurl!!)
                                "3" -> ShareToPlatform.shareToMoment(title, user.nickname, thumbnailShowUrl!!, data.shareurl!!)
                            }
                        } else {
                            // With no logged-in user, the title is passed again in place of the
                            // nickname.
                            when (shareType) {
                                "1" -> ShareToPlatform.shareToQQ(title, title, thumbnailShowUrl!!, data.shareurl!!)
                                "2" -> ShareToPlatform.shareToWeChat(title, title, thumbnailShowUrl!!, data.shareurl!!)
                                "3" -> ShareToPlatform.shareToMoment(title, title, thumbnailShowUrl!!, data.shareurl!!)
                            }
                        }
                    }

                    override fun requestComplete() {
                        // Closes the loading started in shareToPlatform, at the end of the success
                        // path.
                        closeLoading()
                    }
                })
    }

    override fun isNeedCrop(key: String): Boolean {
        // Only the thumbnail is cropped, squared and compressed. Content pictures keep their file
        // as picked.
        return key == THUMBNAIL_KEY
    }

    override fun isNeedSquare(key: String): Boolean {
        return key == THUMBNAIL_KEY
    }

    override fun isNeedCompress(key: String): Boolean {
        return key == THUMBNAIL_KEY
    }

    override fun getMaxSelectCount(key: String): Int {
        // One picture per pick. Each content picture adds one placeholder, and the nine-picture
        // check counts these.
        return 1
    }

    override fun updateImage(key: String?, bitmapSrcList: ArrayList<String>) {
        // An empty selection changes nothing.
        if (bitmapSrcList.size <= 0) {
            return
        }
        val localUrl = bitmapSrcList[0]
        val bitmap = BitmapFactory.decodeFile(localUrl)
        if (key == THUMBNAIL_KEY) {
            Glide.with(this)
                    .load(bitmapSrcList[0])
                    .into(findViewById<ImageView>(R.id.thumbnailImage))
            // The local path stands in here until the upload replaces it in shareToPlatform.
            thumbnailShowUrl = localUrl // 缩略图
            thumbnailLocalPath = localUrl
        } else if (key == RICH_IMAGE_KEY) {
            // Fits the picture to the screen width minus 60 dp and never enlarges it. A 1080 px
            // screen at density 3 leaves 900, so a 1800 px bitmap scales by 0.5, while a 600 px
            // one gives 1.5 and is capped at 1.
            val scaleWidth = (DisplayUtils.getScreenWidth(this) - dip(60)).toFloat() / bitmap.width
            val matrix = Matrix()
            matrix.postScale(
                    if (scaleWidth > 1) 1f else scaleWidth,
                    if (scaleWidth > 1) 1f else scaleWidth
            )
            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            val span = ImageSpan(this, scaledBitmap)
            localPictureList.add(localUrl)
            // The current time in milliseconds serves as the placeholder key and as the src value
            // in the tag.
            val pictureKey = System.currentTimeMillis().toString()
            NeedBaseUrl = pictureKey
            localPictureMap[localUrl] = pictureKey
            val tempUrl = "<img " + "src=" + "\"" + pictureKey + "\"" + "/>"
            val spanString = SpannableString(tempUrl)
            // The span covers the whole tag, so the editor shows the picture while its text still
            // holds the tag that escapeContentText and uploadContentImage search for.
            spanString.setSpan(span, 0, tempUrl.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) //开始替换，注意第2和第3个参数表示从哪儿替换到哪儿
            val index = findViewById<RegularEdit>(R.id.richEdit).selectionStart //获取光标所在位置
            val edit_text = findViewById<RegularEdit>(R.id.richEdit).editableText
            needConvert = false
            // A cursor at or past the end, or none, appends the tag. Otherwise it goes in at the
            // cursor.
            if (index < 0 || index >= edit_text.length) {
                edit_text.append(spanString)
            } else {
                edit_text.insert(index, spanString)
            }
            findViewById<RegularEdit>(R.id.richEdit).requestLayout()
        }
    }


}

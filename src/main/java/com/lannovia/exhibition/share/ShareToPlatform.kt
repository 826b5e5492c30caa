/*
 * Shares a link card to QQ, WeChat chat or WeChat Moments through ShareSDK, and reports the
 * outcome to one shared listener. Each share method fills a Platform.ShareParams, fetches the
 * platform, attaches a fresh callback object and then starts the share. The result arrives later
 * in that callback. The callback reads mOnShareListener only when it fires, so the listener must
 * be set before the user finishes sharing. Cancellation and failure both count as an error for the
 * listener.
 */
package com.lannovia.exhibition.share

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.lannovia.exhibition.BuildConfig
import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.LogUtils

object ShareToPlatform {

    /**
     * Set through setOnShareListener; results arriving with none set are only logged.
     */
    private var mOnShareListener: OnShareListener? = null

    @JvmStatic
    fun shareToQQ(title: String, text: String, thumbnailUrl: String, url: String) {
        val sp = Platform.ShareParams()
        sp.title = title
        sp.text = text
        sp.imageUrl = thumbnailUrl
        // QQ takes the link in titleUrl, while both WeChat targets below take it in url together
        // with a webpage share type.
        sp.titleUrl = url
        val qqPlatform = ShareSDK.getPlatform(QQ.NAME)
        // This replaces any callback left on the QQ platform by an earlier call, so only the
        // latest share's handler receives results.
        qqPlatform.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                LogUtils.i("Share", "to qq success")
                mOnShareListener?.ShareSuccess()
            }

            override fun onCancel(platform: Platform?, action: Int) {
                LogUtils.e("Share", "to qq cancel")
                // Cancelling is reported as ShareError, so listeners cannot tell a cancel apart
                // from a real failure.
                mOnShareListener?.ShareError()
            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                mOnShareListener?.ShareError()
                LogUtils.e("Share", "to qq error, action = $action")
                // Stack traces are printed only in debug builds; release builds keep just the log
                // line.
                if (BuildConfig.DEBUG && t != null) {
                    t.printStackTrace()
                }
            }
        })
        qqPlatform.share(sp)
    }

    @JvmStatic
    fun shareToWeChat(title: String, text: String, thumbnailUrl: String, url: String) {
        val sp = Platform.ShareParams()
        sp.title = title
        sp.text = text
        sp.imageUrl = thumbnailUrl
        sp.url = url
        // SHARE_WEBPAGE makes WeChat render a link card from title, text, imageUrl and url.
        sp.shareType = Platform.SHARE_WEBPAGE
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                LogUtils.i("Share", "to wechat success")
                mOnShareListener?.ShareSuccess()
            }

            override fun onCancel(platform: Platform?, action: Int) {
                LogUtils.e("Share", "to wechat cancel, action = $action")
                mOnShareListener?.ShareError()
            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                LogUtils.e("Share", "to wechat error, action = $action")
                mOnShareListener?.ShareError()
                if (BuildConfig.DEBUG && t != null) {
                    t.printStackTrace()
                }
            }
        })
        wechat.share(sp)
    }

    @JvmStatic
    fun shareToMoment(title: String, text: String, thumbnailUrl: String, url: String) {
        val sp = Platform.ShareParams()
        sp.title = title
        sp.text = text
        sp.imageUrl = thumbnailUrl
        sp.url = url
        sp.shareType = Platform.SHARE_WEBPAGE
        val moments = ShareSDK.getPlatform(WechatMoments.NAME)
        moments.setPlatformActionListener(object : PlatformActionListener {
            override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
                LogUtils.i("Share", "to wechat moments success")
                mOnShareListener?.ShareSuccess()
            }

            override fun onCancel(platform: Platform?, action: Int) {
                // Moments is the only target that shows a failure toast on cancel; the other two
                // leave any user message to the listener.
                MakeToast.create(R.string.share_fail)
                LogUtils.e("Share", "to wechat moments cancel")
                mOnShareListener?.ShareError()
            }

            override fun onError(platform: Platform?, action: Int, t: Throwable?) {
                mOnShareListener?.ShareError()
                LogUtils.e("Share", "to wechat moments error, action = $action")
                if (BuildConfig.DEBUG && t != null) {
                    t.printStackTrace()
                }
            }
        })
        moments.share(sp)
    }

    /**
     * Callers receive the share outcome here; ShareSuccess comes from onComplete, and ShareError
     * comes from both onCancel and onError.
     */
    interface OnShareListener{
        fun ShareSuccess()
        fun ShareError()
    }

    /**
     * There is one listener for all three platforms, and each call replaces the previous one.
     */
    fun setOnShareListener(mOnShareListener: OnShareListener) {
        this.mOnShareListener = mOnShareListener
    }
}

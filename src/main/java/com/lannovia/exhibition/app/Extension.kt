/*
 * Gathers helpers used across screens: transition animations for starting and finishing
 * activities, guards that send users without a stored token to NewUserActivity or show a
 * LimitDialog to limited identities, checks that show a toast on failure and return the outcome,
 * and preset Glide image loads. The functions at the end repeat several of these with the receiver
 * as first parameter, so Java callers can use them as plain static calls.
 */
package com.lannovia.exhibition.app

import android.content.Intent
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.IntegerRes
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.google.gson.Gson
import com.lannovia.exhibition.R
import com.lannovia.exhibition.common.MakeToast
import com.lannovia.exhibition.common.util.ImageUtils
import com.lannovia.exhibition.common.util.StorageUtils
import com.lannovia.exhibition.common.util.TextVerification
import com.lannovia.exhibition.component.dialog.LimitDialog
import com.lannovia.exhibition.login.NewUserActivity
import com.lannovia.exhibition.model.database.User
import com.lannovia.exhibition.model.database.UserModel

/**
 * 针对Fragment/Activity的扩展函数
 */

// Activity跳转的动画效果扩展
fun FragmentActivity.openHorizontally(reverse: Boolean = false) {
    // With reverse set, the closing pair of animations plays instead, so a forward navigation can
    // look like going back.
    if (reverse) {
        this.closeHorizontally()
    } else {
        // overridePendingTransition only affects the transition just started or finished, so these
        // helpers must be called right after startActivity or finish.
        this.overridePendingTransition(R.anim.open_enter_horizontal, R.anim.open_exit_horizontal)
    }
}

fun FragmentActivity.openVertically() {
    this.overridePendingTransition(R.anim.open_vertical, R.anim.activity_anim_stay)
}

fun FragmentActivity.closeHorizontally() {
    this.overridePendingTransition(R.anim.close_enter_horizontal, R.anim.close_exit_horizontal)
}

fun FragmentActivity.closeVertically() {
    // Mirrors openVertically: the activity being revealed stays still while the closing one leaves
    // with close_vertical.
    this.overridePendingTransition(R.anim.activity_anim_stay, R.anim.close_vertical)
}

/**
 * Runs func only when a token is stored; otherwise it opens NewUserActivity and drops func, so the
 * guarded action does not run after login.
 */
fun FragmentActivity.needLogin(func: () -> Unit) {
    if (TextUtils.isEmpty(StorageUtils.getCurrentToken())) {
        val loginIntent = Intent(this, NewUserActivity::class.java)
        startActivity(loginIntent)
        // Called immediately after startActivity so the vertical transition applies to this
        // launch.
        this.openVertically()
    } else {
        func()
    }
}

/**
 * Guards in two stages: without a token it goes to login as needLogin does, and a user whose
 * identity is IDENTITY_NORMAL or IDENTITY_NONE gets the identity hint dialog; func runs only for
 * other identities.
 */
fun FragmentActivity.needCertificateIdentity(func: () -> Unit) {
    val token = StorageUtils.getCurrentToken()
    if (TextUtils.isEmpty(token)) {
        val loginIntent = Intent(this, NewUserActivity::class.java)
        startActivity(loginIntent)
        this.openVertically()
    } else {
        // The !! cannot fail here because isEmpty has already rejected a null token, but
        // getUserByToken may still return null, leaving both identity comparisons against null.
        val user = UserModel.getUserByToken(token!!)
        if (user?.identity == User.IDENTITY_NORMAL ||
                user?.identity == User.IDENTITY_NONE    ) {
            LimitDialog.showIdentityHintDialogWhenLimit(this)
        } else {
            func()
        }
    }
}

/**
 * Requires a stored token, since !! throws NullPointerException on null; it shows the login-time
 * hint for limited identities and otherwise does nothing.
 */
fun FragmentActivity.needCertificationIdentityWithLogin() {
    val token = StorageUtils.getCurrentToken()
    val user = UserModel.getUserByToken(token!!)
    if (user?.identity == User.IDENTITY_NORMAL ||
            user?.identity == User.IDENTITY_NONE    ) {
        LimitDialog.showIdentityHintDialogWhenLogin(this)
    }
}

/**
 * apply hands back the Boolean unchanged, so the result can be used directly in conditions while
 * the toast appears only as a side effect of a false result.
 */
fun String?.isNotEmptyOrToast(toast: String) =
        TextVerification.isNotEmpty(this).apply {
            if (!this)
                MakeToast.create(toast)
        }

// Passes only when the given marker equals "upload"; otherwise shows the toast
fun String?.isUploadedOrToast(marker: String, toast: String): Boolean {
    if (marker == "upload")
        return true
    MakeToast.create(toast)
    return false
}

/**
 * func decides the outcome for the receiver; for example "abc".isPassOrToast(msg) { it.length >= 6
 * } returns false and shows msg.
 */
fun <T> T.isPassOrToast(toast: String, func: (T) -> Boolean) =
        func(this).apply {
            if (!this)
                MakeToast.create(toast)
        }

fun Boolean.isTrueOrToast(toast: String) =
        this.apply {
            if (!this)
                MakeToast.create(toast)
        }

/**
 * bitmap转换通用
 */
fun ImageView.loadBitmap(url: String?) {
    // Uses the application context, so the request is not tied to an Activity or Fragment
    // lifecycle.
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.placeholder)
            .centerCrop()
            .into(this)
}

/**
 * Same as loadBitmap except that a failed load shows the designer avatar upload background instead
 * of the placeholder.
 */
fun ImageView.loadDesignerAvatar(url: String?) {
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.background_upload_designer_avatar)
            .centerCrop()
            .into(this)
}

/**
 * Without centerCrop the bitmap is not cropped to fill the view, so scaling follows the
 * ImageView's own scaleType.
 */
fun ImageView.loadBitmapNotCenterCrop(url: String?) {
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(R.mipmap.placeholder)
            .error(R.mipmap.placeholder)
            .into(this)
}
/**
 * The placeholder and error drawables go to scaleImage through the ImageViewTarget, while the
 * loaded bitmap is first handed to func and then set on the receiver.
 */
fun ImageView.loadBitmapWithScale(url: String?, scaleImage: ImageView,func: (Bitmap) -> Unit){
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .into(object : ImageViewTarget<Bitmap>(scaleImage) {
                override fun setResource(resource: Bitmap) {
                    func(resource)
                    this@loadBitmapWithScale.setImageBitmap(resource)
                }
            })
}

/**
 * Uses one resource for both the loading state and the failure state.
 */
fun ImageView.loadBitmap(url: String?, @IntegerRes placeholderRes: Int) {
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(placeholderRes)
            .error(placeholderRes)
            .centerCrop()
            .into(this)
}

/**
 * Unlike the other loadBitmap forms, this one does not apply centerCrop.
 */
fun ImageView.loadBitmap(url: String?, @IntegerRes placeholderRes: Int, @IntegerRes errorRes: Int) {
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(placeholderRes)
            .error(errorRes)
            .into(this)
}
/**
 * 圆形头像加载
 */
fun ImageView.loadAvatar(url: String?) {
    // The view's id is passed to GlideRoundTransform, where it becomes part of the transformation
    // id.
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .transform(GlideRoundTransform(ExhibitionApp.appContext, id))
            .placeholder(R.mipmap.default_avatar)
            .into(this)
}
fun ImageView.loadAvatarWithScale(url: String?, scaleImage: ImageView,func: (Bitmap) -> Unit){
    Glide.with(ExhibitionApp.appContext)
            .load(url)
            .asBitmap()
            .placeholder(R.mipmap.default_avatar)
            .error(R.mipmap.default_avatar)
            .into(object : ImageViewTarget<Bitmap>(scaleImage) {
                override fun setResource(resource: Bitmap) {
                    func(resource)
                    // Here the rounding is applied after func has already received the unrounded
                    // bitmap, unlike loadAvatar, which rounds it during the transform.
                    this@loadAvatarWithScale.setImageBitmap(ImageUtils.makeRound(resource))
                }
            })
}
/**
 * 序列化对象封装
 */
private inline fun <reified T : Parcelable> createParcel(
        crossinline createFromParcel: (Parcel) -> T?): Parcelable.Creator<T> =
        object : Parcelable.Creator<T> {
            // Lets each Parcelable class build its CREATOR from a single lambda that reads a
            // parcel.
            override fun createFromParcel(source: Parcel): T? = createFromParcel(source)
            override fun newArray(size: Int): Array<out T?> = arrayOfNulls(size)
        }

/**
 * GSON封装
 */
private inline fun <reified T> T.fromJson(json: String): T = Gson().fromJson(json, T::class.java)

/**
 * 以接收者为第一个参数的调用形式
 */
@JvmName("openHorizontallyOf") fun openHorizontally(activity: FragmentActivity, reverse: Boolean = false) = activity.openHorizontally(reverse)

/**
 * The Of suffix in each JvmName keeps these wrappers from clashing on the JVM with the extension
 * functions above, which compile to static methods with the same parameters.
 */
@JvmName("openVerticallyOf") fun openVertically(activity: FragmentActivity) = activity.openVertically()

@JvmName("closeHorizontallyOf") fun closeHorizontally(activity: FragmentActivity) = activity.closeHorizontally()

@JvmName("closeVerticallyOf") fun closeVertically(activity: FragmentActivity) = activity.closeVertically()

@JvmName("needLoginOf") fun needLogin(activity: FragmentActivity, func: () -> Unit) = activity.needLogin(func)

@JvmName("needCertificateIdentityOf") fun needCertificateIdentity(activity: FragmentActivity, func: () -> Unit) = activity.needCertificateIdentity(func)

@JvmName("isNotEmptyOrToastOf") fun isNotEmptyOrToast(value: String?, toast: String) = value.isNotEmptyOrToast(toast)

@JvmName("isPassOrToastOf") fun <T> isPassOrToast(value: T, toast: String, func: (T) -> Boolean) = value.isPassOrToast(toast, func)

@JvmName("isTrueOrToastOf") fun isTrueOrToast(value: Boolean, toast: String) = value.isTrueOrToast(toast)

@JvmName("loadBitmapOf") fun loadBitmap(imageView: ImageView, url: String?) = imageView.loadBitmap(url)

/**
 * Shares the JVM name loadBitmapOf with the previous wrapper; their different parameter lists keep
 * the two signatures distinct.
 */
@JvmName("loadBitmapOf") fun loadBitmap(imageView: ImageView, url: String?, @IntegerRes placeholderRes: Int) = imageView.loadBitmap(url, placeholderRes)

@JvmName("loadAvatarOf") fun loadAvatar(imageView: ImageView, url: String?) = imageView.loadAvatar(url)

@JvmName("loadBitmapWithScaleOf") fun loadBitmapWithScale(imageView: ImageView, url: String?, scaleImage: ImageView, func: (Bitmap) -> Unit) =
        imageView.loadBitmapWithScale(url, scaleImage, func)

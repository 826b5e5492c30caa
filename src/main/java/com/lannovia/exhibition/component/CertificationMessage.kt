/*
 * Renders a row of certification badges, each an icon followed by a title, spread evenly across
 * the view's width. Styling comes from XML attributes read once in init, with companion defaults
 * as fallbacks. setCertificationMessage reads those fields each time it rebuilds the children, so
 * changing them later needs another call. The designer and supplier setters map booleans to
 * certified or uncertified icons and delegate to it.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lannovia.exhibition.R
import com.lannovia.exhibition.component.font.RegularText
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * 需要展示认证信息时用
 */
class CertificationMessage @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    /**
     * Pixel size for titles; the default 22 is applied as raw pixels, not dp.
     */
    var textSize = DEFAULT_TEXT_SIZE

    /**
     * Holds a resolved ARGB color after init, although its initializer is the resource id; assign
     * a color value, not an id.
     */
    var textColor = DEFAULT_TEXT_COLOR

    /**
     * Pixel gap between each icon and its title, applied as the icon's right margin.
     */
    var interval = DEFAULT_INTERVAL

    var iconWidth = DEFAULT_ICON_WIDTH

    var iconHeight = DEFAULT_ICON_HEIGHT

    init {
        // Missing attributes fall back to the companion values; recycle releases the TypedArray
        // after all five reads.
        context.obtainStyledAttributes(attrs, R.styleable.CertificationMessage).also {
            textSize = it.getDimensionPixelSize(R.styleable.CertificationMessage_cm_text_size, DEFAULT_TEXT_SIZE)
            textColor = it.getColor(R.styleable.CertificationMessage_cm_text_color, ContextCompat.getColor(context, DEFAULT_TEXT_COLOR))
            interval = it.getDimensionPixelSize(R.styleable.CertificationMessage_cm_icon_interval, DEFAULT_INTERVAL)
            iconWidth = it.getDimensionPixelSize(R.styleable.CertificationMessage_cm_icon_width, DEFAULT_ICON_WIDTH)
            iconHeight = it.getDimensionPixelSize(R.styleable.CertificationMessage_cm_icon_height, DEFAULT_ICON_HEIGHT)
            it.recycle()
        }
    }

    fun setCertificationMessage(list: ArrayList<CertificationMessageBean>) {
        // Clearing first lets the method be called repeatedly without stacking old badges.
        removeAllViews()
        leftPadding = context.dip(15)
        rightPadding = context.dip(15)
        // An empty list gives the empty range 0..-1, leaving only the padding.
        for (index in 0..list.size - 1) {
            val data = list[index]
            //裹代表認證信息
            val linear = LinearLayout(context)
            linear.layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent)
            linear.gravity = Gravity.CENTER_VERTICAL
            //圖標
            val certificationIcon = ImageView(context)
            // The icon box uses raw pixel sizes, 24 by 25 px by default.
            certificationIcon.layoutParams = LinearLayout.LayoutParams(iconWidth, iconHeight)
                .also {
                    it.rightMargin = interval
                }
            certificationIcon.setImageResource(data.iconRes)
            linear.addView(certificationIcon)
            val certificationTitle = RegularText(context)
            certificationTitle.textColor = textColor
            certificationTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            certificationTitle.setText(data.certificationTitleRes)
            linear.addView(certificationTitle)
            addView(linear)
            // Weighted zero-width spacers go only between items, so three items give item, spacer,
            // item, spacer, item: the first badge sits at the left padding, the last at the right,
            // with equal free space between them.
            if (index != list.size - 1) {
                val view = View(context)
                view.layoutParams = LinearLayout.LayoutParams(0, matchParent)
                    .also {
                        it.weight = 1f
                    }
                addView(view)
            }
        }
    }

    /**
     * 認證信息設置-設計師
     */
    fun setDesignerCertificationMessage(nameCertification: Boolean, companyCertification: Boolean, ensureCertification: Boolean) {
        val certificationList = ArrayList<CertificationMessageBean>()
        // Fixed order: name, company, ensure; each flag only swaps the icon, and the title stays
        // the same.
        certificationList.add(CertificationMessageBean(if (nameCertification) R.mipmap.name_certificated else R.mipmap.name_uncertificated, R.string.name_certification))
        certificationList.add(CertificationMessageBean(if (companyCertification) R.mipmap.company_certificated else R.mipmap.company_uncertificated, R.string.company_certification))
        certificationList.add(CertificationMessageBean(if (ensureCertification) R.mipmap.ensure_certificated else R.mipmap.ensure_uncetificated, R.string.ensure_certification))
        setCertificationMessage(certificationList)
    }

    /**
     * 認證信息設置-供应商
     */
    fun setSupplierCertificationMessage(nameCertification: Boolean, addressCertification: Boolean,
                                        companyCertification: Boolean, ensureCertification: Boolean) {
        val certificationList = ArrayList<CertificationMessageBean>()
        // Same as the designer variant, with the address badge inserted second, giving four
        // entries.
        certificationList.add(CertificationMessageBean(if (nameCertification) R.mipmap.name_certificated else R.mipmap.name_uncertificated, R.string.name_certification))
        certificationList.add(CertificationMessageBean(if (addressCertification) R.mipmap.address_certificated else R.mipmap.address_uncertificated, R.string.address_certification))
        certificationList.add(CertificationMessageBean(if (companyCertification) R.mipmap.company_certificated else R.mipmap.company_uncertificated, R.string.company_certification))
        certificationList.add(CertificationMessageBean(if (ensureCertification) R.mipmap.ensure_certificated else R.mipmap.ensure_uncetificated, R.string.ensure_certification))
        setCertificationMessage(certificationList)
    }

    /**
     * Sizes here are pixels, and the color is a resource id resolved in init.
     */
    companion object {

        val DEFAULT_TEXT_SIZE = 22

        val DEFAULT_TEXT_COLOR = R.color.textPrimary

        val DEFAULT_INTERVAL = 10

        val DEFAULT_ICON_WIDTH = 24

        val DEFAULT_ICON_HEIGHT = 25

    }

}

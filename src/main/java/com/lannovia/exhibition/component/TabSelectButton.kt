/*
 * Draws a row of tabCount equal tabs inside a rounded outline and turns taps into a selected tab
 * index. onDraw rebuilds the shared outerRectF, path and paints on every pass: it fills the
 * selected tab with the stroke color, then draws the dividers and centers each label from texts.
 * onTouchEvent maps x to a tab through getPosition, which uses the same boundaries as the
 * dividers. Writing selectPosition notifies the listener and schedules a redraw.
 */
package com.lannovia.exhibition.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.lannovia.exhibition.R

import org.jetbrains.anko.dip

/**
 * 选项卡
 */
class TabSelectButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    /**
     * When false, onTouchEvent ignores touches and the selectPosition setter stops notifying the
     * listener, even for changes made from code; Java callers read it through isClickEnable().
     */
    @get:JvmName("isClickEnable")
    var clickEnable = true

    /**
     * Stroke color for the outline, the selected tab's fill and the dividers, and for unselected
     * labels when textColor is -1.
     */
    private var paintColor: Int = 0
    private var tabBackgroundColor: Int = 0
    private var strokeWidth: Float = 0f
    private var corner: Float = 0f
    private var textSize: Float = 0f
    private var textColor: Int = 0
    private lateinit var paint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var outerRectF: RectF
    private lateinit var path: Path
    private var texts: Array<String>? = null
    var tabCount: Int = 0
    /**
     * The listener and the redraw fire only on a change of value, so tapping the tab that is
     * already selected does nothing.
     */
    var selectPosition: Int = 0
        set(value) {
            if (field != value) {
                field = value
                if (clickEnable && listener != null) listener!!.onItemClicked(value)
                postInvalidate()
            }
        }
    /**
     * Cleared once a move reaches a position other than the down one, and it then stays false for
     * the rest of the gesture.
     */
    private var tabClickable = true
    private var downPosition: Int = 0
    private var listener: OnItemClickedListener? = null

    init {
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.TabSelectButton)
        // Defaults are 2 tabs, a 5 px stroke, a 10 px corner and 14 dp text.
        tabCount = attrsArray.getInt(R.styleable.TabSelectButton_tsb_tab_count, 2)
        paintColor = attrsArray.getColor(R.styleable.TabSelectButton_tsb_stroke_color, ContextCompat.getColor(context, R.color.colorPrimary))
        tabBackgroundColor = attrsArray.getColor(R.styleable.TabSelectButton_tsb_background_color, ContextCompat.getColor(context, R.color.white))
        strokeWidth = attrsArray.getDimensionPixelSize(R.styleable.TabSelectButton_tsb_stroke_width, 5).toFloat()
        corner = attrsArray.getDimensionPixelSize(R.styleable.TabSelectButton_tsb_corner, 10).toFloat()
        textSize = attrsArray.getDimensionPixelSize(R.styleable.TabSelectButton_tsb_text_size, context.dip(14)).toFloat()
        textColor = attrsArray.getColor(R.styleable.TabSelectButton_tsb_text_color, ContextCompat.getColor(context, R.color.textPrimary))
        attrsArray.recycle()
        outerRectF = RectF()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        path = Path()
        selectPosition = 0
    }


    /**
     * Runs at the start of every onDraw because the previous pass left paint in FILL style;
     * without it the outline would be drawn filled.
     */
    private fun initPaint() {
        paint.color = paintColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth

        backgroundPaint.color = tabBackgroundColor
        backgroundPaint.style = Paint.Style.FILL
    }

    /**
     * 初始化矩形
     */
    private fun initRectF() {
        // Insets by half the stroke width so a stroke centered on the rect edge stays inside the
        // view; a 4 px stroke on a 300x100 view gives 2..298 by 2..98.
        val halfStokeWidth = strokeWidth / 2
        outerRectF.left = halfStokeWidth
        outerRectF.right = width - halfStokeWidth
        outerRectF.top = halfStokeWidth
        outerRectF.bottom = height - halfStokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        //初始化画笔
        initPaint()

        //初始化矩形
        initRectF()

        //绘制背景
        canvas.drawColor(tabBackgroundColor)

        //画外框的线
        canvas.drawRoundRect(outerRectF, corner, corner, paint)

        path.reset()
        paint.style = Paint.Style.FILL//填充内部
        // Only the first and last tabs need rounded ends, each built from two rects plus two
        // corner circles; a middle tab is a plain rect.
        if (selectPosition == 0) {
            //画中间矩形
            outerRectF.left = strokeWidth / 2 + corner
            outerRectF.top = strokeWidth / 2
            outerRectF.bottom = height - strokeWidth / 2
            outerRectF.right = (width - strokeWidth).toFloat() / tabCount
            canvas.drawRect(outerRectF, paint)

            //左侧矩形
            outerRectF.left = strokeWidth / 2
            outerRectF.top = strokeWidth / 2 + corner
            outerRectF.right = outerRectF.left + corner
            outerRectF.bottom = height - strokeWidth / 2 - corner
            canvas.drawRect(outerRectF, paint)

            //左两侧的圆形
            path.addCircle(strokeWidth / 2 + corner, height - strokeWidth / 2 - corner, corner, Path.Direction.CW)
            path.addCircle(strokeWidth / 2 + corner, strokeWidth / 2 + corner, corner, Path.Direction.CW)
            // The circles sit corner px in from the outline's two left corners and fill the
            // rounded gaps that the two rects leave out.
            canvas.drawPath(path, paint)
        } else if (selectPosition == tabCount - 1) {
            outerRectF.left = (width - strokeWidth) * (tabCount - 1) / tabCount
            outerRectF.top = strokeWidth / 2
            outerRectF.bottom = height - strokeWidth / 2
            outerRectF.right = width - strokeWidth / 2 - corner
            canvas.drawRect(outerRectF, paint)

            //右侧边框
            outerRectF.right = width - strokeWidth / 2
            outerRectF.top = strokeWidth / 2 + corner
            outerRectF.left = outerRectF.right - corner
            outerRectF.bottom = height - strokeWidth / 2 - corner
            canvas.drawRect(outerRectF, paint)

            //右侧两个
            path.addCircle(width - strokeWidth / 2 - corner, height - strokeWidth / 2 - corner, corner, Path.Direction.CW)
            path.addCircle(width - strokeWidth / 2 - corner, strokeWidth / 2 + corner, corner, Path.Direction.CW)
            canvas.drawPath(path, paint)
        } else {
            // For position 1 of 3 on a 300 px view with a 4 px stroke, this spans 298 / 3 ≈ 99.33
            // to 596 / 3 ≈ 198.67.
            outerRectF.left = (width - strokeWidth / 2) * selectPosition / tabCount
            outerRectF.right = (width - strokeWidth / 2) * (selectPosition + 1) / tabCount
            outerRectF.top = strokeWidth / 2
            outerRectF.bottom = height - strokeWidth / 2
            canvas.drawRect(outerRectF, paint)
        }

        //初始化矩形
        initRectF()

        backgroundPaint.textSize = textSize
        backgroundPaint.textAlign = Paint.Align.CENTER
        val fontMetrics = backgroundPaint.fontMetricsInt
        //文字的y坐标
        var preXValue = strokeWidth / 2
        // Puts the middle of the font's top-to-bottom box at the rect's vertical center: a rect of
        // 2..98 with fontMetrics top -30 and bottom 8 gives (100 + 22) / 2 = 61.
        val baseline = (outerRectF.bottom + outerRectF.top - fontMetrics.bottom - fontMetrics.top) / 2
        for (i in 0..tabCount - 1) {
            // The selected label takes the background color so it reads on its filled tab; the
            // others use textColor, or paintColor when textColor is -1.
            backgroundPaint.color = if (selectPosition == i) tabBackgroundColor else if (textColor == -1) paintColor else textColor

            if (i < tabCount - 1) {
                //边框
                val xValue = (width - strokeWidth) * (i + 1) / tabCount
                canvas.drawLine(xValue, outerRectF.top, xValue, outerRectF.bottom, paint)
                //绘制文字
                if (texts != null && texts!!.size > i) {
                    // Centers the label between the previous divider and this one; if texts is
                    // shorter than tabCount, the remaining tabs stay blank.
                    canvas.drawText(texts!![i], (xValue - preXValue) / 2 + preXValue, baseline, backgroundPaint)
                }
                preXValue = xValue
            } else {
                if (texts != null && texts!!.size > i) {
                    canvas.drawText(texts!![i], (width - preXValue) / 2 + preXValue, baseline, backgroundPaint)
                }
            }
        }
    }


    /**
     * New labels redraw at once, whereas values from setCorner and setStrokeWidth appear only on
     * the next redraw.
     */
    fun setTexts(args: Array<String>) {
        texts = args
        postInvalidate()
    }

    fun setCorner(corner: Int) {
        this.corner = corner.toFloat()
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth = strokeWidth.toFloat()
    }

    /**
     * Walks the divider boundaries from left to right and returns the first tab whose open
     * interval holds x. With width 300, stroke 4 and 3 tabs, the bounds are 2, 98.67, 197.33 and
     * 296, so x = 50 gives 0, and x = 298 or x exactly 98.67 gives -1.
     */
    private fun getPosition(xValue: Float): Int {
        var preX = strokeWidth / 2
        for (i in 0..tabCount - 1) {
            val endX = (width - strokeWidth) * (i + 1) / tabCount
            if (xValue < endX && xValue > preX) {
                return i
            }
            preX = endX
        }

        return -1
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the gesture unconsumed, so its later events do not reach this
        // view.
        if (!clickEnable) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                tabClickable = true
                downPosition = getPosition(event.x)
            }

            MotionEvent.ACTION_UP -> {
                val upPosition = getPosition(event.x)
                // 如果抬起时与按下时对应的位置一致
                // 那么就触发 点击的点击位置
                // selectPosition's setter tells the listener; a tap off every tab (-1) selects nothing
                if (tabClickable && upPosition == downPosition && upPosition >= 0) {
                    onItemClick(downPosition)
                }
                tabClickable = true
                downPosition = -1
            }

            MotionEvent.ACTION_MOVE -> {
                val curPosition = getPosition(event.x)
                if (tabClickable) {
                    // Once false it stays false, so sliding back onto the starting tab does not
                    // restore the tap.
                    tabClickable = curPosition == downPosition
                }
            }
        }

        return true
    }

    private fun onItemClick(position: Int) {
        selectPosition = position
    }

    fun setOnItemClickedListener(listener: OnItemClickedListener) {
        this.listener = listener
    }

    interface OnItemClickedListener {
        fun onItemClicked(position: Int)
    }
}

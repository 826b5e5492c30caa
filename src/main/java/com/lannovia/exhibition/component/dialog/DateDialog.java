/*
 * Bottom dialog with two date wheels, read as a start and an end, for picking a time range.
 * onCreate inflates one wheel layout into each container, creates a WheelTime for each, styles
 * both, then wires cancel and confirm. On confirm, each wheel's text is parsed with
 * WheelTime.dateFormat, reformatted by DateUtils.getDateTime and passed as a pair to
 * OnConfirmClickListener. The title and listener may be set before or after creation; their
 * setters store the value and touch the views only once those exist.
 */
package com.lannovia.exhibition.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.WheelTime;
import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.util.DateUtils;
import com.lannovia.exhibition.component.font.RegularText;

import java.text.ParseException;
import java.util.Calendar;

/**
 * 时间选择对话框
 */
public class DateDialog extends Dialog {

    private RegularText cancelText;
    private RegularText confirmText;
    private RegularText titleText;
    private WheelTime startWheelTime;
    private WheelTime endWheelTime;
    /**
     * Text size passed to each WheelTime constructor.
     */
    private static final int contentTextSize = 17;
    private String wheelTitle;
    private OnConfirmClickListener onConfirmClickListener;
    private Context context;

    public DateDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full width, content height, pinned to the bottom with the popup animation.
        Window window = this.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.PopupAnimation);
            window.setGravity(Gravity.BOTTOM);
        }
        setContentView(R.layout.sheet_date_wheel);

        FrameLayout startContainer = findViewById(R.id.startDateContainer);
        FrameLayout endContainer = findViewById(R.id.endDateContainer);
        // Flags in the order year, month, day, hour, minute, second, matching the labels set
        // later, so only the date columns are shown.
        boolean[] type = new boolean[]{true, true, true, false, false, false};
        int gravity = Gravity.CENTER;
        // Since attachToRoot is true, the returned view is the container holding the inflated
        // wheel, and that container goes to WheelTime.
        View startPickerView = LayoutInflater.from(context).inflate(R.layout.temp_date_wheel, startContainer, true);
        View endPickerView = LayoutInflater.from(context).inflate(R.layout.temp_date_wheel, endContainer, true);
        startWheelTime = new WheelTime(startPickerView, type, gravity, contentTextSize);
        endWheelTime = new WheelTime(endPickerView, type, gravity, contentTextSize);
        // initWheelTime resets the range and initial value on both wheels on every call, so after
        // these two calls each wheel has been set twice and styled once.
        initWheelTime(startWheelTime);
        initWheelTime(endWheelTime);

        cancelText = findViewById(R.id.cancel);
        confirmText = findViewById(R.id.finish);
        titleText = findViewById(R.id.title);
        titleText.setText(wheelTitle);

        initCtrl();
    }

    private void initWheelTime(WheelTime wheelTime) {
        // Both wheels are configured here whatever the argument; only the styling below applies to
        // wheelTime alone.
        setRangDate(startWheelTime);
        setRangDate(endWheelTime);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);
        // Both wheels start at the current moment, which is also the lower range bound set just
        // above.
        startWheelTime.setPicker(year, month, day, hours, minute, seconds);
        endWheelTime.setPicker(year, month, day, hours, minute, seconds);
        wheelTime.setLabels("年", "月", "日", "时", "分", "秒");
        wheelTime.setCyclic(true);
        wheelTime.setDividerColor(ContextCompat.getColor(context, android.R.color.transparent));
        wheelTime.setDividerType(WheelView.DividerType.FILL);
        wheelTime.setLineSpacingMultiplier(1.6843288E7f);
        wheelTime.setTextColorOut(ContextCompat.getColor(context, R.color.textLight));
        wheelTime.setTextColorCenter(ContextCompat.getColor(context, R.color.textDark));
        wheelTime.isCenterLabel(false);
    }

    /**
     * Uses the current date and time as the range start and passes null as the end.
     */
    private void setRangDate(WheelTime wheelTime) {
        Calendar startDate = Calendar.getInstance();
        wheelTime.setRangDate(startDate, null);
    }

    private void initCtrl() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm only dismisses. A ParseException is printed and
                // skips the callback, but the dialog still closes.
                if (onConfirmClickListener != null) {
                    try {
                        String startTime = DateUtils.getDateTime(WheelTime.dateFormat.parse
                                (startWheelTime.getTime()));
                        String endTime = DateUtils.getDateTime(WheelTime.dateFormat.parse
                                (endWheelTime.getTime()));
                        onConfirmClickListener.onConfirmClick(startTime, endTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(int textRes) {
        setTitle(context.getString(textRes));
    }

    public void setTitle(String text) {
        wheelTitle = text;
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Before onCreate only the field is stored, and the handler from initCtrl reads it on click.
     * After onCreate the confirm handler is replaced by one that calls this listener directly and
     * does not dismiss the dialog.
     */
    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        onConfirmClickListener = listener;
        if (startWheelTime != null && endWheelTime != null) {
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String startTime = DateUtils.getDateTime(WheelTime.dateFormat.parse
                                (startWheelTime.getTime()));
                        String endTime = DateUtils.getDateTime(WheelTime.dateFormat.parse
                                (endWheelTime.getTime()));
                        onConfirmClickListener.onConfirmClick(startTime, endTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(String startTime, String endTime);
    }

}

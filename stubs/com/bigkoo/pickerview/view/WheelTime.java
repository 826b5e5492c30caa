// Small working replacement for Android-PickerView 3.2.x (com.bigkoo.pickerview, not served here):
// year/month/day/hour/minute/second wheels inside a given view, kept within a date range.
// The wheels are the WheelViews with the ids year, month, day, hour, min and second in the app's
// layout (looked up by name); a layout without those ids gives its WheelViews in that order.
// Wheels whose type flag is false are hidden but still hold the value set by setPicker.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WheelTime {

    /** The form getTime() answers in. */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private static final String[] IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final WheelView[] wheels = new WheelView[6];
    private final WheelView wvYear, wvMonth, wvDay, wvHours, wvMinutes, wvSeconds;

    private int startYear = DEFAULT_START_YEAR, startMonth = 1, startDay = 1;
    private int endYear = DEFAULT_END_YEAR, endMonth = 12, endDay = 31;

    private final List<Integer> years = new ArrayList<>();
    private final List<Integer> months = new ArrayList<>();
    private final List<Integer> days = new ArrayList<>();
    private final List<Integer> hours = new ArrayList<>();
    private final List<Integer> minutes = new ArrayList<>();
    private final List<Integer> seconds = new ArrayList<>();
    private boolean pickerSet;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        String pkg = view.getContext().getPackageName();
        List<WheelView> inOrder = new ArrayList<>();
        collect(view, inOrder);
        for (int i = 0; i < IDS.length; i++) {
            int id = view.getResources().getIdentifier(IDS[i], "id", pkg);
            View found = id == 0 ? null : view.findViewById(id);
            if (found instanceof WheelView) {
                wheels[i] = (WheelView) found;
                inOrder.remove(found);
            }
        }
        for (int i = 0; i < IDS.length; i++) {
            if (wheels[i] == null) {
                wheels[i] = inOrder.isEmpty() ? new WheelView(view.getContext()) : inOrder.remove(0);
            }
        }
        wvYear = wheels[0];
        wvMonth = wheels[1];
        wvDay = wheels[2];
        wvHours = wheels[3];
        wvMinutes = wheels[4];
        wvSeconds = wheels[5];

        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setGravity(gravity);
            wheels[i].setTextSize(textSize);
            wheels[i].setVisibility(type != null && type.length > i && type[i] ? View.VISIBLE : View.GONE);
        }
        for (int i = 0; i < 24; i++) hours.add(i);
        for (int i = 0; i < 60; i++) {
            minutes.add(i);
            seconds.add(i);
        }
        wvHours.setAdapter(new ArrayWheelAdapter<>(hours));
        wvMinutes.setAdapter(new ArrayWheelAdapter<>(minutes));
        wvSeconds.setAdapter(new ArrayWheelAdapter<>(seconds));
        wvYear.setAdapter(new ArrayWheelAdapter<>(years));
        wvMonth.setAdapter(new ArrayWheelAdapter<>(months));
        wvDay.setAdapter(new ArrayWheelAdapter<>(days));

        wvYear.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refill(valueOf(wvYear, years), valueOf(wvMonth, months), valueOf(wvDay, days));
            }
        });
        wvMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refill(valueOf(wvYear, years), valueOf(wvMonth, months), valueOf(wvDay, days));
            }
        });
    }

    private static void collect(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** A null end leaves the range open (to the year 2100). */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) {
            startYear = startDate.get(Calendar.YEAR);
            startMonth = startDate.get(Calendar.MONTH) + 1;
            startDay = startDate.get(Calendar.DAY_OF_MONTH);
        } else {
            startYear = DEFAULT_START_YEAR;
            startMonth = 1;
            startDay = 1;
        }
        if (endDate != null) {
            endYear = endDate.get(Calendar.YEAR);
            endMonth = endDate.get(Calendar.MONTH) + 1;
            endDay = endDate.get(Calendar.DAY_OF_MONTH);
        } else {
            endYear = Math.max(DEFAULT_END_YEAR, startYear);
            endMonth = 12;
            endDay = 31;
        }
        if (pickerSet) {
            refill(valueOf(wvYear, years), valueOf(wvMonth, months), valueOf(wvDay, days));
        }
    }

    /** month is 0-based, as Calendar.MONTH gives it. */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        pickerSet = true;
        refill(year, month + 1, day);
        wvHours.setCurrentItem(Math.max(0, Math.min(23, h)));
        wvMinutes.setCurrentItem(Math.max(0, Math.min(59, m)));
        wvSeconds.setCurrentItem(Math.max(0, Math.min(59, s)));
    }

    /** Rebuilds year, month and day lists for the range and keeps the wanted date inside it. */
    private void refill(int year, int month, int day) {
        years.clear();
        for (int y = startYear; y <= endYear; y++) years.add(y);
        year = Math.max(startYear, Math.min(endYear, year));

        int firstMonth = year == startYear ? startMonth : 1;
        int lastMonth = year == endYear ? endMonth : 12;
        months.clear();
        for (int mo = firstMonth; mo <= lastMonth; mo++) months.add(mo);
        month = Math.max(firstMonth, Math.min(lastMonth, month));

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int monthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int firstDay = (year == startYear && month == startMonth) ? startDay : 1;
        int lastDay = (year == endYear && month == endMonth) ? Math.min(endDay, monthDays) : monthDays;
        days.clear();
        for (int d = firstDay; d <= lastDay; d++) days.add(d);
        day = Math.max(firstDay, Math.min(lastDay, day));

        wvYear.setAdapter(wvYear.getAdapter());
        wvMonth.setAdapter(wvMonth.getAdapter());
        wvDay.setAdapter(wvDay.getAdapter());
        wvYear.setCurrentItem(years.indexOf(year));
        wvMonth.setCurrentItem(months.indexOf(month));
        wvDay.setCurrentItem(Math.max(0, days.indexOf(day)));
    }

    private static int valueOf(WheelView wheel, List<Integer> values) {
        if (values.isEmpty()) return 0;
        int index = Math.max(0, Math.min(values.size() - 1, wheel.getCurrentItem()));
        return values.get(index);
    }

    public void setLabels(String labelYear, String labelMonth, String labelDay,
                          String labelHours, String labelMins, String labelSeconds) {
        String[] labels = {labelYear, labelMonth, labelDay, labelHours, labelMins, labelSeconds};
        for (int i = 0; i < wheels.length; i++) wheels[i].setLabel(labels[i]);
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) wheel.setCyclic(cyclic);
    }

    public void setDividerColor(int dividerColor) {
        for (WheelView wheel : wheels) wheel.setDividerColor(dividerColor);
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        for (WheelView wheel : wheels) wheel.setDividerType(dividerType);
    }

    /** Kept between 1.2 and 2.0 by each wheel. */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        for (WheelView wheel : wheels) wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
    }

    public void setTextColorOut(int textColorOut) {
        for (WheelView wheel : wheels) wheel.setTextColorOut(textColorOut);
    }

    public void setTextColorCenter(int textColorCenter) {
        for (WheelView wheel : wheels) wheel.setTextColorCenter(textColorCenter);
    }

    public void isCenterLabel(Boolean isCenterLabel) {
        for (WheelView wheel : wheels) wheel.isCenterLabel(isCenterLabel);
    }

    /** The chosen date and time in dateFormat's form. */
    public String getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(valueOf(wvYear, years), valueOf(wvMonth, months) - 1, valueOf(wvDay, days),
                valueOf(wvHours, hours), valueOf(wvMinutes, minutes), valueOf(wvSeconds, seconds));
        return dateFormat.format(calendar.getTime());
    }
}

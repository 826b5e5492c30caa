package com.lannovia.exhibition.citys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.lannovia.exhibition.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择器：左边省份、右边城市两个滚轮。省市数据在 res/raw/city.json。
 */
public class CityPicker extends LinearLayout {

    /**
     * The current choice as "省 市".
     */
    public String cityString = "";

    private final List<String> provinceList = new ArrayList<>();
    private final List<List<String>> cityLists = new ArrayList<>();
    private final List<String> cityList = new ArrayList<>();

    private final WheelView provinceWheel;
    private final WheelView cityWheel;
    private OnCityChangedListener onCityChangedListener;

    public CityPicker(Context context) {
        this(context, null);
    }

    public CityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        readCities(context);

        provinceWheel = new WheelView(context);
        cityWheel = new WheelView(context);
        addView(provinceWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(cityWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        provinceWheel.setGravity(Gravity.CENTER);
        cityWheel.setGravity(Gravity.CENTER);
        provinceWheel.setCyclic(false);
        cityWheel.setCyclic(false);

        provinceWheel.setAdapter(new ArrayWheelAdapter<>(provinceList));
        provinceWheel.setCurrentItem(0);
        fillCities(0);

        provinceWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                fillCities(index);
                onChanged();
            }
        });
        cityWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                onChanged();
            }
        });
        updateCityString();
    }

    /**
     * The listener hears the current choice at once and then every change.
     */
    public void setOnCityChangedListener(OnCityChangedListener listener) {
        onCityChangedListener = listener;
        onChanged();
    }

    private void fillCities(int provinceIndex) {
        cityList.clear();
        if (provinceIndex >= 0 && provinceIndex < cityLists.size()) {
            cityList.addAll(cityLists.get(provinceIndex));
        }
        cityWheel.setAdapter(new ArrayWheelAdapter<>(cityList));
        cityWheel.setCurrentItem(0);
    }

    private void onChanged() {
        updateCityString();
        if (onCityChangedListener != null) {
            onCityChangedListener.onCityChanged(getProvince(), getCity());
        }
    }

    private void updateCityString() {
        cityString = getProvince() + " " + getCity();
    }

    private String getProvince() {
        int index = provinceWheel.getCurrentItem();
        return index >= 0 && index < provinceList.size() ? provinceList.get(index) : "";
    }

    private String getCity() {
        int index = cityWheel.getCurrentItem();
        return index >= 0 && index < cityList.size() ? cityList.get(index) : "";
    }

    private void readCities(Context context) {
        InputStream input = context.getResources().openRawResource(R.raw.city);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            JSONArray provinces = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                JSONArray cities = province.getJSONArray("city");
                List<String> names = new ArrayList<>();
                for (int j = 0; j < cities.length(); j++) {
                    names.add(cities.getString(j));
                }
                provinceList.add(province.getString("name"));
                cityLists.add(names);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad city data", e);
        } finally {
            try {
                input.close();
            } catch (IOException ignored) {
            }
        }
    }

    public interface OnCityChangedListener {
        void onCityChanged(String province, String city);
    }
}

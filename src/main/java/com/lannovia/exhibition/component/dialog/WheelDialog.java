/*
 * A bottom-anchored dialog with a non-cyclic single-column wheel of labels. The constructor splits
 * each StringPair into a label (second) kept in wheel order and a label-to-key map (first).
 * onCreate builds the adapter over the label list and tracks the label reached by scrolling in
 * selectItem. The confirm button maps that label back to its key and passes both to the listener.
 * The title can be set before show and is applied once the views exist.
 */
package com.lannovia.exhibition.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.lannovia.exhibition.R;
import com.lannovia.exhibition.base.StringPair;
import com.lannovia.exhibition.component.font.RegularText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelDialog extends Dialog {

    private WheelView wheel;
    private RegularText titleText;
    private RegularText confirmText;
    private RegularText cancelText;

    /**
     * Maps each label to its key; with duplicate labels, the key of the last pair wins.
     */
    private Map<String, String> dataMap;
    /**
     * Holds the labels in wheel order; setDataList edits this list in place rather than replacing
     * it.
     */
    private List<String> dataList;
    private ArrayWheelAdapter<String> adapter;
    private String wheelTitle;
    /**
     * Holds the label last reported by the wheel's selection listener; while it is null, confirm
     * falls back to the wheel's current item.
     */
    private String selectItem;
    private Context context;

    private OnConfirmClickListener onConfirmClickListener;

    public WheelDialog(@NonNull Context context, List<StringPair> dataList) {
        super(context, R.style.Dialog);
        this.context = context;
        dataMap = new HashMap<>();
        this.dataList = new ArrayList<>();
        for (StringPair data : dataList) {
            dataMap.put(data.getSecond(), data.getFirst());
            this.dataList.add(data.getSecond());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // Clears the decor padding so the MATCH_PARENT width reaches the window edges.
            window.getDecorView().setPadding(0, 0, 0, 0);

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.PopupAnimation);
            window.setGravity(Gravity.BOTTOM);
        }

        setContentView(R.layout.sheet_wheel);
        adapter = new ArrayWheelAdapter<>(dataList);
        this.wheel = findViewById(R.id.wheel);
        this.cancelText = findViewById(R.id.cancel);
        this.confirmText = findViewById(R.id.finish);
        this.titleText = findViewById(R.id.title);
        // Applies a title stored before show; after this point setTitle updates the view directly.
        titleText.setText(wheelTitle);

        wheel.setAdapter(adapter);
        wheel.setCyclic(false);
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectItem = dataList.get(index);
            }
        });
        wheel.setCurrentItem(0);
        initCtrl();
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
                if (onConfirmClickListener != null) {
                    int index = wheel.getCurrentItem();
                    // If no selection was reported, the current index is used, e.g. index 0 gives
                    // the first label. On an empty list the size check leaves selectItem null,
                    // HashMap.get(null) returns null, and the listener receives (null, null).
                    if (selectItem == null && dataList.size() > index) {
                        selectItem = dataList.get(index);
                    }
                    String type = dataMap.get(selectItem);
                    onConfirmClickListener.onConfirmClick(type, selectItem);
                }
                // Dismisses whether or not a listener is set.
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(@StringRes int res) {
        // Resolves the resource, then routes through the String overload so the title is also
        // stored for onCreate.
        setTitle(context.getString(res));
    }

    public void setTitle(String title) {
        wheelTitle = title;
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * Replaces the labels but not dataMap, so a label absent from the constructor's pairs yields a
     * null value on confirm.
     */
    public void setDataList(List<String> dataList) {
        if (this.dataList == null) {
            this.dataList = new ArrayList<>();
        }
        this.dataList.clear();
        this.dataList.addAll(dataList);
        if (adapter != null) {
            // re-attach so the wheel redraws with the updated list
            wheel.setAdapter(adapter);
        }
    }

    /**
     * Before onCreate this only stores the field, which initCtrl's handler reads. After onCreate
     * it replaces the confirm handler with one that calls the listener without null-checking it
     * and does not dismiss. Returns this for chaining.
     */
    public WheelDialog setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.onConfirmClickListener = listener;
        if (wheel != null) {
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = wheel.getCurrentItem();
                    if (selectItem == null && dataList.size() > index) {
                        selectItem = dataList.get(index);
                    }
                    String type = dataMap.get(selectItem);
                    onConfirmClickListener.onConfirmClick(type, selectItem);
                }
            });
        }
        return this;
    }

    public interface OnConfirmClickListener {

        /**
         * value is the key from the constructor's pairs and item is the label; either can be null.
         */
        void onConfirmClick(@Nullable String value, @Nullable String item);
    }
}

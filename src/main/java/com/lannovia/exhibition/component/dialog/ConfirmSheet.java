/*
 * Bottom sheet asking the user to confirm one action, with a settable title, confirm label and
 * confirm color. show(String, String, int) stores these values and then shows the dialog. The
 * first show triggers onCreate, which reads the stored values; later calls write them straight
 * into the views already found. Confirm dismisses and then calls OnConfirmListener, while cancel
 * only dismisses.
 */
package com.lannovia.exhibition.component.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.util.DisplayUtils;
import com.lannovia.exhibition.component.font.RegularText;

public class ConfirmSheet extends BottomSheetDialog {

    private RegularText confirmText;
    private RegularText titleText;
    private OnConfirmListener listener;
    private String title;
    private String confirm;
    private Context context;
    /**
     * Color resource id resolved through ContextCompat when applied; this default is used when the
     * inherited show() is called.
     */
    @ColorRes
    private int confirmTextColor = R.color.textPrimary;

    public ConfirmSheet(@NonNull Context context, OnConfirmListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int deviceHeight = DisplayUtils.getScreenHeight(getContext());
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        // Screen height minus status bar height, with MATCH_PARENT used when the result is zero.
        int sheetHeight = deviceHeight - statusBarHeight;
        Window window = this.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            sheetHeight = sheetHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                    sheetHeight;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight);
        }
        setContentView(R.layout.sheet_confirm);
        // Unlike CommunicationSheet, the title, confirm and cancel views are used without null
        // checks, so sheet_confirm must contain all three ids.
        titleText = findViewById(R.id.titleText);
        // A null or empty title keeps the text the layout defines; the confirm label below works
        // the same way.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        confirmText = findViewById(R.id.confirmText);
        if (listener != null) {
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dismiss runs first, so the sheet is already closing when onConfirm runs.
                    dismiss();
                    listener.onConfirm();
                }
            });
        }

        RegularText cancelText = findViewById(R.id.cancelText);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmText.setTextColor(ContextCompat.getColor(context, confirmTextColor));
        if (!TextUtils.isEmpty(confirm)) {
            confirmText.setText(confirm);
        }
    }

    /**
     * The fields are set before super.show() because onCreate, run on the first show, reads them.
     * Once views exist they are updated directly, and there an empty title or label does replace
     * the text, unlike in onCreate.
     */
    public void show(String title, String confirm, @ColorRes int confirmTextColor) {
        this.title = title;
        this.confirm = confirm;
        this.confirmTextColor = confirmTextColor;

        if (titleText != null) {
            titleText.setText(title);
        }
        if (confirmText != null) {
            confirmText.setTextColor(ContextCompat.getColor(context, confirmTextColor));
            confirmText.setText(confirm);
        }
        super.show();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}

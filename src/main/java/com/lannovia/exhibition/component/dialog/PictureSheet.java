/*
 * Bottom sheet offering take photo, choose picture and an optional save picture action, plus
 * cancel. show(boolean) decides whether the save row is visible. The value is stored first so
 * initCtrl, run from onCreate on the first show, can apply it, and later shows update the row
 * directly. The three action clicks go to OnPictureSelectListener, read at click time, and do not
 * dismiss; only cancel closes the sheet.
 */
package com.lannovia.exhibition.component.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.util.DisplayUtils;
import com.lannovia.exhibition.component.font.RegularText;

public class PictureSheet extends BottomSheetDialog {

    private  LinearLayout saveLinear;
    private OnPictureSelectListener listener;
    /**
     * Keeps its last value and is false until show(true) is called, so the inherited show() hides
     * the save row until then.
     */
    private boolean saveEnabled;

    public PictureSheet(@NonNull Context context) {
        super(context);
    }

    public PictureSheet(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    protected PictureSheet(@NonNull Context context, boolean cancelable, DialogInterface
            .OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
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
        setContentView(R.layout.sheet_picture);

        initCtrl();
    }

    private void initCtrl() {

        // The views are used without null checks, so sheet_picture must contain every id looked up
        // here.
        RegularText takePhotoText = findViewById(R.id.takePhotoText);
        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read on each click, so setting it after the sheet is shown still
                // takes effect.
                if (listener != null) {
                    listener.onTakePhotoClick();
                }
            }
        });

        RegularText selectPictureText = findViewById(R.id.selectPictureText);
        selectPictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectPictureClick();
                }
            }
        });

        RegularText savePictureText = findViewById(R.id.savePictureText);
        savePictureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSavePictureClick();
                }
            }
        });

        RegularText cancelText = findViewById(R.id.cancelText);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveLinear = findViewById(R.id.savePictureLinear);
        // GONE rather than INVISIBLE, so the hidden save row takes up no space.
        saveLinear.setVisibility(saveEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Works before and after creation: before, only the field is set and initCtrl applies it
     * during onCreate.
     */
    public void show(boolean saveEnabled) {
        this.saveEnabled = saveEnabled;
        if (saveLinear != null) {
            saveLinear.setVisibility(saveEnabled ? View.VISIBLE : View.GONE);
        }
        super.show();
    }

    public void setOnPictureSelectListener(OnPictureSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPictureSelectListener {
        void onTakePhotoClick();

        void onSelectPictureClick();

        void onSavePictureClick();
    }
}

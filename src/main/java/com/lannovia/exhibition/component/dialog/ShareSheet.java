/*
 * A bottom-sheet dialog offering three share targets. onCreate sizes the window to the screen
 * height minus the status bar, inflates the layout, and wires each target button. A tap dismisses
 * the sheet, calls the matching ShareToPlatform method with the data stored by setShareData unless
 * reportOnly is set, then reports the target's type code to the listener. setShareData and the
 * listener setter only store fields that are read at tap time, so they can be called before or
 * after the sheet is shown.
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
import android.widget.ImageView;

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.util.DisplayUtils;
import com.lannovia.exhibition.share.ShareToPlatform;

/**
 * 分享弹窗
 */

public class ShareSheet extends BottomSheetDialog {

    private OnShareItemClickedListener listener;

    /**
     * When true, taps skip the platform share call and only notify the listener; it defaults to
     * false.
     */
    private Boolean reportOnly = false;
    /**
     * This field and the next three hold the share payload from setShareData; they stay null until
     * it is called and are passed unchanged to ShareToPlatform.
     */
    private String title;
    private String content;
    private String thumbnailUrl;
    private String linkUrl;

    /**
     * These codes go to the listener, one per button; they are strings, not ints.
     */
    public static final String SHARE_TYPE_QQ = "1";
    public static final String SHARE_TYPE_WECHAT = "2";
    public static final String SHARE_TYPE_MOMENT = "3";

    public ShareSheet(@NonNull Context context) {
        super(context);
    }

    public ShareSheet(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    protected ShareSheet(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Uses the default theme; a true reportOnly makes every button only report its type.
     */
    public ShareSheet(@NonNull Context context, Boolean reportOnly) {
        super(context);
        this.reportOnly = reportOnly;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenHeight = DisplayUtils.getScreenHeight(getContext());
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        // For example, a screen height of 1920 and a status bar of 72 give 1848, so the sheet ends
        // just below the status bar.
        int dialogHeight = screenHeight - statusBarHeight;

        Window window = getWindow();
        if (window != null) {
            // A computed height of 0 falls back to MATCH_PARENT rather than a zero-height window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dialogHeight);
        }

        setContentView(R.layout.sheet_share);
        // The close button is null-checked, so the layout may omit it; the three share buttons
        // below are dereferenced without a check.
        ImageView closeView = findViewById(R.id.close);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        final ImageView shareToQQ = findViewById(R.id.shareToQQImage);
        final ImageView shareToWeChat = findViewById(R.id.shareToWechatImage);
        final ImageView shareToWechatMoments = findViewById(R.id.shareToWechatMoments);
        shareToQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the share call and the listener run, so it closes
                // first on every tap.
                dismiss();
                if (!reportOnly) {
                    ShareToPlatform.shareToQQ(title, content, thumbnailUrl, linkUrl);
                }
                if (listener != null) {
                    listener.onShareItemClicked(SHARE_TYPE_QQ);
                }
            }
        });
        shareToWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!reportOnly) {
                    ShareToPlatform.shareToWeChat(title, content, thumbnailUrl, linkUrl);
                }
                if (listener != null) {
                    listener.onShareItemClicked(SHARE_TYPE_WECHAT);
                }
            }
        });
        shareToWechatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!reportOnly) {
                    ShareToPlatform.shareToMoment(title, content, thumbnailUrl, linkUrl);
                }
                if (listener != null) {
                    listener.onShareItemClicked(SHARE_TYPE_MOMENT);
                }
            }
        });
    }

    /**
     * Only stores the values; they are read when a button is tapped, so a call after show still
     * takes effect.
     */
    public void setShareData(String title, String content, String thumbnailUrl, String linkUrl) {
        this.title = title;
        this.content = content;
        this.thumbnailUrl = thumbnailUrl;
        this.linkUrl = linkUrl;
    }

    /**
     * The listener is notified for every button whatever the value of reportOnly.
     */
    public void setOnShareItemClickedListener(OnShareItemClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives one of the SHARE_TYPE_ codes after the share step for that button.
     */
    public interface OnShareItemClickedListener {
        void onShareItemClicked(String shareType);
    }
}

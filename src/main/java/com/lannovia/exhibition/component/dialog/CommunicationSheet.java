/*
 * Bottom sheet offering chat, call and cancel actions, with chat and call forwarded to a
 * CommunicationListener given at construction. onCreate sizes the window to the screen height
 * minus the status bar, inflates the layout and wires the texts. Chat and call leave the sheet
 * open; cancel dismisses it.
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

import com.lannovia.exhibition.R;
import com.lannovia.exhibition.common.util.DisplayUtils;
import com.lannovia.exhibition.component.font.RegularText;

public class CommunicationSheet extends BottomSheetDialog {

    private CommunicationListener listener;

    /**
     * This and the other constructors that take no listener leave chat and call without click
     * handlers.
     */
    public CommunicationSheet(@NonNull Context context) {
        super(context);
    }

    public CommunicationSheet(@NonNull Context context, CommunicationListener listener) {
        super(context);
        this.listener = listener;
    }

    public CommunicationSheet(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    protected CommunicationSheet(@NonNull Context context, boolean cancelable, DialogInterface
            .OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int deviceHeight = DisplayUtils.getScreenHeight(getContext());
        int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
        // For example, a 1920 px screen with a 72 px status bar gives a 1848 px tall window; a
        // zero result falls back to MATCH_PARENT below.
        int sheetHeight = deviceHeight - statusBarHeight;
        Window window = this.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Clears the decor view's padding so the content reaches the window edges.
            decorView.setPadding(0, 0, 0, 0);
            sheetHeight = sheetHeight == 0 ? ViewGroup.LayoutParams.MATCH_PARENT :
                    sheetHeight;
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, sheetHeight);
        }
        setContentView(R.layout.sheet_communication);

        RegularText chatText = findViewById(R.id.chatText);
        RegularText callText = findViewById(R.id.callText);
        // The listener and the view are both null-checked, so a layout lacking either text simply
        // skips that handler.
        if (listener != null && chatText != null) {
            chatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChat();
                }
            });
        }
        if (listener != null && callText != null) {
            callText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCall();
                }
            });
        }

        RegularText cancelText = findViewById(R.id.cancelText);
        if (cancelText != null) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public interface CommunicationListener {
        void onChat();

        void onCall();
    }
}

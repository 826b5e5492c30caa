// Plain stand-in for the RongCloud IM kit's conversation view (io.rong.imkit, not served here).
// Hosted by the conversation screen's layout; it reads type and targetId from the activity's data
// Uri (rong://<package>/conversation/private?targetId=..), shows the target's portrait and name, the
// messages held in memory for that conversation and a send box. Portraits load only from the device
// or a loopback server. Tapping a portrait calls the behaviour listener's onUserPortraitClick; a
// message tap/long tap calls onMessageClick/onMessageLongClick.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    private String targetId;

    private ImageView targetPortrait;
    private TextView targetName;
    private EditText inputEdit;
    private final List<Message> shown = new ArrayList<>();
    private MessageAdapter adapter;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (getView() != null) bindAll();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        readTarget();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(12), dp(8), dp(12), dp(8));
        targetPortrait = new ImageView(context);
        targetPortrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
        targetPortrait.setContentDescription("portrait");
        header.addView(targetPortrait, new LinearLayout.LayoutParams(dp(48), dp(48)));
        targetName = new TextView(context);
        targetName.setPadding(dp(12), 0, 0, 0);
        targetName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(targetName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        targetPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                portraitClicked(targetId);
            }
        });
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView list = new ListView(context);
        list.setDivider(null);
        adapter = new MessageAdapter();
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(dp(8), dp(4), dp(8), dp(4));
        inputEdit = new EditText(context);
        inputEdit.setHint("请输入消息");
        inputRow.addView(inputEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString();
                if (TextUtils.isEmpty(text.trim()) || targetId == null) return;
                RongIM.getInstance().sendTextMessage(conversationType, targetId, text);
                inputEdit.setText("");
                bindAll();
            }
        });
        inputRow.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bindAll();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        RongIM.getInstance().addObserver(refresh);
        if (targetId != null) RongIM.getInstance().clearUnread(conversationType, targetId);
        bindAll();
    }

    @Override
    public void onStop() {
        RongIM.getInstance().removeObserver(refresh);
        super.onStop();
    }

    private void readTarget() {
        if (getActivity() == null) return;
        Intent intent = getActivity().getIntent();
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return;
        targetId = data.getQueryParameter("targetId");
        String typeName = data.getLastPathSegment();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (type.getName().equalsIgnoreCase(typeName)) conversationType = type;
        }
        if (targetId != null) {
            Conversation conversation = RongIM.getInstance().getConversation(conversationType, targetId, true);
            String title = data.getQueryParameter("title");
            if (title != null) conversation.setConversationTitle(title);
        }
    }

    private void bindAll() {
        if (targetName == null) return;
        UserInfo target = targetId == null ? null : RongIM.getInstance().getUserInfo(targetId);
        String name = target != null && target.getName() != null ? target.getName() : null;
        if (name == null && targetId != null) {
            Conversation conversation = RongIM.getInstance().getConversation(conversationType, targetId, false);
            if (conversation != null) name = conversation.getConversationTitle();
        }
        targetName.setText(name != null ? name : (targetId != null ? targetId : ""));
        showPortrait(targetPortrait, target);

        shown.clear();
        if (targetId != null) {
            Conversation conversation = RongIM.getInstance().getConversation(conversationType, targetId, false);
            if (conversation != null) shown.addAll(conversation.getMessages());
        }
        adapter.notifyDataSetChanged();
    }

    private void showPortrait(ImageView view, UserInfo info) {
        Uri portrait = info == null ? null : info.getPortraitUri();
        if (isLocal(portrait) && isAdded()) {
            Glide.with(this).load(portrait).placeholder(new ColorDrawable(Color.LTGRAY)).into(view);
        } else {
            view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
        }
    }

    /** Portraits are loaded only from the device or from a loopback server. */
    private static boolean isLocal(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) return false;
        String scheme = uri.getScheme() == null ? "" : uri.getScheme();
        if (scheme.equals("file") || scheme.equals("content") || scheme.equals("android.resource")) return true;
        String host = uri.getHost() == null ? "" : uri.getHost();
        return (scheme.equals("http") || scheme.equals("https"))
                && (host.equals("localhost") || host.startsWith("127.") || host.equals("::1") || host.equals("[::1]"));
    }

    private void portraitClicked(String userId) {
        if (userId == null) return;
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener == null) return;
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        if (info == null) info = new UserInfo(userId, null, null);
        listener.onUserPortraitClick(getActivity(), conversationType, info);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message message = shown.get(position);
            final boolean mine = !TextUtils.equals(message.getSenderUserId(), targetId);
            Context context = parent.getContext();

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(mine ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(6), dp(12), dp(6));

            ImageView portrait = new ImageView(context);
            portrait.setScaleType(ImageView.ScaleType.CENTER_CROP);
            UserInfo sender = message.getAttachedUserInfo() != null ? message.getAttachedUserInfo()
                    : RongIM.getInstance().getUserInfo(message.getSenderUserId());
            showPortrait(portrait, sender);
            portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    portraitClicked(message.getSenderUserId());
                }
            });
            portrait.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener == null) return false;
                    UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
                    if (info == null) info = new UserInfo(message.getSenderUserId(), null, null);
                    return listener.onUserPortraitLongClick(getActivity(), conversationType, info);
                }
            });

            TextView text = new TextView(context);
            text.setText(message.getText());
            text.setPadding(dp(10), dp(6), dp(10), dp(6));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    if (listener != null) listener.onMessageClick(getActivity(), v, message);
                }
            });
            text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                    return listener != null && listener.onMessageLongClick(getActivity(), v, message);
                }
            });

            LinearLayout.LayoutParams portraitParams = new LinearLayout.LayoutParams(dp(36), dp(36));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (mine) {
                row.addView(text, textParams);
                row.addView(portrait, portraitParams);
            } else {
                row.addView(portrait, portraitParams);
                row.addView(text, textParams);
            }
            return row;
        }
    }
}

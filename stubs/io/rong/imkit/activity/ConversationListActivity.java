// Plain stand-in for the RongCloud IM kit's conversation list (io.rong.imkit, not served here):
// a plain list of the conversations held in memory (name or title, latest message, unread count);
// a tap opens that conversation through RongIM.startConversation. Opened by
// RongIM.startConversationList; needs an <activity> entry in the app manifest.
package io.rong.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class ConversationListActivity extends Activity {

    /** String list: the names of the conversation types to show. */
    public static final String EXTRA_TYPES = "io.rong.imkit.types";

    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<Conversation> shown = new ArrayList<>();

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            bind();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("会话列表");
        android.widget.FrameLayout root = new android.widget.FrameLayout(this);
        listView = new ListView(this);
        emptyView = new TextView(this);
        emptyView.setText("暂无会话");
        emptyView.setGravity(android.view.Gravity.CENTER);
        root.addView(listView);
        root.addView(emptyView);
        listView.setEmptyView(emptyView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = shown.get(position);
                RongIM.getInstance().startConversation(ConversationListActivity.this,
                        conversation.getConversationType(), conversation.getTargetId(), nameOf(conversation));
            }
        });
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RongIM.getInstance().addObserver(refresh);
        bind();
    }

    @Override
    protected void onPause() {
        RongIM.getInstance().removeObserver(refresh);
        super.onPause();
    }

    private void bind() {
        ArrayList<String> types = getIntent().getStringArrayListExtra(EXTRA_TYPES);
        shown.clear();
        List<String> rows = new ArrayList<>();
        for (Conversation conversation : RongIM.getInstance().getConversationList()) {
            if (types != null && !types.isEmpty() && !types.contains(conversation.getConversationType().getName())) {
                continue;
            }
            shown.add(conversation);
            Message latest = conversation.getLatestMessage();
            StringBuilder row = new StringBuilder(nameOf(conversation));
            if (latest != null) row.append("：").append(latest.getText());
            if (conversation.getUnreadMessageCount() > 0) {
                row.append(" (").append(conversation.getUnreadMessageCount()).append(")");
            }
            rows.add(row.toString());
        }
        adapter.clear();
        adapter.addAll(rows);
        adapter.notifyDataSetChanged();
    }

    private static String nameOf(Conversation conversation) {
        UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        if (info != null && info.getName() != null) return info.getName();
        if (conversation.getConversationTitle() != null) return conversation.getConversationTitle();
        return conversation.getTargetId();
    }
}

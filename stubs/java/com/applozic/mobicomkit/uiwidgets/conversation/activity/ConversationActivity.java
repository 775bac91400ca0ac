// Stand-in for Applozic chat's conversation screen: no chat server runs here, so it only names
// the person the chat is with (extras userId / displayName), or the chat list without them.
package com.applozic.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("displayName");
        if (name == null) {
            name = getIntent().getStringExtra("userId");
        }
        TextView title = new TextView(this);
        title.setPadding(32, 32, 32, 32);
        title.setText(name == null ? "Chats" : "Chat with " + name);
        setContentView(title);
    }
}

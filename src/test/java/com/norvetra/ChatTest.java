package com.norvetra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.model.LinkItem;
import com.pridaza.chs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.norvetra.Host.waitUntil;
import static com.norvetra.StartTest.next;
import static com.norvetra.StartTest.showTab;
import static com.norvetra.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat between students and teachers, and the mailbox, from the School tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Logs in, shows the School tab and taps the row with this title. */
    private static MainActivity tapSchoolRow(String user, String password, String title) {
        Host.login(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(main, R.id.bottom_nav_item3, title);
        View row = find(main.findViewById(android.R.id.tabcontent), title);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return main;
    }

    /** The shown text view with this text. */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theChatRowListsTheTeachersByClassWithNewDotsAndOpensAChat() {
        MainActivity main = tapSchoolRow("student1", "123456", "老师沟通");
        ActivityController<ChatLinkActivity> links = next(main, ChatLinkActivity.class);
        links.windowFocusChanged(true);
        ExpandableListView list = links.get().findViewById(R.id.chat_link_lv);
        waitUntil(() -> texts(list).contains("王老师"));
        assertTrue(texts(list), texts(list).startsWith("一年级1班 | 王老师 | 撤回了一条消息 | 12-01 08:06 | 新"));

        list.performItemClick(null, 1, 0);
        ActivityController<ChatActivity> chat = next(links.get(), ChatActivity.class);
        chat.windowFocusChanged(true);
        View messages = chat.get().findViewById(R.id.jx_chat_listview);
        waitUntil(() -> texts(messages).contains("小明，今天的作业记得交。"));
        System.out.println(texts(messages));
    }
}

/*
 * Drives the chat screens end to end under Robolectric against an HTTP server whose address comes
 * from the app.server system property. Helpers log in, open the contact list or a conversation,
 * wait for fetches to finish, and find views, rows and dialog menus by walking the view tree.
 * Tests then check what the adapter shows, what the per-user ChatCache database stores, and what
 * the other account reads back. Tests share server state, so messages are found by server id
 * rather than by fixed position. Tests that break sending swap app.server and restore it in
 * finally.
 */
package com.norvetra;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetra.base.BasePath;
import com.norvetra.activity.more.favorite.BaseImage;
import com.norvetra.activity.picturebook.ChatPictureBookManager;
import com.norvetra.activity.picturebook.PictureBundle;
import com.norvetra.activity.picturebook.StudyPictureActivity;
import com.norvetra.activity.study.VideoPlayActivity;
import com.norvetra.activity.study.model.VideoItem;
import com.norvetra.chat.ChatActivity;
import com.norvetra.chat.ChatImageVoiceActivity;
import com.norvetra.chat.ChatLinkActivity;
import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.chat.ChatLinkGroupDescActivity;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.chat.model.ChatAdapter;
import com.norvetra.chat.model.ChatFileType;
import com.norvetra.chat.model.ChatItem;
import com.norvetra.chat.model.ChatState;
import com.norvetra.priview.ChatBrowseActivity;
import com.norvetra.util.audiopaly.SongPlayer;
import com.norvetra.util.clip.ClipActivity;
import com.norvetra.util.view.CustomProgressDialog;
import com.norvetra.util.view.listview.CustomRefreshLayout;
import com.pridaza.chs.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.norvetra.Host.waitUntil;
import static com.norvetra.StartTest.giveResult;
import static com.norvetra.StartTest.next;
import static com.norvetra.StartTest.showTab;
import static com.norvetra.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat between students and teachers, and the mailbox: the School tab's rows, the contact
 * list, the conversation and its messages, against the stand-in server (student1 and teacher1
 * talk to each other; seed data/chat.json).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** Logs in, shows the School tab and taps the row with this title. */
    private static MainActivity tapSchoolRow(String user, String password, String title) {
        Host.login(user, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(main, R.id.bottom_nav_item3, title);
        // The search covers only the tab content, and tap climbs from the title text to its
        // clickable row. find returns null if no shown view has the title, and tap then fails on
        // it.
        tap(find(main.findViewById(android.R.id.tabcontent), title));
        return main;
    }

    /** Taps the view, or the nearest of its parents that answers a tap. */
    private static void tap(View view) {
        // Climbs parents until one has a click listener; with none up to the root, the loop ends
        // in an exception rather than returning.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The contact list of the School tab's chat row, loaded. */
    private static ActivityController<ChatLinkActivity> contacts(String user, String password, String contact) {
        Host.login(user, password);
        ActivityController<ChatLinkActivity> links = Robolectric.buildActivity(ChatLinkActivity.class).setup();
        // Window focus is set explicitly, as each test does before waiting on a list, because
        // setup alone does not deliver it.
        links.windowFocusChanged(true);
        ExpandableListView list = links.get().findViewById(R.id.chat_link_lv);
        try {
            // The wait is wrapped so that a timeout reports what the list showed and the latest
            // toast text.
            waitUntil(() -> texts(list).contains(contact));
        } catch (AssertionError e) {
            throw new AssertionError(texts(list) + " / " + ShadowToast.getTextOfLatestToast(), e);
        }
        return links;
    }

    /** The conversation the contact list opens for this contact, with its first fetch done. */
    private static ActivityController<ChatActivity> chatWith(ActivityController<ChatLinkActivity> links, String contact) {
        ExpandableListView list = links.get().findViewById(R.id.chat_link_lv);
        // Clicks every matching row rather than stopping at the first; next then takes the
        // activity the click started.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof com.norvetra.chat.model.LinkItem
                    && contact.equals(((com.norvetra.chat.model.LinkItem) item).getUserName())) {
                list.performItemClick(null, i, 0);
            }
        }
        ActivityController<ChatActivity> chat = next(links.get(), ChatActivity.class);
        chat.windowFocusChanged(true);
        CustomRefreshLayout refresh = chat.get().findViewById(R.id.refresh_layout);
        // The first fetch runs under the refresh indicator, so it has ended when isRefreshing
        // turns false.
        waitUntil(() -> !refresh.isRefreshing());
        return chat;
    }

    private static ActivityController<ChatActivity> studentChat() {
        // The student account's conversation with its teacher contact, which most tests start
        // from.
        return chatWith(contacts("student1", "123456", "王老师"), "王老师");
    }

    private static ChatAdapter adapter(ChatActivity chat) {
        return (ChatAdapter) ((ListView) chat.findViewById(R.id.jx_chat_listview)).getAdapter();
    }

    private static List<ChatItem> messages(ChatActivity chat) {
        List<ChatItem> items = new ArrayList<>();
        // Reads the adapter rather than the list rows, so items scrolled out of view are included.
        for (int i = 0; i < adapter(chat).getCount(); i++) {
            items.add(adapter(chat).getItem(i));
        }
        return items;
    }

    /** The row of this message as the list shows it. */
    private static View row(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.jx_chat_listview);
        // Selecting the position scrolls it into the list, and a short idle lets layout bind it
        // before the adapter is asked for the row.
        list.setSelection(position);
        StartTest.idleFor(100);
        return adapter(chat).getViewByPosition(position, list);
    }

    /** The message's bubble: the view that answers a long press. */
    private static View bubble(ChatActivity chat, int position) {
        // The bubble is the first view, depth-first, with a long-click listener; the assertion
        // names the position when there is none.
        View found = longClickable(row(chat, position));
        assertNotNull("no bubble at " + position, found);
        return found;
    }

    /**
     * Depth-first: the view itself, then each child in order; null when nothing in the subtree has
     * a click listener. longClickable below does the same for long clicks.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View longClickable(View view) {
        if (view.hasOnLongClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = longClickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view with this text. */
    private static TextView find(View view, String text) {
        // Only shown views count, so hidden views with the same text are skipped; contentEquals
        // compares the characters of any CharSequence, styled or not.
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

    /** The entries of the latest list dialog. */
    private static List<String> menu() {
        // The list is the first ListView under the latest dialog's decor view, and the entries are
        // its items' toString values in adapter order.
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            entries.add(menu.getItemAtPosition(i).toString());
        }
        return entries;
    }

    /** Picks the entry of the latest list dialog. */
    private static void pickMenu(String entry) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView menu = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < menu.getCount(); i++) {
            // Items are matched by toString; a missing entry fails the test instead of doing
            // nothing.
            if (entry.equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The student's chat database. */
    private static ChatCache cache() {
        // Opens the database for user id 1001, so assertions read what the app cached for that
        // account.
        return new ChatCache(RuntimeEnvironment.getApplication(), "1001");
    }

    @Test
    public void theChatRowListsTheTeachersByClassWithNewDotsRefreshesAndShowsTheCachedListOffline() {
        MainActivity main = tapSchoolRow("student1", "123456", "老师沟通");
        ActivityController<ChatLinkActivity> links = next(main, ChatLinkActivity.class);
        links.windowFocusChanged(true);
        ExpandableListView list = links.get().findViewById(R.id.chat_link_lv);
        waitUntil(() -> texts(list).contains("王老师"));
        // The group header comes first, then the contact under it.
        assertTrue(texts(list), texts(list).startsWith("一年级1班 | 王老师 | "));
        // Child 1 is the contact row under the header at child 0; its new-message dot shows before
        // the conversation is read.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.new_view).getVisibility());

        // read the conversation: the dot goes
        ActivityController<ChatActivity> chat = chatWith(links, "王老师");
        chat.get().onBackPressed();
        // The chat's result is handed back to the list explicitly, and the idle lets the list
        // redraw before the dot is checked.
        giveResult(links.get(), chat.get());
        StartTest.idleFor(100);
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.new_view).getVisibility());

        // pull to refresh asks the server again
        pull(links.get().findViewById(R.id.refresh_layout));
        waitUntil(() -> !((CustomRefreshLayout) links.get().findViewById(R.id.refresh_layout)).isRefreshing());
        assertTrue(texts(list).contains("王老师"));

        // offline, the list saved when the screen was left shows
        links.pause();
        // pause runs while still connected, so the list is saved first; the new activity then
        // loads with no active network.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<ChatLinkActivity> offline = Robolectric.buildActivity(ChatLinkActivity.class).setup();
        offline.windowFocusChanged(true);
        StartTest.idleFor(100);
        assertTrue(texts(offline.get().findViewById(R.id.chat_link_lv)).startsWith("一年级1班 | 王老师 | "));
    }

    @Test
    public void theMailboxRowListsTheWritersForATeacherAndOpensTheMailboxChatForAStudent() {
        MainActivity teacher = tapSchoolRow("teacher1", "888888", "校长信箱");
        ActivityController<ChatLinkActivity> writers = next(teacher, ChatLinkActivity.class);
        // The teacher's mailbox row opens the contact list with this int extra set.
        assertEquals(18, writers.get().getIntent().getIntExtra("mailbox_principal", 0));
        writers.windowFocusChanged(true);
        ExpandableListView list = writers.get().findViewById(R.id.chat_link_lv);
        waitUntil(() -> texts(list).contains("小明"));
        // The top bar offers no group send in this mode.
        assertFalse(texts(writers.get().findViewById(R.id.chat_link_topbar)).contains("群发"));
        ActivityController<ChatActivity> letters = chatWith(writers, "小明");
        assertEquals("校长您好，操场的灯坏了。", messages(letters.get()).get(0).getContent());

        MainActivity student = tapSchoolRow("student1", "123456", "校长信箱");
        ActivityController<ChatActivity> mailbox = next(student, ChatActivity.class);
        // A student goes straight to the conversation, whose friend is user id 0.
        assertEquals("0", ((com.norvetra.chat.model.LinkItem) mailbox.get().getIntent().getParcelableExtra("FriendItem")).getUserId());
        mailbox.windowFocusChanged(true);
        waitUntil(() -> messages(mailbox.get()).size() >= 2);
        assertEquals("收到，谢谢你。", messages(mailbox.get()).get(1).getContent());
        sendText(mailbox.get(), "谢谢校长");
        // The new message is the last one, and sent waits for it to leave PROGRESS.
        assertEquals(ChatState.SUCCESS.value, sent(mailbox.get(), messages(mailbox.get()).size() - 1).getSendType());
    }

    /** Pulls the list down, as the user's swipe does. */
    private static void pull(CustomRefreshLayout refresh) {
        try {
            // Robolectric cannot perform the swipe, so setRefreshing(true) is set as the gesture
            // would set it, then the private mListener is called directly. That listener is the
            // forwarder CustomRefreshLayout installs. A reflection failure becomes an
            // AssertionError.
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            refresh.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the send bar and taps send. */
    private static void sendText(ChatActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.text_content_edit)).setText(text);
        chat.findViewById(R.id.send_text_btn).performClick();
    }

    /** Waits until the message at this position has left PROGRESS. */
    private static ChatItem sent(ChatActivity chat, int position) {
        // The item is re-read from the adapter on every check and again on return, so the caller
        // sees its state after the send has settled, whether success or failure.
        waitUntil(() -> messages(chat).get(position).getSendType() != ChatState.PROGRESS.value);
        return messages(chat).get(position);
    }

    @Test
    public void aConversationFetchesNewerMessagesCachesThemAndPagesOlderOnesFromTheCache() {
        ActivityController<ChatActivity> chat = studentChat();
        // the newest 15 are shown; the last id of the reply (at least the seed's recall marker, 17) is kept
        assertEquals(15, messages(chat.get()).size());
        // The cache keeps the highest server id received from contact 2001.
        assertTrue(cache().getChatMaxId("2001") >= 17);
        // The oldest message lies outside the first page.
        assertFalse(texts(chat.get().findViewById(R.id.jx_chat_listview)).contains("王老师，第1题怎么做？"));

        // older pages come from the cache
        pull(chat.get().findViewById(R.id.refresh_layout));
        assertTrue(messages(chat.get()).size() > 15);
        // Each full page keeps the count a multiple of 15, and a shorter last page breaks the
        // loop: 15, then 30, then 38 stops.
        while (messages(chat.get()).size() % 15 == 0) {
            pull(chat.get().findViewById(R.id.refresh_layout));
        }
        assertEquals("王老师，第1题怎么做？", messages(chat.get()).get(0).getContent());
        // After all pages, the message with server id 1 is first.
        assertEquals(1, messages(chat.get()).get(0).getChatID());

        // the link button of the reply opens its page
        tap(find(chat.get().findViewById(R.id.jx_chat_topbar), "成绩单"));
        assertEquals(WebActivity.class.getName(), shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecallMarkerTurnsTheRecalledMessageIntoANotice() throws IOException {
        Host.login("teacher1", "888888");
        // The teacher's key is read before studentChat logs in as the student, so later posts can
        // go out as the teacher.
        String teacherKey = ((MyApplication) RuntimeEnvironment.getApplication()).getKey();
        ActivityController<ChatActivity> chat = studentChat();
        // a marker in the same reply as its message
        ChatItem recalled = messages(chat.get()).get(positionOf(chat.get(), 16));
        // positionOf pages back through the cache until message 16 is in the adapter.
        assertEquals("王老师 撤回了一条消息", recalled.getContent());
        // The cache stores the recalled type for the message, not its original type.
        assertEquals(ChatFileType.RECALL_MESSAGE.value, cache().getChatItemById(16).getFileType());
        assertTrue(texts(row(chat.get(), positionOf(chat.get(), 16))).contains("王老师 撤回了一条消息"));

        // a marker for a message cached by an earlier fetch
        String reply = teacherPost("AddChat_7_0.ashx", teacherKey, "UserId", "1001", "FileType", "0", "Content", "这句说错了");
        // The new id is cut out of the JSON reply with a regular expression.
        int id = Integer.parseInt(reply.replaceAll(".*\"ChatId\":(\\d+).*", "$1"));
        // The push makes the open conversation fetch again, so the message is cached before the
        // recall arrives in a later fetch.
        pushFromTeacher(chat.get());
        waitUntil(() -> messages(chat.get()).stream().anyMatch(m -> m.getChatID() == id));
        teacherPost("RecallChatMessage.ashx", teacherKey, "ChatID", String.valueOf(id));
        pushFromTeacher(chat.get());
        waitUntil(() -> messages(chat.get()).stream().anyMatch(m -> m.getChatID() == id
                && m.getFileType() == ChatFileType.RECALL_MESSAGE.value && "王老师 撤回了一条消息".equals(m.getContent())));
        assertEquals(ChatFileType.RECALL_MESSAGE.value, cache().getChatItemById(id).getFileType());
    }

    /** What the teacher's app sends, posted as the teacher. */
    private static String teacherPost(String api, String key, String... params) throws IOException {
        // Arguments are name and value pairs added after the Key field; an odd count fails on the
        // missing value.
        FormBody.Builder form = new FormBody.Builder().add("Key", key);
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("app.server") + "/api/" + api).post(form.build()).build()).execute();
        String body = response.body().string();
        // Any reply without ResultCode 1 fails the test, with the body as the message.
        assertTrue(body, body.contains("\"ResultCode\":1"));
        return body;
    }

    /** The push the teacher's message makes, while the chat is the screen in front. */
    private static void pushFromTeacher(ChatActivity chat) {
        // The activity manager shadow's task list is set so the chat is the top activity. The
        // broadcast is limited to the app's package, and its extra names the sender, user id 2001,
        // in JSON.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(chat, ChatActivity.class);
        shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        chat.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(chat.getPackageName())
                .putExtra("title", "王老师").putExtra("message", "新消息").putExtra("contentType", "3")
                .putExtra("extra", "{\"userid\":\"2001\"}"));
    }

    @Test
    public void aSentMessageHasANegativeLocalIdUntilTheServerGivesItsId() {
        ActivityController<ChatActivity> chat = studentChat();
        int position = messages(chat.get()).size();
        sendText(chat.get(), "老师好");
        ChatItem local = messages(chat.get()).get(position);
        // A message the server has not yet acknowledged carries a negative local id, counting down
        // from -1 for each send.
        assertEquals(-1, local.getChatID());
        assertEquals(ChatState.PROGRESS.value, local.getSendType());
        sendText(chat.get(), "作业交了");
        assertEquals(-2, messages(chat.get()).get(position + 1).getChatID());

        assertEquals(ChatState.SUCCESS.value, sent(chat.get(), position).getSendType());
        assertEquals(ChatState.SUCCESS.value, sent(chat.get(), position + 1).getSendType());
        int id = messages(chat.get()).get(position).getChatID();
        // Server ids replace the local ones. Consecutive sends get consecutive ids, and no row
        // stays cached under -1.
        assertTrue(id > 20);
        assertEquals(id + 1, messages(chat.get()).get(position + 1).getChatID());
        assertEquals("作业交了", cache().getChatItemById(id + 1).getContent());
        assertEquals(null, cache().getChatItemById(-1));
    }

    @Test
    public void aFailedSendIsMarkedAndSentAgainOnTap() {
        ActivityController<ChatActivity> chat = studentChat();
        int position = messages(chat.get()).size();
        String server = System.getProperty("app.server");
        // app.server is pointed at an address where this send fails, as the FAIL assertion
        // expects; finally restores it for the steps and tests that follow.
        System.setProperty("app.server", "http://127.0.0.1:9");
        try {
            sendText(chat.get(), "网络断了");
            assertEquals(ChatState.FAIL.value, sent(chat.get(), position).getSendType());
        } finally {
            System.setProperty("app.server", server);
        }
        // The failed message stays cached under its local id -1.
        assertEquals(ChatState.FAIL.value, cache().getChatItemById(-1).getSendType());

        View row = row(chat.get(), position);
        clickFailIcon(row);
        // The fail icon asks for confirmation, and the sure button sends the message again.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        ChatItem resent = sent(chat.get(), position);
        assertEquals(ChatState.SUCCESS.value, resent.getSendType());
        assertEquals("网络断了", cache().getChatItemById(resent.getChatID()).getContent());
    }

    /** Taps the row's fail icon, the only image in it that answers a tap besides the avatar. */
    private static void clickFailIcon(View row) {
        // The fail icon is told apart from the avatar by its 20 dp layout width, converted to
        // pixels through the app's own helper.
        List<View> clickable = new ArrayList<>();
        collectClickableImages(row, clickable);
        for (View v : clickable) {
            if (v.getVisibility() == View.VISIBLE && v.getLayoutParams() != null
                    && v.getLayoutParams().width == com.norvetra.util.Helper.dip2px(v.getContext(), 20)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no fail icon");
    }

    private static void collectClickableImages(View view, List<View> out) {
        if (view instanceof android.widget.ImageView && view.hasOnClickListeners()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectClickableImages(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void theSendBarRefusesAnEmptyText() {
        ActivityController<ChatActivity> chat = studentChat();
        int count = messages(chat.get()).size();
        // No message is added, and getLocalMinChatId still gives -1, so no local id was handed
        // out.
        sendText(chat.get(), "");
        assertEquals(count, messages(chat.get()).size());
        assertEquals(-1, cache().getLocalMinChatId());
    }

    /** A copy of the stand-in's media file on the device's storage, as a picker would give it. */
    private static File media(String name) throws IOException {
        // The file is copied from the repository's server data into external storage, replacing
        // any earlier copy, so the picker's result points at a real path.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/standin/server/data/files/" + name).toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Answers the picker the activity opened with this file. */
    private static void pick(Activity from, File file) {
        // Fails unless the last activity started for a result was a content picker; the result
        // carries the file's URI.
        ShadowActivity.IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(from).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Records a voice of about two seconds: starts, lets the microphone fill the file, stops. */
    private static void record(Runnable start, Runnable stop) throws IOException {
        start.run();
        StartTest.idleFor(100);
        // The newest file in the chat folder is taken as the recording just started, and files[0]
        // fails if none exists. 2048 bytes are written so it is not empty, then the idle runs
        // before stop.
        File[] files = new File(BasePath.CHAT_PATH).listFiles();
        File recording = files[0];
        for (File f : files) {
            if (f.lastModified() >= recording.lastModified()) {
                recording = f;
            }
        }
        Files.write(recording.toPath(), new byte[2048]);
        StartTest.idleFor(2500);
        stop.run();
        StartTest.idleFor(100);
    }

    @Test
    public void everyKindOfMessageIsSentAndTheOtherSideReadsIt() throws IOException {
        // Recording needs the permission granted before the conversation opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> chat = studentChat();
        ChatActivity activity = chat.get();
        int first = messages(activity).size();

        // text with an emoji from the panel
        activity.findViewById(R.id.emoji_model_btn).performClick();
        StartTest.idleFor(100);
        ((TextView) activity.findViewById(R.id.text_content_edit)).setText("老师好");
        // The first emoji in the shown grid is tapped through its clickable child, which appends
        // its code to the typed text.
        GridView emoji = findGrid(activity.findViewById(R.id.chat_comment_layout));
        clickable(emoji.getChildAt(0)).performClick();
        activity.findViewById(R.id.send_text_btn).performClick();

        // voice
        activity.findViewById(R.id.record_model_btn).performClick();
        // The record view opens a dialog whose function button stops the recording; that dialog's
        // send button then sends the voice.
        record(() -> activity.findViewById(R.id.record_view).performClick(),
                () -> ShadowDialog.getLatestDialog().findViewById(R.id.record_fun_btn).performClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.send_record_btn).performClick();

        // a photo and a video from the function panel
        activity.findViewById(R.id.record_model_btn).performClick();
        activity.findViewById(R.id.plus_btn).performClick();
        StartTest.idleFor(100);
        tap(find(activity.findViewById(R.id.chat_comment_layout), activity.getString(R.string.image)));
        pick(activity, media("image.png"));
        File video = media("video.mp4");
        // the first frame, as the shadow retriever keys a getFrameAtTime() without arguments
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.plus_btn).performClick();
        StartTest.idleFor(100);
        tap(find(activity.findViewById(R.id.chat_comment_layout), activity.getString(R.string.video)));
        pick(activity, video);

        // image and voice: pick, square crop, record, send
        activity.findViewById(R.id.plus_btn).performClick();
        StartTest.idleFor(100);
        tap(find(activity.findViewById(R.id.chat_comment_layout), activity.getString(R.string.image_voice)));
        ChatImageVoiceActivity imageVoice = next(activity, ChatImageVoiceActivity.class).get();
        pick(imageVoice, media("image.png"));
        ClipActivity clip = next(imageVoice, ClipActivity.class).get();
        // The image-voice path asks for a square crop, and the sure button returns the crop to the
        // image-voice screen.
        assertEquals(ClipActivity.CropMode.SQUARE, clip.getIntent().getSerializableExtra("crop_mode"));
        tap(find(clip.findViewById(R.id.clip_topbar), clip.getString(R.string.sure_str)));
        giveResult(imageVoice, clip);
        record(() -> imageVoice.findViewById(R.id.record_btn_view).performClick(),
                () -> imageVoice.findViewById(R.id.record_play_btn_view).performClick());
        imageVoice.findViewById(R.id.send_record_btn).performClick();
        // Each child screen's result is handed back to its caller explicitly, innermost first.
        giveResult(activity, imageVoice);

        ChatFileType[] kinds = {ChatFileType.CHAT_TEXT, ChatFileType.CHAT_SOUND, ChatFileType.CHAT_PHOTO,
                ChatFileType.CHAT_VIDEO, ChatFileType.CHAT_SOUND_IMAGE};
        // Five messages in the order sent; each is waited out of PROGRESS before its type is
        // checked.
        assertEquals(first + kinds.length, messages(activity).size());
        for (int i = 0; i < kinds.length; i++) {
            ChatItem item = sent(activity, first + i);
            assertEquals(kinds[i].value, item.getFileType());
            assertEquals(ChatState.SUCCESS.value, item.getSendType());
        }
        // the video's upload showed its progress
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CustomProgressDialog));
        String text = messages(activity).get(first).getContent();
        assertTrue(text, text.contains("老师好") && text.contains("[微笑]"));

        // teacher1 reads them, with the uploaded media
        ActivityController<ChatActivity> teacher = chatWith(contacts("teacher1", "888888", "小明"), "小明");
        List<ChatItem> received = messages(teacher.get());
        // On the teacher side, the last two are the video and the image-voice. The video's path
        // and thumbnail point into the server's upload folder.
        ChatItem video2 = received.get(received.size() - 2);
        assertEquals(ChatFileType.CHAT_VIDEO.value, video2.getFileType());
        assertTrue(video2.getPath(), video2.getPath().startsWith("http://127.0.0.1:") && video2.getPath().contains("/uploads/"));
        assertTrue(video2.getSmallImage().contains("/uploads/"));
        assertEquals(ChatFileType.CHAT_SOUND_IMAGE.value, received.get(received.size() - 1).getFileType());
    }

    /**
     * The position of the message with this server id, pulling older pages from the cache while
     * it is not shown (other tests' messages share the stand-in server).
     */
    private static int positionOf(ChatActivity chat, int chatId) {
        // At most five pulls; each loads an older page from the cache before searching again.
        for (int pulls = 0; pulls < 5; pulls++) {
            List<ChatItem> items = messages(chat);
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getChatID() == chatId) {
                    return i;
                }
            }
            pull(chat.findViewById(R.id.refresh_layout));
        }
        throw new AssertionError("no message " + chatId);
    }

    @Test
    public void voicesPlayOneAfterTheOtherAndPhotosImageVoicesAndVideosOpen() {
        // Every media source reports a 300 ms duration with no preparation delay, so the voices
        // finish quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> chat = studentChat();
        ChatActivity activity = chat.get();

        // the first unread voice plays after its download, is marked read, and the next unread one follows
        int voice = positionOf(activity, 10);
        assertTrue(messages(activity).get(voice).isUnRead());
        bubble(activity, voice).performClick();
        // The next voice's read flag clears and its file appears, showing playback moved on to it.
        waitUntil(() -> !messages(activity).get(voice + 1).isUnRead());
        waitUntil(() -> new File(com.norvetra.util.Helper.formatAudioUrl(messages(activity).get(voice + 1).getPath())).exists());
        assertFalse(cache().getChatItemById(10).isUnRead());
        assertFalse(cache().getChatItemById(11).isUnRead());
        // A false player state is taken as playback having ended.
        waitUntil(() -> !SongPlayer.getInstance().getPlayerState());
        // a second tap on the playing voice stops it
        bubble(activity, voice).performClick();
        // One tap starts the voice again, and the next tap stops it.
        assertTrue(SongPlayer.getInstance().getPlayerState());
        bubble(activity, voice).performClick();
        assertFalse(SongPlayer.getInstance().getPlayerState());

        // a photo opens in the browser, where a long press saves it
        bubble(activity, positionOf(activity, 12)).performClick();
        ChatBrowseActivity browse = next(activity, ChatBrowseActivity.class).get();
        assertEquals(messages(activity).get(positionOf(activity, 12)).getPath(),
                ((BaseImage) browse.getIntent().getParcelableArrayListExtra("PhotoList").get(0)).getBigImage());
        // the photo view answers a long press once its image has loaded
        waitUntil(() -> ((android.widget.ImageView) browse.findViewById(R.id.big_image)).getDrawable() != null);
        // A long press is simulated by a down event with no up and a one-second idle.
        long now = android.os.SystemClock.uptimeMillis();
        browse.findViewById(R.id.big_image).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        StartTest.idleFor(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        // The save reports the file path in a toast, and the test checks that file is not empty.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(".jpg"));
        assertTrue(new File(ShadowToast.getTextOfLatestToast()).length() > 0);

        // an image with voice opens in preview mode and plays its voice
        bubble(activity, positionOf(activity, 14)).performClick();
        ChatImageVoiceActivity preview = next(activity, ChatImageVoiceActivity.class).get();
        // Preview mode arrives as fun_type 32 and hides the record button.
        assertEquals(32, preview.getIntent().getIntExtra("fun_type", 0));
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.record_btn_view).getVisibility());
        preview.findViewById(R.id.record_play_btn_view).performClick();
        StartTest.idleFor(100);
        assertTrue(SongPlayer.getInstance().getPlayerState());
        preview.finish();

        // a video plays in the video screen and is saved from its menu
        int video = positionOf(activity, 13);
        String url = messages(activity).get(video).getPath();
        bubble(activity, video).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(url, ((VideoItem) play.getParcelableArrayListExtra("VideoList").get(0)).getVideoUrl());
        // A long press opens the menu; saving writes to the path Helper derives from the video's
        // URL.
        bubble(activity, video).performLongClick();
        pickMenu(activity.getString(R.string.save_video_local));
        waitUntil(() -> new File(com.norvetra.util.Helper.getMediaPathOfVideo(url)).length() > 0);
    }

    @Test
    public void deletingAPlayedVoiceRemovesItsDownloadedFile() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ChatActivity activity = studentChat().get();
        int voice = positionOf(activity, 10);
        File file = new File(com.norvetra.util.Helper.formatAudioUrl(messages(activity).get(voice).getPath()));
        // Playing downloads the voice to the path formatAudioUrl derives; waiting for the next
        // voice's file shows playback moved on.
        bubble(activity, voice).performClick();
        waitUntil(() -> new File(com.norvetra.util.Helper.formatAudioUrl(messages(activity).get(voice + 1).getPath())).exists());
        waitUntil(() -> !SongPlayer.getInstance().getPlayerState());
        assertTrue(file.exists());

        bubble(activity, voice).performLongClick();
        pickMenu("删除");
        // Deleting the message also removes its downloaded file.
        assertFalse(file.exists());
    }

    /** Picks everyone in the recipient picker and confirms. */
    private static ChatLinkGroupActivity pickEveryone(Activity from) {
        ActivityController<ChatLinkGroupActivity> picker = next(from, ChatLinkGroupActivity.class);
        picker.windowFocusChanged(true);
        CustomRefreshLayout refresh = picker.get().findViewById(R.id.refresh_layout);
        // The recipients load under the refresh indicator; select-all and confirm follow only
        // after it ends, so every contact is included.
        waitUntil(() -> !refresh.isRefreshing());
        picker.get().findViewById(R.id.select_all_layout).performClick();
        picker.get().findViewById(R.id.group_chat_btn).performClick();
        return picker.get();
    }

    @Test
    public void longPressMenusCopyForwardAndDeleteAndLeavingMarksUnsentMessagesFailed() throws InterruptedException {
        ActivityController<ChatActivity> chat = studentChat();
        ChatActivity activity = chat.get();
        int text = positionOf(activity, 9);

        bubble(activity, text).performLongClick();
        // A received text offers exactly these four entries, in this order.
        assertEquals("[复制, 转发, 删除, 全部删除]", menu().toString());
        pickMenu("复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("小明，今天的作业记得交。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // forward a received message to the teacher: the server copies it
        bubble(activity, text).performLongClick();
        pickMenu("转发");
        ChatLinkGroupActivity picker = pickEveryone(activity);
        assertTrue(picker.getIntent().getBooleanExtra("FORWARD", false));
        // Confirms the forward, then the picker's result goes back to the chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        giveResult(activity, picker);
        waitUntil(() -> "已转发".equals(ShadowToast.getTextOfLatestToast()));
        ChatItem last = cache().queryLastChatItem("1001", "2001");
        assertEquals("小明，今天的作业记得交。", last.getContent());
        // The last cached message has a new server id, so the forward went through the server.
        assertTrue(last.getChatID() > 20);

        // a message that never reached the server is uploaded again when forwarded
        String server = System.getProperty("app.server");
        System.setProperty("app.server", "http://127.0.0.1:9");
        try {
            sendText(activity, "没发出去");
            // sent only waits for the message to settle; here it ends in failure, and the result
            // is not checked.
            sent(activity, messages(activity).size() - 1);
        } finally {
            System.setProperty("app.server", server);
        }
        bubble(activity, messages(activity).size() - 1).performLongClick();
        pickMenu("转发");
        picker = pickEveryone(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        giveResult(activity, picker);
        // Forwarding the failed message uploads it, and the last cached item gets its text with a
        // positive id.
        waitUntil(() -> "没发出去".equals(cache().queryLastChatItem("1001", "2001").getContent())
                && cache().queryLastChatItem("1001", "2001").getChatID() > 0);

        // delete one, then all
        int count = messages(activity).size();
        bubble(activity, positionOf(activity, 9)).performLongClick();
        pickMenu("删除");
        assertEquals(count - 1, messages(activity).size());
        assertEquals(null, cache().getChatItemById(9));
        bubble(activity, 0).performLongClick();
        pickMenu("全部删除");
        // once the cache is deleted in the background, the list is still the one the screen shows
        CountDownLatch background = new CountDownLatch(1);
        // An empty task on AsyncTask's serial executor finishes only after the deletion queued
        // there before it.
        AsyncTask.SERIAL_EXECUTOR.execute(background::countDown);
        assertTrue(background.await(10, TimeUnit.SECONDS));
        // The adapter keeps its messages until the main looper runs the posted update.
        assertEquals(count - 1, messages(activity).size());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages(activity).isEmpty());
        assertEquals(null, cache().queryLastChatItem("1001", "2001"));

        // leaving while a message is still being sent asks, then marks it failed
        sendText(activity, "马上离开");
        // After the clear, the new message is at position 0, which the FAIL check reads.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals(ChatState.FAIL.value, cache().getChatItemById(messages(activity).get(0).getChatID()).getSendType());
        assertTrue(activity.isFinishing());
    }

    /** The School tab row with this title. */
    private static View schoolRow(MainActivity main, String title) {
        View row = find(main.findViewById(android.R.id.tabcontent), title);
        // The same climb as tap, but it returns the row so its unread dot can be checked.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void aChatPushFromTheFriendFetchesAgainAndTheSchoolDotFollowsTheChatDatabase() throws IOException {
        Host.login("teacher1", "888888");
        String teacherKey = ((MyApplication) RuntimeEnvironment.getApplication()).getKey();
        MainActivity main = tapSchoolRow("student1", "123456", "老师沟通");
        // The School row's unread dot shows before the conversation is opened.
        assertEquals(View.VISIBLE, schoolRow(main, "老师沟通").findViewById(R.id.tb_line_unread).getVisibility());
        ActivityController<ChatLinkActivity> links = next(main, ChatLinkActivity.class);
        links.windowFocusChanged(true);
        ExpandableListView list = links.get().findViewById(R.id.chat_link_lv);
        waitUntil(() -> texts(list).contains("王老师"));
        ChatActivity chat = chatWith(links, "王老师").get();

        // the teacher writes, and the push about it reaches the open conversation
        teacherPost("AddChat_7_0.ashx", teacherKey, "UserId", "1001", "FileType", "0", "Content", "明天带尺子");
        pushFromTeacher(chat);
        waitUntil(() -> "明天带尺子".equals(messages(chat).get(messages(chat).size() - 1).getContent()));

        // the School tab's dot is gone once the chat database holds the newest id
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        showTab(again, R.id.bottom_nav_item3, "老师沟通");
        // A newly built main screen reads the chat database again when its tab shows.
        waitUntil(() -> schoolRow(again, "老师沟通").findViewById(R.id.tb_line_unread).getVisibility() == View.GONE);
    }

    @Test
    public void aGroupSendGoesToEveryPickedStudentWithOneCopyEach() {
        ActivityController<ChatLinkActivity> links = contacts("teacher1", "888888", "小红");
        tap(find(links.get().findViewById(R.id.chat_link_topbar), "群发"));
        ActivityController<ChatLinkGroupActivity> picker = next(links.get(), ChatLinkGroupActivity.class);
        picker.get().findViewById(R.id.select_all_layout).performClick();
        // Select-all picks the teacher's two students, and the button shows the count.
        assertEquals("下一步(2)", ((TextView) picker.get().findViewById(R.id.group_chat_btn)).getText().toString());
        picker.get().findViewById(R.id.group_chat_btn).performClick();
        ActivityController<ChatActivity> chat = next(picker.get(), ChatActivity.class);
        chat.windowFocusChanged(true);
        assertTrue(chat.get().getIntent().getBooleanExtra("Group", false));
        // The group conversation's friend id joins the picked ids with a dash.
        assertEquals("1001-1002", ((com.norvetra.chat.model.LinkItem) chat.get().getIntent().getParcelableExtra("FriendItem")).getUserId());

        // the receiver bar lists them
        chat.get().findViewById(R.id.group_link_txt).performClick();
        ChatLinkGroupDescActivity desc = next(chat.get(), ChatLinkGroupDescActivity.class).get();
        assertTrue(((TextView) desc.findViewById(R.id.name_list_tv)).getText().toString().contains("小明,小红"));

        sendText(chat.get(), "明天春游");
        ChatItem local = sent(chat.get(), 0);
        assertEquals(ChatState.SUCCESS.value, local.getSendType());
        // The sender's copy keeps its negative local id even after success, while the server gives
        // each recipient a consecutive id of its own.
        assertTrue(local.getChatID() < 0);
        ChatCache teacher = new ChatCache(chat.get(), "2001");
        ChatItem toMing = teacher.queryLastChatItem("2001", "1001");
        ChatItem toHong = teacher.queryLastChatItem("2001", "1002");
        assertEquals("明天春游", toMing.getContent());
        assertEquals("明天春游", toHong.getContent());
        assertTrue(toMing.getChatID() > 0 && toHong.getChatID() == toMing.getChatID() + 1);

        // back: the picker closes on the chat's group success, and the group's own rows are dropped
        chat.get().onBackPressed();
        giveResult(picker.get(), chat.get());
        assertTrue(picker.get().isFinishing());
        chat.pause().stop().destroy();
        // After the chat is destroyed, no row is left under the joined id.
        assertEquals(null, teacher.queryLastChatItem("2001", "1001-1002"));
        teacher.close();
    }

    @Test
    public void aPictureBookIsSharedIntoAChatAndAReceivedOneDownloadsAndOpens() {
        // the picture book screen's share: book 104 as its bundle gives it
        Host.login("student1", "123456");
        PictureBundle book = new PictureBundle();
        book.setId("104");
        book.setResID("104");
        book.setName("饥饿的小猫");
        book.setCoverURL(System.getProperty("app.server") + "/files/image.png?book=104");
        Activity bookScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // The share opens the recipient picker from any activity; confirming opens the chat and
        // finishes the picker.
        ChatLinkGroupActivity.startSharePicture(bookScreen, book);
        ChatLinkGroupActivity picker = pickEveryone(bookScreen);
        ActivityController<ChatActivity> chat = next(picker, ChatActivity.class);
        assertTrue(picker.isFinishing());
        chat.windowFocusChanged(true);
        ChatItem shared = sent(chat.get(), messages(chat.get()).size() - 1);
        assertEquals(ChatFileType.PICTURE_BOOK.value, shared.getFileType());
        assertEquals(ChatState.SUCCESS.value, shared.getSendType());
        assertEquals(104, shared.getBookId());
        assertEquals("饥饿的小猫", shared.getContent());

        // the received one (from the teacher) is in no book manager: the download dialog, then the book opens
        ActivityController<ChatActivity> received = studentChat();
        // Message 15 is a received picture book; its dialog's sure button downloads it, then the
        // study screen opens.
        bubble(received.get(), positionOf(received.get(), 15)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure_btn).performClick();
        waitUntil(() -> shadowOf(received.get()).peekNextStartedActivity() != null);
        Intent open = shadowOf(received.get()).getNextStartedActivity();
        assertEquals(StudyPictureActivity.class.getName(), open.getComponent().getClassName());
        // The download registers the book with the picture book manager under its id.
        assertEquals("饥饿的小猫", ChatPictureBookManager.getInstance().getPictureBook("104").getName());
    }

    private static GridView findGrid(View view) {
        // Returns the first shown GridView, so hidden grids under the layout are skipped.
        if (view instanceof GridView && view.isShown()) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

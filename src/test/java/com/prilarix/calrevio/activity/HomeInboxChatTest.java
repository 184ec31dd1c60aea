/*
 * Logs in as Bob through the real login screen and drives the home screen's drawer, inbox list,
 * search, chats, share popup and player against the back end. The TwoUsers data gives Bob an inbox
 * of 13 rows, "Bob's clip" and "clip 11" down to "clip 0", loaded ten to a page. Screens follow
 * one another as in the app: next takes the intent an activity started and builds that activity.
 * Views are found by walking the view tree breadth-first (all) and matching text or type. waitFor
 * drives both the looper and real network threads, and server state is checked through TwoUsers'
 * calls as Ann or Bob.
 */
package com.prilarix.calrevio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.utility.ACache;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, inbox, chat and player as the receiver (Bob) reaches them after logging in, against the
 * back end that .ci/run starts, with two users made through its routes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeInboxChatTest {

    /**
     * Made with 12 in the setup; bob[2] is typed as the login email.
     */
    private TwoUsers data;
    private Activity home;

    @Before
    public void logInAsBob() throws Exception {
        // Set before any chat or player is built, so their media have known durations.
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
        data = new TwoUsers(12);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(data.bob[2]);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        // Any intents login starts before the home screen are consumed and dropped by next.
        home = next(login, SlidingHomeActivity.class);
        // The first inbox page holds ten of the 13 rows.
        waitFor(() -> rows().size() == 10);
    }

    @Test
    public void drawerOpensTheFeedAndBackAsksToExit() throws Exception {
        ListView drawer = home.findViewById(R.id.drawer);
        // Drawer position 2 with no view; the header must then read "Public Feed".
        drawer.performItemClick(null, 2, 0);
        // An always-true condition runs one 100 ms looper step and returns.
        waitFor(() -> true);
        assertEquals("Public Feed", ((TextView) home.findViewById(R.id.ui_header_txt_title)).getText().toString());
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains("Do you want to exit?"));
        // The exit dialog's OK must finish the home screen.
        click(exit.getWindow().getDecorView(), "OK");
        assertTrue(home.isFinishing());
    }

    @Test
    public void inboxPagesNewestFirstRefreshesAndSearches() throws Exception {
        assertEquals("Bob's clip", rows().get(0).getCaption());
        assertEquals("clip 11", rows().get(1).getCaption());
        ListView list = messageList();
        // Reads AbsListView's private scroll listener by reflection and calls it with the first
        // visible row 5, 5 visible and 10 in all, so the last row appears shown.
        java.lang.reflect.Field scroll = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        ((android.widget.AbsListView.OnScrollListener) scroll.get(list)).onScroll(list, 5, 5, 10);   // scrolled to the end
        // Page two brings the total to 13, with the oldest, "clip 0", last.
        waitFor(() -> rows().size() == 13);
        assertEquals("clip 0", rows().get(12).getCaption());
        data.send(data.ann, data.bob, "a new clip", 3000);
        SwipeRefreshLayout swipe = ((com.prilarix.calrevio.superlistview.SuperListview) home.findViewById(R.id.lv_messages))
                .getSwipeToRefresh();
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(swipe)).onRefresh();   // pulled down
        waitFor(() -> "a new clip".equals(rows().get(0).getCaption()));
        ((SearchView) find(home.getWindow().getDecorView(), SearchView.class)).setQuery("CLIP 1", false);
        List<String> found = new ArrayList<>();
        for (Messages m : rows()) {
            found.add(m.getCaption());
        }
        assertEquals(List.of("clip 11", "clip 10"), found);   // page 1 again after the refresh
    }

    @Test
    public void longPressOkDeletesTheMessageOnTheServer() throws Exception {
        String id = rows().get(1).getId();
        // Visible child 1 is row 1 only while the list is scrolled to the top.
        messageList().getChildAt(1).performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // Waits until the list is back to ten rows and row 1 holds another message.
        waitFor(() -> rows().size() == 10 && !id.equals(rows().get(1).getId()));
        // Only page one of Bob's server inbox is scanned for the deleted id.
        JSONArray inbox = data.inbox(data.bob, 1);
        for (int i = 0; i < inbox.length(); i++) {
            assertFalse(id.equals(inbox.getJSONObject(i).getString("id")));
        }
    }

    @Test
    public void aRowOfASearchOpensAndDeletesItsOwnMessage() throws Exception {
        ((SearchView) find(home.getWindow().getDecorView(), SearchView.class)).setQuery("clip 10", false);
        String id = rows().get(0).getId();
        messageList().performItemClick(null, 0, 0);
        // The chat intent is only read, not built; the message goes in its "bundle_reply" bundle
        // under "message".
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(id, ((Messages) chat.getBundleExtra("bundle_reply").getSerializable("message")).getId());
        waitFor(() -> messageList().getChildCount() == 1);
        messageList().getChildAt(0).performLongClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // Polls page one of the server inbox until its JSON text no longer contains the id.
        waitFor(() -> {
            try {
                return !data.inbox(data.bob, 1).toString().contains("\"id\":\"" + id + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void withoutTheCachedUserTheInboxReloadsAndAChatShowsAnOwnComment() throws Exception {
        // With the "user" cache entry gone, an UPDATE_INBOX broadcast makes the inbox reload the
        // way a push would.
        ACache.get(home).remove("user");
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_INBOX, ChangeEvents.UPDATE_INBOX, null);
        waitFor(() -> rows().size() == 10 && messageList().getChildCount() > 1);   // reloaded, as a push makes it
        Activity chat = open("clip 11");
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("clip 11"));
        ((EditText) chat.findViewById(R.id.et_comment)).setText("me again");
        chat.findViewById(R.id.iv_img_send).performClick();
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("me again"));
    }

    @Test
    public void aChatLeftForAnotherPlaysItsOwnResponseAndAClosedOneHearsNoMore() throws Exception {
        // Opens two chats in turn; each waits until its root view is shown.
        Activity first = open("clip 11");
        waitFor(() -> first.findViewById(R.id.root) != null && first.findViewById(R.id.root).isShown());
        Activity second = open("Bob's clip");
        waitFor(() -> second.findViewById(R.id.root) != null && second.findViewById(R.id.root).isShown());
        // The first chat must still start playback of its own message ("clip 11") after the second
        // chat opened.
        first.findViewById(R.id.root).performClick();
        assertEquals("clip 11", shadowOf(first).getNextStartedActivity().getStringExtra("activity_name"));
        // Destroys the second chat directly, then broadcasts UPDATE_VIEW; its reply view must stay
        // hidden.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(second);
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_VIEW, ChangeEvents.UPDATE_VIEW, null);
        assertEquals(View.GONE, second.findViewById(R.id.rl_view_reply).getVisibility());
    }

    @Test
    public void aCommentIsPostedAndItsSoundPlayed() throws Exception {
        Activity chat = open("clip 11");
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("clip 11"));
        assertTrue(chat.findViewById(R.id.rl_thumb2).isShown());
        ((EditText) chat.findViewById(R.id.et_comment)).setText("Hello 👋");
        chat.findViewById(R.id.iv_img_send).performClick();
        // Row 1 is "clip 11", whose comments are read from the server at the end.
        String id = rows().get(1).getId();
        // AppStart's media player descriptions take the form "path (N ms): STATE"; this waits
        // until one finishes playing.
        waitFor(() -> AppStart.mediaPlayers().toString().contains("PLAYBACK_COMPLETED"));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Hello 👋"));
        try (InputStream sound = chat.getAssets().open("new_message.mp3")) {
            // The first player's duration must equal that of the new_message.mp3 asset, as
            // AppStart measures it, so the sound played is that asset.
            assertTrue(AppStart.mediaPlayers().get(0).contains("(" + AppStart.durationMs(sound.readAllBytes()) + " ms)"));
        }
        JSONArray comments = data.get("messages/info/" + id, data.ann).getJSONObject("data").getJSONArray("comments");
        // The server stores the emoji as the escaped text of its two UTF-16 surrogates.
        assertEquals("Hello \\uD83D\\uDC4B", comments.getJSONObject(comments.length() - 1).getString("comment"));
    }

    @Test
    public void theMessagePlaysWithItsResponseDownloadedOnceThenFromTheCache() throws Exception {
        Activity chat = open("clip 11");
        waitFor(() -> chat.findViewById(R.id.rl_thumbs).isShown());
        chat.findViewById(R.id.rl_thumbs).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        // Built from the intent the thumbnail tap started; two players are expected, 4100 ms and
        // 4500 ms.
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        waitFor(() -> AppStart.mediaPlayers().size() == 2);
        assertTrue(AppStart.mediaPlayers().get(0), AppStart.mediaPlayers().get(0).endsWith("(4100 ms): STARTED"));
        assertTrue(AppStart.mediaPlayers().get(1), AppStart.mediaPlayers().get(1).endsWith("(4500 ms): STARTED"));
        // Cuts everything from the first " (" to leave the first player's file path, which must
        // exist on disk.
        String cached = AppStart.mediaPlayers().get(0).replaceFirst(" \\(.*", "");
        assertTrue(new File(cached).isFile());
        // A second player screen from the same intent adds two players at once, with no wait, and
        // the first plays the same cached file.
        Robolectric.buildActivity(PlayerActivity.class, play).setup();
        assertEquals(4, AppStart.mediaPlayers().size());
        assertTrue(AppStart.mediaPlayers().get(2).startsWith(cached + " "));
    }

    @Test
    public void theSenderSharesWithAppsAndPublicly() throws Exception {
        Activity chat = open("Bob's clip");
        waitFor(() -> chat.findViewById(R.id.iv_overflow).isShown());
        chat.findViewById(R.id.iv_overflow).performClick();
        clickPopup(chat.getString(R.string.share_with));
        // The share action must start a chooser that wraps a send intent whose text is the
        // caption, a newline, then a link on the local server.
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bob's clip\nhttp://127.0.0.1:"));
        chat.findViewById(R.id.iv_overflow).performClick();
        clickPopup(chat.getString(R.string.share_public));
        // Row 0 is "Bob's clip"; after the public share it must appear in Ann's feed page and
        // carry a non-empty feed_id.
        String id = rows().get(0).getId();
        waitFor(() -> {
            try {
                return data.get("messages/feed/1", data.ann).getJSONArray("data").toString().contains("Bob's clip");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(data.get("messages/info/" + id, data.bob).getJSONObject("data").getString("feed_id").length() > 0);
    }

    // ---- the app's screens as a person reaches them ----

    private Activity open(String caption) throws Exception {
        // Clicks visible child i, which assumes the matching row is on screen.
        for (int i = 0; i < rows().size(); i++) {
            if (caption.equals(rows().get(i).getCaption())) {
                messageList().performItemClick(messageList().getChildAt(i), i, 0);
                return next(home, ChatActivity.class);
            }
        }
        throw new AssertionError("no row " + caption);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // A one-item array, because the lambda can't assign a local; each round pops one started
        // intent, and intents of other types are dropped.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    private ListView messageList() {
        // lv_messages is a SuperListview; the ListView that holds the rows is found inside it.
        return (ListView) find(home.findViewById(R.id.lv_messages), ListView.class);
    }

    private List<Messages> rows() {
        List<Messages> rows = new ArrayList<>();
        AdapterView<?> list = messageList();
        // No adapter yet gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((Messages) list.getAdapter().getItem(i));
        }
        return rows;
    }

    private void clickPopup(String title) {
        // Idles first so the popup is shown, then clicks in the first shown window root whose
        // class name starts with PopupWindow's.
        shadowOf(Looper.getMainLooper()).idle();
        for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown() && root.getClass().getName().startsWith(android.widget.PopupWindow.class.getName())) {
                click(root, title);
                return;
            }
        }
        throw new AssertionError("no popup");
    }

    private static void click(View root, String text) {
        for (View v : all(root)) {
            // Matches the first shown TextView whose text is exactly the given text, in
            // breadth-first order.
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
                // Walks up the parents; inside an AdapterView, such as a dialog's or popup's list,
                // it clicks the row as an item so the list's listener fires.
                for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) row.getParent();
                        list.performItemClick(row, list.getPositionForView(row), 0);
                        return;
                    }
                }
                // Outside any AdapterView the text view itself is clicked.
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shown reads " + text + " in " + texts(root));
    }

    private static View find(View root, Class<?> type) {
        for (View v : all(root)) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> all(View root) {
        // Breadth-first walk: the list grows while it is read by index, so children are visited
        // after their parents.
        List<View> views = new ArrayList<>(List.of(root));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        return views;
    }

    /** Lets the network threads and the app's looper run until the condition holds (at most 10 s). */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Checks after each 100 ms looper step and before sleeping, so up to 100 rounds give about
        // 10 s of looper time and 10 s of real time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}

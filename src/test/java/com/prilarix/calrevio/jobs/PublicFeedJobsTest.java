/*
 * Exercises the public feed reached from the home drawer. Screens.feed builds the home and waits
 * for rows, while Backend creates posts, replies and shares on the test server before each check.
 * Assertions look both at what the list rows show and at what the server returns afterwards,
 * through Backend.call or the post helper, which finds a post among Bob's posts as Ann sees them.
 * Setup registers Ann and Bob, logs Ann in and calls AppStart.knowMediaDurations on the
 * application before any screen is built. The downloader test listens on the shared
 * EventsListeners and reads video URLs from its events.
 */
package com.prilarix.calrevio.jobs;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calrevio.giggle.R;
import com.prilarix.calrevio.AppStart;
import com.prilarix.calrevio.Backend;
import com.prilarix.calrevio.activity.ProfileActivity;
import com.prilarix.calrevio.activity.SlidingHomeActivity;
import com.prilarix.calrevio.fragment.PublicFeedFragment;
import com.prilarix.calrevio.model.Messages;
import com.prilarix.calrevio.observers.ChangeEvents;
import com.prilarix.calrevio.observers.EventsListeners;
import com.prilarix.calrevio.observers.ListinerCategory;
import com.prilarix.calrevio.player.UniversalVideoView;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.BuildConfiguration;
import com.prilarix.calrevio.utils.AqueryVideoDownloader;
import com.prilarix.calrevio.utils.VideoPlayController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The public feed from the drawer, paged and refreshed, its rows recycled; a row's video
 * and its first response played inline and muted; a row's like, report and delete; another user's
 * profile from a row's avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicFeedJobsTest {

    /**
     * Ann is logged in and views the feed; Bob writes most of the posts she sees.
     */
    private Backend.Account me, bob;

    @Before
    public void people() throws Exception {
        me = Backend.register("Ann");
        bob = Backend.register("Bob");
        Backend.logIn(me);
        AppStart.knowMediaDurations(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFeedPagesAndRefreshes() throws Exception {
        // Eleven posts are one more than a page: the first load must hold 10, newest first, so
        // index 0 is page 11.
        for (int i = 1; i <= 11; i++) {
            Backend.post(bob, me, "page " + i + " " + bob.username);
        }
        SlidingHomeActivity home = Screens.feed();
        final ListView list = Screens.list(home.findViewById(R.id.lv_feeds));
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("page 11 " + bob.username, ((Messages) list.getAdapter().getItem(0)).getCaption());
        // Selecting the last loaded row (index 9) scrolls to the end of the page; the wait then
        // requires more than 10 items, and index 10 must be the oldest post, page 1.
        list.setSelection(9);
        Backend.waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals("page 1 " + bob.username, ((Messages) list.getAdapter().getItem(10)).getCaption());

        Backend.post(bob, me, "new " + bob.username);
        ((PublicFeedFragment) home.getFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
        Backend.waitFor(() -> ("new " + bob.username).equals(((Messages) list.getAdapter().getItem(0)).getCaption()));
    }

    @Test
    public void aVideoPostPlaysInlineWithItsResponseAndIsMuted() throws Exception {
        // Bob's message with the video p.mp4 gets a reply from Ann with r.mp4 and is then shared,
        // and the feed row must then play both videos.
        Backend.call(bob, "messages/add", "comment", "clip " + bob.username, "recipient_ids[0]", me.id, "@media", "p.mp4");
        String id = ((JSONArray) Backend.call(bob, "messages/inbox/1")).getJSONObject(0).getString("id");
        Backend.call(me, "messages/reply", "message_id", id, "@media", "r.mp4");
        Backend.call(bob, "messages/share", "message_id", id);
        View row = Screens.row(Screens.list(Screens.feed().findViewById(R.id.lv_feeds)), "clip " + bob.username);
        row.findViewById(R.id.rl_players).performClick();
        // Polls up to 100 times, sleeping 100 ms and advancing the main looper 100 ms each round
        // (about 10 s in all), until exactly two media players exist and both report STARTED; a
        // string such as "[a (3000 ms): STARTED, b (3000 ms): STARTED]" splits on STARTED into 3
        // pieces.
        for (int i = 0; i < 100 && !(AppStart.mediaPlayers().size() == 2
                && AppStart.mediaPlayers().toString().split("STARTED").length == 3); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The players' text is also the failure message, so a failed run shows each player's state
        // and duration.
        assertTrue(AppStart.mediaPlayers().toString(), AppStart.mediaPlayers().toString().matches(
                "\\[.* \\(3000 ms\\): STARTED, .* \\(3000 ms\\): STARTED]"));
        assertTrue(((UniversalVideoView) row.findViewById(R.id.vv_video)).isPlaying()
                && ((UniversalVideoView) row.findViewById(R.id.iv_second_video)).isPlaying());
        // Mute is checked on the player held by VideoPlayController: left plus right volume is 0
        // when muted and 2 (each channel 1.0) after the second tap unmutes.
        row.findViewById(R.id.iv_mute).performClick();
        ShadowMediaPlayer first = shadowOf(VideoPlayController.getInstance().getmMediaPlayer());
        assertEquals(0f, first.getLeftVolume() + first.getRightVolume(), 0f);
        row.findViewById(R.id.iv_mute).performClick();
        assertEquals(2f, first.getLeftVolume() + first.getRightVolume(), 0f);
    }

    @Test
    public void aPostIsLikedAndUnliked() throws Exception {
        // The like count label is asserted right after the tap with no wait, so the row must
        // update before the server answers.
        String feedId = Backend.post(bob, me, "like " + bob.username);
        View row = Screens.row(Screens.list(Screens.feed().findViewById(R.id.lv_feeds)), "like " + bob.username);
        row.findViewById(R.id.rl_likes).performClick();
        assertEquals("1 LIKES", Screens.text(row, R.id.tv_likes));
        // The server side is then awaited through post, which reads the liked flag as Ann sees it;
        // unliking must reset both liked and likes to 0.
        Backend.waitFor(() -> "1".equals(post(feedId).getString("liked")));
        row.findViewById(R.id.rl_likes).performClick();
        assertEquals("0 LIKES", Screens.text(row, R.id.tv_likes));
        Backend.waitFor(() -> "0".equals(post(feedId).getString("liked")) && "0".equals(post(feedId).getString("likes")));
    }

    @Test
    public void anotherUsersPostIsReportedNotDeleted() throws Exception {
        Backend.post(bob, me, "report " + bob.username);
        SlidingHomeActivity home = Screens.feed();
        Screens.row(Screens.list(home.findViewById(R.id.lv_feeds)), "report " + bob.username)
                .findViewById(R.id.iv_more).performClick();
        // Another user's post offers only Report; an own post, below, offers Report and Delete in
        // that order, since popupItems keeps menu order.
        assertEquals("[Report]", Screens.popupItems().keySet().toString());
        Screens.pickPopupItem("Report");
        // Success is judged by the confirmation text appearing anywhere on the home screen.
        Backend.waitFor(() -> Screens.hasText(home.getWindow().getDecorView(), "Thanks, this post has been reported"));
    }

    @Test
    public void anOwnPostIsDeleted() throws Exception {
        Backend.post(me, bob, "mine " + me.username);
        SlidingHomeActivity home = Screens.feed();
        final ListView list = Screens.list(home.findViewById(R.id.lv_feeds));
        Screens.row(list, "mine " + me.username).findViewById(R.id.iv_more).performClick();
        assertEquals("[Report, Delete]", Screens.popupItems().keySet().toString());
        Screens.pickPopupItem("Delete");
        // The row must leave the shown list, and the server must list no posts on Ann's first
        // page.
        Backend.waitFor(() -> Screens.row(list, "mine " + me.username) == null);
        assertEquals(0, ((JSONArray) Backend.call(me, "users/posts/" + me.id + "/1")).length());
    }

    @Test
    public void aPostersProfileOpensFromTheRowAndIsFollowedAndUnfollowed() throws Exception {
        Backend.post(bob, me, "avatar " + bob.username);
        SlidingHomeActivity home = Screens.feed();
        // The avatar tap asks the home to start an activity; Screens.next builds the requested one
        // from that intent.
        Screens.row(Screens.list(home.findViewById(R.id.lv_feeds)), "avatar " + bob.username)
                .findViewById(R.id.ui_user_photo).performClick();
        Activity profile = Screens.next(home);
        assertTrue(profile instanceof ProfileActivity);
        final View page = profile.getWindow().getDecorView();
        // Waiting for Bob's caption makes sure the profile has loaded before its name and button
        // are read.
        Backend.waitFor(() -> Screens.hasText(page, "avatar " + bob.username));
        assertEquals("Bob Test", Screens.text(page, R.id.tv_name));
        // The button label flips to Unfollow at once with no wait, while the server's following
        // list is awaited separately, at 1 entry and then 0.
        assertEquals("Follow", Screens.text(page, R.id.tv_follow));
        page.findViewById(R.id.tv_follow).performClick();
        assertEquals("Unfollow", Screens.text(page, R.id.tv_follow));
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/following/" + me.id)).length() == 1);
        page.findViewById(R.id.tv_follow).performClick();
        Backend.waitFor(() -> ((JSONArray) Backend.call(me, "users/following/" + me.id)).length() == 0);
    }

    @Test
    public void aRecycledRowShowsTheNextPostsCaption() throws Exception {
        Backend.post(bob, me, "shown " + bob.username);
        // The empty-caption post is newer, so it sits at index 0 with its caption hidden; the
        // "shown" post is at index 1.
        Backend.post(bob, me, "");
        ListView list = Screens.list(Screens.feed().findViewById(R.id.lv_feeds));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.tv_caption).getVisibility());
        // Passing the first row back as convertView makes the adapter reuse it, so the caption it
        // hid must become visible again with the new text.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_caption).getVisibility());
        assertEquals("shown " + bob.username, Screens.text(row, R.id.tv_caption));
    }

    @Test
    public void aFeedWhoseHomeIsGoneIgnoresAMessageSent() throws Exception {
        ActivityController<SlidingHomeActivity> home = Robolectric.buildActivity(SlidingHomeActivity.class).setup();
        ((ListView) home.get().findViewById(R.id.drawer)).performItemClick(null, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The home is taken down to destroyed and the home-update event is then broadcast; the
        // test has no assertion and passes as long as handling that event throws nothing.
        home.pause().stop().destroy();
        // what ComposeActivity broadcasts when it sends a message
        EventsListeners.getInstance().broadCastEvent(ListinerCategory.UPDATE_HOME, ChangeEvents.UPDATE_HOME, null);
    }

    /** The feed's background video downloader (nothing calls it yet): failed, cancelled, done. */
    @Test
    public void aVideoDownloadIsFreedWhenItFailsOrIsCancelledAndPlaysWhenDone() throws Exception {
        AqueryVideoDownloader videos = AqueryVideoDownloader.getInstance(RuntimeEnvironment.getApplication());
        // System.nanoTime makes the missing file's name unique to this run.
        String gone = BuildConfiguration.getInstance().getServerUrl("http://x/uploads/none" + System.nanoTime() + ".mp4");
        videos.downloadInBackground(gone);
        // A download that fails must clear its in-progress mark; the second request, cancelled at
        // once, must be cleared with no wait.
        Backend.waitFor(() -> !videos.isDownloading(gone));
        videos.downloadInBackground(gone);
        videos.cancelPreviousDownload(gone);
        assertFalse(videos.isDownloading(gone));

        Backend.call(bob, "messages/add", "comment", "clip", "recipient_ids[0]", me.id, "@media", "d.mp4");
        // The real clip's URL is the media_url of the newest message in Bob's inbox.
        String clip = ((JSONArray) Backend.call(bob, "messages/inbox/1")).getJSONObject(0).getString("media_url");
        java.util.List<String> played = new java.util.ArrayList<>();
        // The listener is registered for all categories and records the VIDEO_URL carried by each
        // event, so the wait below passes once an event names the clip.
        EventsListeners.getInstance().registerListeners((category, event, data) ->
                played.add(data.getString(AppParams.VIDEO_URL.getKey())), ListinerCategory.ALL);
        videos.downloadInBackground(clip);
        Backend.waitFor(() -> played.contains(clip));
    }

    /** The post as the feed shows it to me now. */
    private JSONObject post(String feedId) throws Exception {
        // Searches only Bob's first page of posts as Ann sees it; an id not found there fails with
        // an AssertionError.
        JSONArray feed = (JSONArray) Backend.call(me, "users/posts/" + bob.id + "/1");
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getString("id").equals(feedId)) {
                return feed.getJSONObject(i);
            }
        }
        throw new AssertionError("no post " + feedId);
    }
}

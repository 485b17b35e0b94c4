/*
 * Checks the tree-hole message list of files other users shared to the logged-in user. The list
 * shows newest first with a footer row; images open the preview, videos open the player and audio
 * plays in its row. Pages hold 20 items, and an empty result shows the load view's no-data text.
 * Each test creates users and file rows in the cloud, shares them through share, walks to the list
 * with HomeFlow.openTreeHoleMessages and waits for the adapter. layout gives the RecyclerView a
 * fixed size so that rows can be found by position, and player reaches the activity's MediaPlayer
 * through reflection.
 */
package com.torterio.android.treeknow.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.home.view.activity.TreeHoleMessageActivity;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.ui.media.activity.VideoPlayerActivity;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.ui.register.model.User;

import cn.bmob.v3.BmobTransport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The files family members shared to me, opened or played by kind, paged by page_id. */
@RunWith(RobolectricTestRunner.class)
public class TreeHoleMessageTest {

    @Before
    public void setUp() {
        Cloud.ensureUp();
    }

    @Test
    public void sharedFilesAreListedAndOpenTheirViewerOrPlayInline() throws Exception {
        // The sender is only a cloud row, while the receiver is the logged-in user.
        User mom = HomeFlow.user("妈妈");
        User me = HomeFlow.login("我");
        String img1 = Cloud.upload(HomeFlow.gif(), "a.gif");
        String img2 = Cloud.upload(HomeFlow.gif(), "b.gif");
        // The audio and video bodies are 64 zero bytes: audio only goes through ShadowMediaPlayer
        // and video only through its URI, so nothing decodes them.
        String clip = Cloud.upload(new byte[64], "voice.aac");
        String video = Cloud.upload(new byte[64], "movie.mp4");
        String cover = Cloud.upload(HomeFlow.gif(), "cover.gif");
        // Shared in the order image, audio, video, with categories 2, 1 and 3, so newest first
        // puts video at 0, audio at 1 and image at 2.
        share(mom, me, 2, Cloud.insert("ImageFile", "{\"uid\":" + mom.getId() + ",\"fid\":1,\"desc\":\"全家福\","
                + "\"imgs\":" + JSONObject.toJSONString("[\"" + img1 + "\",\"" + img2 + "\"]") + "}"));
        share(mom, me, 1, Cloud.insert("AudioFile", "{\"uid\":" + mom.getId() + ",\"fid\":1,\"desc\":\"生日祝福\","
                + "\"audios\":" + JSONObject.toJSONString("[{\"duration\":3000,\"uri\":\"" + clip + "\"}]") + "}"));
        share(mom, me, 3, Cloud.insert("VideoFile", "{\"uid\":" + mom.getId() + ",\"fid\":1,\"desc\":\"旅行\","
                + "\"videos\":" + JSONObject.toJSONString("[{\"cover\":\"" + cover + "\",\"uri\":\"" + video + "\"}]") + "}"));

        TreeHoleMessageActivity activity = HomeFlow.openTreeHoleMessages();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_tree_hole_message_listview);
        // The list is filled from a cloud query, so the adapter is awaited before any layout.
        Cloud.await(() -> list.getAdapter() != null);
        // A RecyclerView that has never been measured and laid out has no child views, and
        // findViewByPosition would return null.
        layout(list);
        // newest first: video, audio, image (+ the footer)
        assertEquals(4, list.getAdapter().getItemCount());
        View videoRow = list.getLayoutManager().findViewByPosition(0);
        View audioRow = list.getLayoutManager().findViewByPosition(1);
        View imageRow = list.getLayoutManager().findViewByPosition(2);
        assertEquals("妈妈给你发送了视频", text(videoRow, R.id.item_tree_hole_video_message_msg));
        assertEquals("生日祝福", text(audioRow, R.id.item_tree_hole_audio_message_desc));
        assertEquals("妈妈给你发送了图片", text(imageRow, R.id.item_tree_hole_image_message_msg));

        // an image opens the preview at that image
        ViewGroup line0 = (ViewGroup) imageRow.findViewById(R.id.item_tree_hole_image_message_line0);
        // Child 1 of the first image line is the second picture, so the preview must start at
        // position 1 with both URLs in their order.
        line0.getChildAt(1).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertArrayEquals(new String[]{img1, img2}, preview.getStringArrayExtra("images"));
        // The preview is built from the captured intent to check that it honours the position:
        // pager on item 1, and index text "2/2", which counts from one.
        ImagePreviewActivity previewActivity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        ViewPager pager = (ViewPager) previewActivity.findViewById(R.id.activity_image_preview_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(previewActivity.getWindow().getDecorView(), R.id.activity_image_preview_index));

        // a video opens the player on the stored file
        videoRow.findViewById(R.id.item_tree_hole_video_message_video0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The intent carries the stored URL as it is; the VideoView receives it after
        // HttpManager.resolveUrl.
        assertEquals(video, player.getStringExtra("video_path"));
        VideoPlayerActivity playerActivity = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        VideoView videoView = (VideoView) playerActivity.findViewById(R.id.activity_video_player_video);
        assertEquals(HttpManager.resolveUrl(video), shadowOf(videoView).getVideoURIString());

        // audio plays inline, and stops at its end
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HttpManager.resolveUrl(clip)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The resolved clip URL is registered with ShadowMediaPlayer before the click, with a 3000
        // ms duration that matches the row's duration field and a preparation delay of 0.
        audioRow.findViewById(R.id.item_audio_player_click).performClick();
        layout(list);
        // Read through the private fields after the click, since the activity does not expose its
        // player.
        MediaPlayer mp = player(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(mp.isPlaying());
        // 3100 ms of idle main looper passes the 3000 ms clip, so the shadow player reaches its
        // end and stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(!mp.isPlaying());

        // a refresh rebuilds the rows idle, and stops a clip that plays
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.item_audio_player_click).performClick();
        ShadowLooper.idleMainLooper();
        // The same MediaPlayer instance plays again, so mp stays valid for the refresh check.
        assertTrue(mp.isPlaying());
        // Cloud.pull performs the swipe refresh; the playing clip must stop once the rows are
        // rebuilt.
        Cloud.pull((SwipeRefreshLayout) activity.findViewById(R.id.activity_tree_hole_message_refresh));
        Cloud.await(() -> !mp.isPlaying());
    }

    @Test
    public void messagesComeTwentyAPageAndTheNextPageStartsBelowTheLastId() {
        User dad = HomeFlow.user("爸爸");
        User me = HomeFlow.login("我");
        String img = Cloud.upload(HomeFlow.gif(), "p.gif");
        JSONObject file = Cloud.insert("ImageFile", "{\"uid\":" + dad.getId() + ",\"fid\":1,\"desc\":\"照片\","
                + "\"imgs\":" + JSONObject.toJSONString("[\"" + img + "\"]") + "}");
        // 21 shares of one file row make one message more than a page of 20.
        for (int i = 0; i < 21; i++) share(dad, me, 2, file);

        TreeHoleMessageActivity activity = HomeFlow.openTreeHoleMessages();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_tree_hole_message_listview);
        Cloud.await(() -> list.getAdapter() != null);
        // The first page: 20 messages plus the footer.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        // The counter returned here must read 1 once the single remaining message arrives.
        AtomicInteger inserted = Cloud.insertedRows(list);
        // scrolling to the footer asks for the next page
        list.scrollToPosition(20);
        // Position 20 is the footer; laying out binds it, and that asks for the next page.
        layout(list);
        // 21 messages plus the footer: the second page held exactly the one left over.
        Cloud.await(() -> list.getAdapter().getItemCount() == 21 + 1);
        assertEquals(1, inserted.get());
    }

    @Test
    public void noSharedFilesShowNoData() {
        // A newly created user to whom nothing has been shared.
        HomeFlow.login("没人分享");
        TreeHoleMessageActivity activity = HomeFlow.openTreeHoleMessages();
        final TextView message = (TextView) activity.findViewById(R.id.layout_load_view_message);
        // The empty result shows its message only after the query returns.
        Cloud.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.load_view_no_data), message.getText().toString());
    }

    /** Shares the file row to the user through the cloud's file-share endpoint. */
    private static void share(User from, User to, int category, JSONObject file) {
        // The body is form-encoded: the file row's numeric id field, not its objectId, goes in as
        // oid, together with the sender, receiver and category.
        try {
            BmobTransport.envelope(BmobTransport.request("POST", BmobTransport.server() + "/api/5b92514d1fbba",
                    ("oid=" + file.getIntValue("id") + "&uid=" + from.getId() + "&to_uid=" + to.getId()
                            + "&category=" + category).getBytes("UTF-8"), "application/x-www-form-urlencoded"));
        } catch (Exception e) {
            // Any failure becomes unchecked, so the test stops at the share that failed.
            throw new IllegalStateException(e);
        }
    }

    private static void layout(RecyclerView list) {
        // Idles first so that pending adapter updates are applied.
        ShadowLooper.idleMainLooper();
        // An exact 1080 by 4000 size, so that the rows the tests look up by position get views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Idles again so that work posted while binding has run.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        // The cast assumes that the id belongs to a TextView under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MediaPlayer player(TreeHoleMessageActivity activity) throws Exception {
        // Reads the activity's private mAudioPlayerManager, then that manager's private mPlayer.
        // If either field is renamed, this throws NoSuchFieldException.
        Field manager = TreeHoleMessageActivity.class.getDeclaredField("mAudioPlayerManager");
        manager.setAccessible(true);
        Field player = AudioPlayerManager.class.getDeclaredField("mPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(manager.get(activity));
    }
}

/*
 * One Robolectric test shares an image, an audio and a video record with a family member and
 * checks both the TreeHoleMessage rows written for that member and the member's inbox screen.
 * shareWith carries a share through SelectFamilyMemberActivity: it builds the picker from the
 * intent the list started, selects the first member, hands the picker's result back to the list
 * with receiveResult and waits for the success toast. switchTo sets the current user in
 * UserManager, so screens opened afterwards act for that user.
 */
package com.torterio.android.treeknow.cloud;

import static com.torterio.android.treeknow.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.AudioFileListActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.ImageFileListActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.VideoFileListActivity;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.activity.SelectFamilyMemberActivity;
import com.torterio.android.treeknow.ui.home.view.activity.TreeHoleMessageActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share an image, an audio and a video file with a family member, who sees them as tree-hole messages. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Taps the row's share view and picks `member` in the family member picker. */
    static void shareWith(Activity list, RecyclerView files, int shareId, User member) {
        // Row 1 is the first file, just below the header.
        row(files, 1).findViewById(shareId).performClick();
        Intent pick = nextStarted(list);
        assertEquals(SelectFamilyMemberActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the captured intent, since the started activity is only
        // recorded.
        SelectFamilyMemberActivity picker = Robolectric.buildActivity(SelectFamilyMemberActivity.class, pick).setup().get();
        final RecyclerView members = picker.findViewById(R.id.activity_select_family_member_listview);
        await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 2); // the member, footer
        // Row 0 is the only member listed.
        row(members, 0).findViewById(R.id.item_select_family_member_click).performClick();
        ((Toolbar) picker.findViewById(R.id.activity_select_family_member_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_submit, 0);
        // The picker returns the chosen member as a serializable FamilyMember under "data".
        FamilyMember chosen = (FamilyMember) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        assertEquals((int) member.getId(), chosen.getUid());
        // Feeds the picker's own result code and intent back to the list, which then sends the
        // share.
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> list.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts makes the next share wait for its own success toast rather than this
        // one.
        ShadowToast.reset();
    }

    @Test
    public void threeSharedFilesReachTheMembersTreeHole() {
        // The member is logged in first and the sharer last, so the sharer is the current user.
        final User member = login("妈妈");
        User me = login("小韩");
        String img = Cloud.upload(new byte[]{1}, "i.png"), audio = Cloud.upload(new byte[]{2}, "a.m4a");
        String cover = Cloud.upload(new byte[]{3}, "c.jpg"), video = Cloud.upload(new byte[]{4}, "v.mp4");
        int uid = me.getId();
        // both joined one family
        JSONObject family = Cloud.insert("Family", "{\"name\":\"韩家\",\"surname\":\"韩\",\"category\":0}");
        for (User u : new User[]{me, member}) {
            Cloud.insert("FamilyMember", "{\"fid\":" + family.getIntValue("id") + ",\"uid\":" + u.getId()
                    + ",\"surname\":\"韩\",\"name\":\"" + u.getNickname() + "\",\"status\":1,\"category\":0,\"generational_code\":0}");
        }
        // Each folder's count of 1 matches the single record seeded in it.
        JSONObject imageFolder = Cloud.insert("ImageFolder", "{\"uid\":" + uid + ",\"name\":\"图\",\"count\":1,\"datetime\":1}");
        Cloud.insert("ImageFile", "{\"uid\":" + uid + ",\"fid\":" + imageFolder.getIntValue("id") + ",\"desc\":\"合照\",\"imgs\":"
                + JSON.toJSONString(JSON.toJSONString(new String[]{img})) + ",\"datetime\":1}");
        JSONObject audioFolder = Cloud.insert("AudioFolder", "{\"uid\":" + uid + ",\"name\":\"声\",\"count\":1,\"datetime\":1}");
        // The duration of 1500 is checked on the audio message at the end.
        Cloud.insert("AudioFile", "{\"uid\":" + uid + ",\"fid\":" + audioFolder.getIntValue("id") + ",\"desc\":\"问候\",\"audios\":"
                + JSON.toJSONString("[{\"duration\":1500,\"uri\":\"" + audio + "\"}]") + ",\"datetime\":1}");
        JSONObject videoFolder = Cloud.insert("VideoFolder", "{\"uid\":" + uid + ",\"name\":\"影\",\"count\":1,\"datetime\":1}");
        Cloud.insert("VideoFile", "{\"uid\":" + uid + ",\"fid\":" + videoFolder.getIntValue("id") + ",\"desc\":\"跳舞\",\"videos\":"
                + JSON.toJSONString("[{\"cover\":\"" + cover + "\",\"uri\":\"" + video + "\"}]") + ",\"datetime\":1}");

        ImageFileListActivity images = ImageFilesTest.openImageFolder();
        final RecyclerView imageFiles = images.findViewById(R.id.activity_image_file_list_list);
        // 3 items: header, the one record, footer.
        await(() -> imageFiles.getAdapter().getItemCount() == 3);
        shareWith(images, imageFiles, R.id.item_image_file_list_share, member);

        AudioFileListActivity audios = AudioFilesTest.openAudioFolder();
        final RecyclerView audioFiles = audios.findViewById(R.id.activity_audio_file_list_list);
        await(() -> audioFiles.getAdapter().getItemCount() == 3);
        shareWith(audios, audioFiles, R.id.item_audio_file_list_share, member);

        VideoFileListActivity videos = VideoFilesTest.openVideoFolder();
        final RecyclerView videoFiles = videos.findViewById(R.id.activity_video_file_list_list);
        await(() -> videoFiles.getAdapter().getItemCount() == 3);
        shareWith(videos, videoFiles, R.id.item_video_file_list_share, member);

        JSONArray messages = new JSONArray();
        // Only messages addressed to the member are kept.
        for (Object o : Cloud.rows("TreeHoleMessage")) {
            if (((JSONObject) o).getIntValue("to_uid") == member.getId()) {
                messages.add(o);
            }
        }
        assertEquals(3, messages.size());
        // Messages are expected in share order, image, audio, video, so index 2 is the video and
        // index 1 the audio.
        JSONObject videoMessage = messages.getJSONObject(2);
        assertEquals(3, videoMessage.getIntValue("category"));
        // The sender's nickname travels with the message.
        assertEquals("小韩", videoMessage.getString("uname"));
        assertEquals("跳舞", videoMessage.getString("desc"));
        // "info" carries the video's cover url.
        assertEquals(cover, videoMessage.getJSONArray("info").getJSONObject(0).getString("cover"));
        assertEquals(1500, messages.getJSONObject(1).getJSONArray("info").getJSONObject(0).getIntValue("duration"));

        // the member opens the tree-hole messages from the file manager
        switchTo(member);
        FileManagerActivity manager = openFileManager();
        manager.findViewById(R.id.activity_file_manager_message).performClick();
        TreeHoleMessageActivity inbox = follow(manager, TreeHoleMessageActivity.class);
        final RecyclerView cards = inbox.findViewById(R.id.activity_tree_hole_message_listview);
        // At least the three shared messages appear in the member's list.
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() >= 3);
    }

    /**
     * Replaces the current user in the application's UserManager instance, so screens opened
     * afterwards act for `user`.
     */
    static void switchTo(User user) {
        com.torterio.android.treeknow.app.UserManager
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setUser(user);
    }
}

/*
 * Checks the profile editor opened from the mine tab's profile row. The avatar from the camera or
 * the gallery goes through the crop intent and is uploaded and saved; a crop without output shows
 * a failure toast; and sex, nickname and signature are each saved to the cloud user row and to the
 * logged-in user. Each test logs in with a fresh nickname, opens the profile through openProfile
 * and acts as the outside apps by answering their intents with receiveResult. Checks read
 * MineFlow.userRow for the cloud copy and me() for the UserManager copy, and for nickname and sign
 * also the mine tab kept in mMain.
 */
package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.EditNicknameActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.EditProfileActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.EditSignActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Avatar, sex, nickname, signature: from the mine tab's profile row. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    /**
     * Set by openProfile so that mineTabText can read the mine tab after an edit; null before
     * that.
     */
    private MainActivity mMain;

    private EditProfileActivity openProfile(String nickname) {
        MineFlow.login(nickname);
        mMain = MineFlow.openMineTab();
        MineFlow.mineView(mMain).findViewById(R.id.fragment_mine_change_info).performClick();
        // MineFlow.next follows the intent started from the main screen, and the cast relies on it
        // building the class it is given.
        return (EditProfileActivity) MineFlow.next(mMain, EditProfileActivity.class);
    }

    private String mineTabText(int id) {
        return ((TextView) MineFlow.mineView(mMain).findViewById(id)).getText().toString();
    }

    private static User me() {
        // Read fresh from UserManager on every call, so each check sees the user as the app last
        // stored it.
        return UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    /**
     * Depth-first in child order: returns the first TextView whose text matches exactly, or null
     * when none does.
     */
    static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void finishMenu(Activity activity, int toolbarId) {
        // Idles first so that any posted menu setup has run, then fires the finish item directly
        // instead of clicking a view.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        toolbar.getMenu().performIdentifierAction(R.id.menu_finish, 0);
    }

    /** Head row, then the action sheet's choice. */
    private static void chooseFromSheet(EditProfileActivity a, String choice) {
        // The head image itself is not clicked: its parent is the row that opens the action sheet.
        View headRow = (View) a.findViewById(R.id.activity_edit_profile_head).getParent();
        headRow.performClick();
        ShadowLooper.idleMainLooper();
        // The action sheet is the latest dialog, and its button is found by text.
        View button = findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
        assertNotNull("action sheet shows " + choice, button);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Head row, action sheet "gallery", the gallery's answer: returns the crop request. */
    private static Intent pickAndStartCrop(EditProfileActivity a) {
        // Chooses the gallery entry; the started intent must be a pick.
        chooseFromSheet(a, "从相册选择");
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with a content URI of one image makes the activity go on to crop.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        return crop;
    }

    /** What the crop app does: writes the cropped picture where it was asked to, and answers. */
    private static void cropAnswers(EditProfileActivity a, Intent crop) throws IOException {
        // The crop request names its output file in EXTRA_OUTPUT; the answer carries no data, so
        // the activity must read that file.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(out.getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
    }

    private static void writeJpeg(File file) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        // The bytes begin with the JPEG start-of-image marker and end with the end-of-image
        // marker, with three filler bytes between them.
        stream.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        stream.close();
    }

    private static void awaitHeadSaved(final String objectId) {
        // Done once the cloud row has a headimg that equals the local user's.
        MineFlow.awaitCloud(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String head = MineFlow.userRow(objectId).getString("headimg");
                return head != null && head.equals(me().getHeadimg());
            }
        });
        // The stored value must be the uploaded file's URL, not a local path.
        assertTrue(me().getHeadimg().startsWith("http://cdn.example/"));
    }

    @Test
    public void avatarFromCameraIsCroppedUploadedAndSaved() throws IOException {
        EditProfileActivity a = openProfile("拍照用户");
        String objectId = me().getObjectId();
        // CAMERA is granted first so that the camera choice leads straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        chooseFromSheet(a, "拍照");

        // The camera app writes the photo to the file it was handed.
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the photo to this cache file, where the camera app would put it.
        File photo = new File(a.getExternalCacheDir(), "user_head.jpg");
        writeJpeg(photo);
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);

        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        cropAnswers(a, crop);
        awaitHeadSaved(objectId);
        // After the crop and the upload, the raw capture must have been deleted.
        assertTrue("the raw photo is removed", !photo.exists());
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() throws IOException {
        EditProfileActivity a = openProfile("头像用户");
        String objectId = me().getObjectId();
        cropAnswers(a, pickAndStartCrop(a));
        awaitHeadSaved(objectId);
    }

    @Test
    public void cropWithoutOutputShowsTheFailure() {
        EditProfileActivity a = openProfile("裁剪失败");
        Intent crop = pickAndStartCrop(a);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Deleting the output before answering leaves the activity nothing to read.
        new File(out.getPath()).delete();
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        // Nothing was saved: the local user still has no head image.
        assertEquals(null, me().getHeadimg());
    }

    @Test
    public void sexIsChosenAndSaved() {
        final EditProfileActivity a = openProfile("性别用户");
        final String objectId = me().getObjectId();
        // Handlers are called directly with a null view.
        a.onSexClicked(null);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // Clicks item 1 of the dialog's list, so the saved sex must be 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MineFlow.awaitCloud(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the row is saved before its answer reaches the screen
                return MineFlow.userRow(objectId).getIntValue("sex") == 1
                        && "性别修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, me().getSex());
    }

    /**
     * Same depth-first walk as findByText, matching the first ListView.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nicknameEmptyIsRefusedThenSaved() {
        EditProfileActivity profile = openProfile("旧昵称");
        final String objectId = me().getObjectId();
        profile.onNicknameClicked(null);
        final EditNicknameActivity a = (EditNicknameActivity) MineFlow.next(profile, EditNicknameActivity.class);
        EditText input = (EditText) a.findViewById(R.id.activity_edit_nickname_input);
        // The nickname screen opens filled with the current nickname.
        assertEquals("旧昵称", input.getText().toString());

        // Input of spaces only is refused: a toast is shown and the cloud row is unchanged.
        input.setText("   ");
        finishMenu(a, R.id.activity_edit_nickname_toolbar);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("旧昵称", MineFlow.userRow(objectId).getString("nickname"));

        // Surrounding spaces are trimmed before the nickname is saved.
        input.setText(" 新昵称 ");
        finishMenu(a, R.id.activity_edit_nickname_toolbar);
        // Finishing the screen marks the save; only then are the row, the local user and the toast
        // checked.
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        assertEquals("新昵称", MineFlow.userRow(objectId).getString("nickname"));
        assertEquals("新昵称", me().getNickname());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The mine tab in mMain shows the new name without being reopened.
        assertEquals("新昵称", mineTabText(R.id.fragment_mine_name));
    }

    @Test
    public void signIsSaved() {
        EditProfileActivity profile = openProfile("签名用户");
        final String objectId = me().getObjectId();
        // The handler is called directly, and the started intent is followed to the sign editor.
        profile.onSignClicked(null);
        final EditSignActivity a = (EditSignActivity) MineFlow.next(profile, EditSignActivity.class);
        EditText input = (EditText) a.findViewById(R.id.activity_edit_sign_input);
        input.setText("今天也要开心");
        finishMenu(a, R.id.activity_edit_sign_toolbar);
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // The signature reaches the cloud row, the local user and the mine tab.
        assertEquals("今天也要开心", MineFlow.userRow(objectId).getString("sign"));
        assertEquals("今天也要开心", me().getSign());
        assertEquals("今天也要开心", mineTabText(R.id.fragment_mine_sign));
    }
}

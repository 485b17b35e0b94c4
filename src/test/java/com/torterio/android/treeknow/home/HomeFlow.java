package com.torterio.android.treeknow.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.home.view.activity.MyTreeHoleActivity;
import com.torterio.android.treeknow.ui.home.view.activity.TreeHoleMessageActivity;
import com.torterio.android.treeknow.ui.home.view.fragment.HomeFragment;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Steps the home tests share: the start of the program, a logged-in user, a spirit-skin zip. */
final class HomeFlow {

    /** A 2x2 GIF of two frames, 100 ms each. */
    static final String GIF_BASE64 = "R0lGODlhAgACAIEAAC+xX////wAAAP8AACH/C05FVFNDQVBFMi4wAwEAAAAh+QQACgAAACwAAAAAAgACAAAC"
            + "BARBEAUAIfkEAAoAAAAsAAAAAAIAAgAAAgQMwzAFADs=";

    private HomeFlow() {
    }

    /** The launcher, its "skip", and the main screen it opens (the home tab shows first). */
    static MainActivity startMain() {
        SelectTreeActivity launcher = Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        launcher.findViewById(R.id.activity_select_tree_skip).performClick();
        ShadowLooper.idleMainLooper();
        return follow(launcher, MainActivity.class);
    }

    /**
     * From the start to the tree-hole messages, as a logged-in user goes: home tab, my tree hole,
     * bottle 1, the image sample (the file manager), its messages button.
     */
    static TreeHoleMessageActivity openTreeHoleMessages() {
        MainActivity main = startMain();
        fragment(main, HomeFragment.class).getView().findViewById(R.id.fragment_home_tree_hole).performClick();
        MyTreeHoleActivity hole = follow(main, MyTreeHoleActivity.class);
        hole.findViewById(R.id.fragment_my_tree_hole_bottle1).performClick();
        hole.findViewById(R.id.fragment_my_tree_hole_image).performClick();
        FileManagerActivity files = follow(hole, FileManagerActivity.class);
        files.findViewById(R.id.activity_file_manager_message).performClick();
        return follow(files, TreeHoleMessageActivity.class);
    }

    /** Follows the intent the activity started last. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + activity);
    }

    /** A user row in the cloud, logged in on the device as a login would leave it. */
    static User login(String nickname) {
        JSONObject row = Cloud.insert("User", "{\"phonenum\":\"139" + (System.nanoTime() % 100000000L)
                + "\",\"nickname\":\"" + nickname + "\"}");
        User user = row.toJavaObject(User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    /** A user row in the cloud (not logged in). */
    static User user(String nickname) {
        return Cloud.insert("User", "{\"nickname\":\"" + nickname + "\"}").toJavaObject(User.class);
    }

    static byte[] gif() {
        return android.util.Base64.decode(GIF_BASE64, android.util.Base64.DEFAULT);
    }

    /** A spirit-skin package: spirit_skin/config.json listing the given GIF files, and the GIFs. */
    static byte[] skinZip(String... gifs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        StringBuilder config = new StringBuilder("[");
        byte[] gif = gif();
        for (int i = 0; i < gifs.length; i++) {
            config.append(i == 0 ? "" : ",").append("{\"file\":\"").append(gifs[i]).append("\"}");
            zip.putNextEntry(new ZipEntry("spirit_skin/" + gifs[i]));
            zip.write(gif);
            zip.closeEntry();
        }
        zip.putNextEntry(new ZipEntry("spirit_skin/config.json"));
        zip.write(config.append("]").toString().getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }
}

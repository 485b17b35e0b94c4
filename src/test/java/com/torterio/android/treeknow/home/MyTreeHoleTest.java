/*
 * Checks that the home tab's tree hole opens the login screen until HomeFlow.login has set a user,
 * and My Tree Hole after that. It also checks that bottle 1 unfolds a menu whose three buttons
 * each start the file manager with a category extra. The single test runs these steps in order on
 * one main screen, and each step relies on the state the previous step left.
 */
package com.torterio.android.treeknow.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.home.view.activity.MyTreeHoleActivity;
import com.torterio.android.treeknow.ui.home.view.fragment.HomeFragment;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My tree hole needs a login; its bottle menu opens the file manager on audio, video or image. */
@RunWith(RobolectricTestRunner.class)
public class MyTreeHoleTest {

    @Before
    public void setUp() {
        Cloud.ensureUp();
    }

    @Test
    public void treeHoleNeedsLoginAndItsBottleMenuOpensTheFileManagerPerCategory() {
        // HomeFlow.login has not been called yet, so the first click on the tree hole must lead to
        // LoginActivity.
        MainActivity main = HomeFlow.startMain();
        View root = HomeFlow.fragment(main, HomeFragment.class).getView();

        root.findViewById(R.id.fragment_home_tree_hole).performClick();
        HomeFlow.follow(main, LoginActivity.class);

        // The login only sets the user in UserManager; the same root view is clicked again without
        // restarting the main screen.
        HomeFlow.login("树洞主人");
        root.findViewById(R.id.fragment_home_tree_hole).performClick();
        MyTreeHoleActivity hole = HomeFlow.follow(main, MyTreeHoleActivity.class);

        View audio = hole.findViewById(R.id.fragment_my_tree_hole_audio);
        View bottle1 = hole.findViewById(R.id.fragment_my_tree_hole_bottle1);
        // The menu buttons are INVISIBLE, not GONE, until bottle 1 is clicked, which also marks
        // bottle 1 as selected.
        assertEquals(View.INVISIBLE, audio.getVisibility());
        bottle1.performClick();
        assertEquals(View.VISIBLE, audio.getVisibility());
        assertEquals(true, bottle1.isSelected());

        int[] ids = {R.id.fragment_my_tree_hole_audio, R.id.fragment_my_tree_hole_video,
                R.id.fragment_my_tree_hole_image};
        // Expected category extras, matched to ids by index: audio 1, video 0, image 2. The
        // default of -1 makes a missing extra fail.
        int[] categories = {1, 0, 2};
        for (int i = 0; i < ids.length; i++) {
            hole.findViewById(ids[i]).performClick();
            // Posted click work runs before the started intent is read.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(hole).getNextStartedActivity();
            assertEquals(FileManagerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(categories[i], next.getIntExtra("category", -1));
        }

        // bottle 1 again folds the menu; the other bottles do nothing
        bottle1.performClick();
        // A second click on bottle 1 clears its selected state.
        assertEquals(false, bottle1.isSelected());
        hole.findViewById(R.id.fragment_my_tree_hole_bottle2).performClick();
        // getNextStartedActivity takes each intent off the queue, so after the loop the queue is
        // empty, and null shows that bottle 2 started nothing.
        assertEquals(null, shadowOf(hole).getNextStartedActivity());
    }
}

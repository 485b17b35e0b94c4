package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHomeActivity;
import com.torterio.android.treeknow.ui.family.view.fragment.TreeFragment;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J6: the Tree tab's enter button opens the family home when logged in, else the login screen.
 * TreeFragment is hosted directly here: MainActivity, which holds it as the "tree" tab, does not
 * start yet (its tab setup fails before the tabs show).
 */
@RunWith(RobolectricTestRunner.class)
public class TreeTabTest {

    private AppCompatActivity host() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TreeFragment()).commitNow();
        return activity;
    }

    @Test
    public void j6EnterOpensLoginWhenLoggedOutAndFamilyHomeWhenLoggedIn() throws Exception {
        AppCompatActivity activity = host();
        UserManager.getInstance(activity).setUser(null);
        activity.findViewById(R.id.fragment_tree_enter).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Cloud.ensureUp();
        login(activity, newUser("tree"));
        activity.findViewById(R.id.fragment_tree_enter).performClick();
        assertEquals(FamilyHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

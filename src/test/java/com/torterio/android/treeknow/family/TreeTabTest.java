package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the start (the welcome screen's skip, then MainActivity's Tree tab) the enter button
 * opens the login screen when logged out and the family home when logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class TreeTabTest {

    @Test
    public void enterOpensLoginWhenLoggedOutAndFamilyHomeWhenLoggedIn() throws Exception {
        Cloud.ensureUp();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
        MainActivity activity = treeTab();
        activity.findViewById(R.id.fragment_tree_enter).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login(activity, newUser("tree"));
        familyHome();
    }
}

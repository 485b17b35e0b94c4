/*
 * Runs the app under Robolectric as a JUnit test: finds the activity the manifest marks as
 * launcher, builds it through its lifecycle and prints its visible view tree; then clicks the skip
 * view, builds the activity that click started and prints that tree too. Cloud.ensureUp runs
 * before either activity is created. main runs the same test outside a build tool and turns its
 * result into the exit code.
 */
package com.torterio.android.treeknow;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.testing.Cloud;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program: brings up the cloud stand-in, launches the manifest's LAUNCHER activity under
 * Robolectric and prints what it shows, then taps "skip" and prints the main screen.
 * Run it with  mvn -q test-compile exec:exec@launch  (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Cloud.ensureUp();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in manifest", ri);
        System.out.println("Launcher activity: " + ri.activityInfo.name);
        // The manifest name is loaded by reflection and must name an Activity subclass for the
        // builder to accept it.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(ri.activityInfo.name);
        main.setClassName(ctx, ri.activityInfo.name);
        // setup() takes the activity through create, start, resume and making it visible.
        Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
        // Runs tasks posted to the main looper so views they add or fill appear in the dump.
        ShadowLooper.idleMainLooper();
        dump(launcher.getWindow().getDecorView(), 0);

        // getIdentifier returns 0 when no such id exists, so the launcher layout must contain this
        // view for the click below to reach it.
        int skipId = ctx.getResources().getIdentifier("activity_select_tree_skip", "id", ctx.getPackageName());
        launcher.findViewById(skipId).performClick();
        // Reads the intent the click started without running it, so the next lines build that
        // activity themselves; it is null if the click started nothing.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println();
        System.out.println("Skip -> " + next.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> nextCls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity mainActivity = Robolectric.buildActivity(nextCls, next).setup().get();
        ShadowLooper.idleMainLooper();
        dump(mainActivity.getWindow().getDecorView(), 0);
    }

    private static void dump(View v, int depth) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids made at runtime have no resource entry; the lookup's error is ignored and the
            // name left out.
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (RuntimeException ignored) { }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    /** Plain entry point: java -cp <test classpath> com.torterio.android.treeknow.LaunchApp */
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // Exit code 0 on success and 1 on any failure.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

package com.torterio.android.treeknow.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;

import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Small helpers shared by the account tests: fresh phone numbers, users in the cloud stand-in,
 * typing, toasts and started intents.
 */
public final class AccountTestSupport {

    private static final Random RANDOM = new Random();

    private AccountTestSupport() {
    }

    /** An 11-digit mobile number not used by another test run. */
    static String newPhone() {
        return "138" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Stores a User row the way registration does: phone and MD5 password. */
    static JSONObject insertUser(String phone, String email, String password) {
        Cloud.ensureUp();
        JSONObject row = new JSONObject();
        row.put("phonenum", phone);
        if (email != null) {
            row.put("email", email);
        }
        row.put("password", EncryptionUtils.getMd5String(password));
        row.put("headimg", "http://127.0.0.1/files/head-" + phone + ".png");
        return Cloud.insert("User", row.toJSONString());
    }

    /** The stored row of the user with this phone, or null. */
    static JSONObject userByPhone(String phone) {
        JSONArray rows = Cloud.rows("User");
        for (int i = 0; i < rows.size(); i++) {
            if (phone.equals(rows.getJSONObject(i).getString("phonenum"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with exactly this text has been shown. */
    static void awaitToast(final Activity activity, final int resId) {
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(resId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static void clearToasts() {
        ShadowToast.reset();
    }

    /** Waits until the activity has started another one and returns that intent. */
    static Intent awaitStarted(final Activity activity) {
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Follows the intent the activity has just started to a screen of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = awaitStarted(from);
        org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks a toolbar menu item the way a tap on it does. */
    static void clickMenu(Activity activity, int toolbarId, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        idle();
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    static String awaitCode(String phone) {
        return awaitNewCode(phone, null);
    }

    /** Waits for a code sent to the phone that differs from old, and returns it. */
    static String awaitNewCode(final String phone, final String old) {
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String code = Cloud.lastSmsCode(phone);
                return code != null && !code.equals(old);
            }
        });
        return Cloud.lastSmsCode(phone);
    }

    /** Records the UserStatusEvent signals posted while registered. */
    public static class Events {
        final List<Integer> signals = new ArrayList<>();

        @Subscribe
        public void onEvent(UserStatusEvent event) {
            signals.add(event.getSingal());
        }
    }
}

/*
 * Tests the three ways a stored password changes. The first is the forgotten-password flow in
 * ForgetPwdActivity, whose SMS step swaps in a change-step fragment. The second is changing it
 * from account security with the old password, and the third is resetting it by SMS from the
 * change screen. Users are inserted into the backend with a known password stored as MD5, and each
 * success is checked against the stored hash, read back by phone. Screens are reached through the
 * clicks a user would make, following each started intent, and every test starts logged out with
 * no toasts.
 */
package com.torterio.android.treeknow.account;

import static com.torterio.android.treeknow.account.AccountTestSupport.awaitToast;
import static com.torterio.android.treeknow.account.AccountTestSupport.idle;
import static com.torterio.android.treeknow.account.AccountTestSupport.insertUser;
import static com.torterio.android.treeknow.account.AccountTestSupport.newPhone;
import static com.torterio.android.treeknow.account.AccountTestSupport.toast;
import static com.torterio.android.treeknow.account.AccountTestSupport.type;
import static com.torterio.android.treeknow.account.AccountTestSupport.userByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.login.view.activity.ForgetPwdActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.login.view.fragment.ChangePwdFragment;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;
import com.torterio.android.treeknow.ui.settings.view.activity.AccountActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.ChangePwdActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.ResetPwdActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Forgotten password, change with the old one, reset by SMS. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        Cloud.ensureUp();
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
        AccountTestSupport.clearToasts();
    }

    /**
     * The MD5 hash in the user's stored row. If no row has this phone, userByPhone returns null
     * and this throws NullPointerException.
     */
    private static String storedHash(String phone) {
        return userByPhone(phone).getString("password");
    }

    /** Logs the stored user in the way LoginData does: the row as a User. */
    private static void logIn(JSONObject row) {
        // fastjson converts the inserted row into a User, which becomes the current user without
        // going through the login screen.
        User user = row.toJavaObject(User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
    }

    /** The phone step with a real SMS code, until the change step is shown. */
    private static void passSmsStep(final ForgetPwdActivity activity, String phone) {
        type(activity, R.id.fragment_forget_pwd_phone, phone);
        // A code is requested first, so awaitCode finds one sent to this phone.
        activity.findViewById(R.id.fragment_forget_pwd_smscode_btn).performClick();
        type(activity, R.id.fragment_forget_pwd_smscode, AccountTestSupport.awaitCode(phone));
        activity.findViewById(R.id.fragment_forget_pwd_submit).performClick();
        // The step counts as passed only when the fragment tagged change_pwd exists and has a
        // view, so its fields can be found and typed into.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment step2 = activity.getSupportFragmentManager().findFragmentByTag("change_pwd");
                return step2 != null && step2.getView() != null;
            }
        });
    }

    private ForgetPwdActivity openForgetPwd() {
        // Login is built with no user set. Its forgotten-password handler starts the screen, and
        // follow builds it from that intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onForgetPwdClicked(null);
        return AccountTestSupport.follow(login, ForgetPwdActivity.class);
    }

    /** Settings, then account security, then change password. */
    private ChangePwdActivity openChangePwd() {
        // Each step follows the intent the previous screen started, so the path fails if any
        // screen opens a different class.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.onAccountClicked(null);
        AccountActivity account = AccountTestSupport.follow(settings, AccountActivity.class);
        account.onChangePwdClicked(null);
        return AccountTestSupport.follow(account, ChangePwdActivity.class);
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheSmsCheck() {
        final String phone = newPhone();
        insertUser(phone, null, "abc12345");
        final ForgetPwdActivity activity = openForgetPwd();

        passSmsStep(activity, phone);

        // A new password and a mismatching repeat, which are refused on the device with a toast
        // before anything is sent.
        type(activity, R.id.fragment_change_pwd_phone, "new12345");
        type(activity, R.id.fragment_change_pwd_phone_again, "new12346");
        activity.findViewById(R.id.fragment_change_pwd_submit).performClick();
        assertEquals(activity.getString(R.string.err_pwd_different), toast());
        // Correcting the repeat lets the same submit go through.
        type(activity, R.id.fragment_change_pwd_phone_again, "new12345");
        activity.findViewById(R.id.fragment_change_pwd_submit).performClick();

        awaitToast(activity, R.string.change_pwd_success);
        assertTrue(activity.isFinishing());
        // The stored hash is the MD5 of the new password, the same form insertUser uses.
        assertEquals(EncryptionUtils.getMd5String("new12345"), storedHash(phone));
    }

    @Test
    public void forgottenPasswordKeepsItsStepAcrossARotation() {
        final String phone = newPhone();
        insertUser(phone, null, "abc12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onForgetPwdClicked(null);
        // The controller is kept so the activity can be recreated after the SMS step.
        ActivityController<ForgetPwdActivity> controller =
                Robolectric.buildActivity(ForgetPwdActivity.class, AccountTestSupport.awaitStarted(login)).setup();
        passSmsStep(controller.get(), phone);

        // the screen turns: the change step stays on top and still finishes the flow
        ForgetPwdActivity activity = controller.recreate().get();
        // Runs posted work so the restored fragment is in place before the content container is
        // checked.
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_forget_pwd_content)
                instanceof ChangePwdFragment);
        type(activity, R.id.fragment_change_pwd_phone, "new12345");
        type(activity, R.id.fragment_change_pwd_phone_again, "new12345");
        activity.findViewById(R.id.fragment_change_pwd_submit).performClick();
        awaitToast(activity, R.string.change_pwd_success);
        // Runs pending work so any finish posted after the success toast has happened before
        // isFinishing is checked.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(EncryptionUtils.getMd5String("new12345"), storedHash(phone));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhoneAndAWrongCode() {
        String phone = newPhone();
        ForgetPwdActivity activity = openForgetPwd();
        type(activity, R.id.fragment_forget_pwd_phone, phone);
        // Submitting before any code is typed is refused on the device with a toast.
        activity.findViewById(R.id.fragment_forget_pwd_submit).performClick();
        assertEquals(activity.getString(R.string.err_smscode_empty), toast());

        activity.findViewById(R.id.fragment_forget_pwd_smscode_btn).performClick();
        String code = AccountTestSupport.awaitCode(phone);
        // Types a code that always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(activity, R.id.fragment_forget_pwd_smscode, code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.fragment_forget_pwd_submit).performClick();
        awaitToast(activity, R.string.err_smscode_invalid);

        activity.findViewById(R.id.fragment_forget_pwd_smscode_btn).performClick();
        // Runs pending main-looper work after asking for the second code, before waiting for that
        // code to arrive.
        idle();
        type(activity, R.id.fragment_forget_pwd_smscode, AccountTestSupport.awaitNewCode(phone, code));
        activity.findViewById(R.id.fragment_forget_pwd_submit).performClick();
        // The phone has no user row, so even a valid code is refused with the no-phone message.
        awaitToast(activity, R.string.err_no_phone_exists);
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        String phone = newPhone();
        logIn(insertUser(phone, null, "abc12345"));
        ChangePwdActivity activity = openChangePwd();

        // With every field empty, the old-password check is the first to refuse.
        AccountTestSupport.clickMenu(activity, R.id.activity_change_pwd_toolbar, R.id.menu_finish);
        assertEquals(activity.getString(R.string.err_old_pwd_empty), toast());

        type(activity, R.id.activity_change_pwd_old, "wrong123");
        type(activity, R.id.activity_change_pwd_new, "new12345");
        type(activity, R.id.activity_change_pwd_new_again, "new12345");
        AccountTestSupport.clickMenu(activity, R.id.activity_change_pwd_toolbar, R.id.menu_finish);
        // A wrong old password is refused, and the stored hash stays the MD5 of abc12345.
        awaitToast(activity, R.string.err_old_password_invalid);
        assertEquals(EncryptionUtils.getMd5String("abc12345"), storedHash(phone));

        type(activity, R.id.activity_change_pwd_old, "abc12345");
        AccountTestSupport.clickMenu(activity, R.id.activity_change_pwd_toolbar, R.id.menu_finish);
        awaitToast(activity, R.string.change_pwd_success);
        assertEquals(EncryptionUtils.getMd5String("new12345"), storedHash(phone));
        // After a successful change the old-password field is emptied.
        assertEquals("", ((EditText) activity.findViewById(R.id.activity_change_pwd_old)).getText().toString());

    }

    @Test
    public void resetPasswordBySmsCode() {
        final String phone = newPhone();
        logIn(insertUser(phone, null, "abc12345"));
        ChangePwdActivity change = openChangePwd();
        // From the change screen, the forgotten-password link opens ResetPwdActivity for the
        // logged-in user.
        change.onForgetPwdClicked(null);
        final ResetPwdActivity activity = AccountTestSupport.follow(change, ResetPwdActivity.class);
        // No button is pressed to send a code. The screen shows step 2 on its own, and only then
        // is the code sent to the logged-in phone read back.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.activity_reset_pwd_step2).getVisibility() == View.VISIBLE;
            }
        });
        String code = AccountTestSupport.awaitCode(phone);

        // Types a code that always differs from the real one, so the finish action must refuse it.
        type(activity, R.id.activity_reset_pwd_smscode, code.equals("000000") ? "111111" : "000000");
        AccountTestSupport.clickMenu(activity, R.id.activity_reset_pwd_toolbar, R.id.menu_finish);
        awaitToast(activity, R.string.err_smscode_invalid);

        type(activity, R.id.activity_reset_pwd_smscode, code);
        AccountTestSupport.clickMenu(activity, R.id.activity_reset_pwd_toolbar, R.id.menu_finish);
        // The correct code moves the screen on to step 3, where the new password is typed.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.activity_reset_pwd_step3).getVisibility() == View.VISIBLE;
            }
        });
        type(activity, R.id.activity_reset_pwd_new, "new12345");
        type(activity, R.id.activity_reset_pwd_new_again, "new12345");
        AccountTestSupport.clickMenu(activity, R.id.activity_reset_pwd_toolbar, R.id.menu_finish);

        awaitToast(activity, R.string.change_pwd_success);
        // Success shows a toast, finishes the reset screen and stores the MD5 of the new password.
        assertTrue(activity.isFinishing());
        assertEquals(EncryptionUtils.getMd5String("new12345"), storedHash(phone));
    }
}

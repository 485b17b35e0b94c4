/*
 * Exercises login through LoginActivity. It covers password login by phone or email, and SMS-code
 * login with codes read back from the backend. It also checks the validation toasts, the refusal
 * messages, the event posted when a login happens over another open screen, and the links to
 * registration, forgotten password and change password. Each test starts with no current user and
 * no toasts. Most tests reach the login screen from the launcher's tree button and keep it in
 * mLogin, then type into its fields and call its click handlers directly before waiting on toasts
 * or started intents.
 */
package com.torterio.android.treeknow.account;

import static com.torterio.android.treeknow.account.AccountTestSupport.awaitStarted;
import static com.torterio.android.treeknow.account.AccountTestSupport.awaitToast;
import static com.torterio.android.treeknow.account.AccountTestSupport.insertUser;
import static com.torterio.android.treeknow.account.AccountTestSupport.newPhone;
import static com.torterio.android.treeknow.account.AccountTestSupport.toast;
import static com.torterio.android.treeknow.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.login.view.activity.ForgetPwdActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.activity.RegisterActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.AccountActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.ChangePwdActivity;
import com.torterio.android.treeknow.views.XFragmentTabHost;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Log in with a password (phone or email) or with an SMS code; account security. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The login screen under test, set by openLoginFromLauncher or directly by a test, and read by
     * loginWithPassword.
     */
    private LoginActivity mLogin;

    @Before
    public void setUp() {
        Cloud.ensureUp();
        // Clears any current user so each test starts logged out, whatever an earlier test set.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
        AccountTestSupport.clearToasts();
    }

    /** The launcher's tree button opens the login screen, and the launcher finishes. */
    private LoginActivity openLoginFromLauncher() {
        // The controller is kept, not just the activity, so the launcher can later be taken
        // through pause, stop and destroy.
        ActivityController<SelectTreeActivity> select = Robolectric.buildActivity(SelectTreeActivity.class).setup();
        select.get().onTreeSelected(null);
        Intent intent = awaitStarted(select.get());
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The launcher finishes itself as soon as it opens login.
        assertTrue(select.get().isFinishing());
        // Tearing the launcher down leaves no other screen beneath login, the case in which a
        // successful login opens MainActivity. loginOverAnOpenScreenPostsTheLoginEvent covers the
        // other case.
        select.pause().stop().destroy();
        mLogin = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return mLogin;
    }

    /**
     * Fills both fields and presses login. The account field takes either a phone number or an
     * email address.
     */
    private void loginWithPassword(String account, String password) {
        type(mLogin, R.id.activity_login_account, account);
        type(mLogin, R.id.activity_login_password, password);
        mLogin.onLoginClicked(null);
    }

    @Test
    public void passwordLoginFromTheLauncherReachesMain() {
        String phone = newPhone();
        insertUser(phone, null, "abc12345");
        openLoginFromLauncher();

        loginWithPassword(phone, "abc12345");

        // Success starts MainActivity and finishes the login screen.
        Intent next = awaitStarted(mLogin);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(mLogin.isFinishing());
        assertEquals(phone, UserManager.getInstance(mLogin).getUser().getPhonenum());
        // A successful login also records the phone among AppPref's recent users.
        assertNotNull(new AppPref(mLogin).queryRecentUser(phone));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, ((XFragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getTabCount());
    }

    @Test
    public void emailLoginStoresTheUser() {
        String phone = newPhone();
        String email = "u" + phone + "@example.com";
        insertUser(phone, email, "abc12345");
        openLoginFromLauncher();

        loginWithPassword(email, "abc12345");

        awaitStarted(mLogin);
        assertEquals(email, UserManager.getInstance(mLogin).getUser().getEmail());
    }

    @Test
    public void passwordLoginChecksTheInputFirst() {
        openLoginFromLauncher();
        // Each bad input is refused on the device with an immediate toast, so toast() is read
        // without waiting. The cases are an empty account, an email-like value the app rejects, an
        // 11-digit number it rejects as a phone, and text that is neither. The last case is a
        // valid phone with a blank password of two spaces.
        loginWithPassword("", "x");
        assertEquals(mLogin.getString(R.string.error_account_empty), toast());
        loginWithPassword("someone@bad", "x");
        assertEquals(mLogin.getString(R.string.error_email_incorrect), toast());
        loginWithPassword("12345678901", "x");
        assertEquals(mLogin.getString(R.string.err_phone_invalid), toast());
        loginWithPassword("abc", "x");
        assertEquals(mLogin.getString(R.string.error_account_incorrect), toast());
        loginWithPassword(newPhone(), "  ");
        assertEquals(mLogin.getString(R.string.err_pwd_empty), toast());
    }

    @Test
    public void unknownAccountsAndWrongPasswordsAreRefused() {
        String phone = newPhone();
        insertUser(phone, null, "abc12345");
        openLoginFromLauncher();

        // A fresh random phone has no row, so the refusal names the phone. An unknown email gets
        // the account message, and the known phone with a wrong password gets the password
        // message. No current user is set after any of them.
        loginWithPassword(newPhone(), "abc12345");
        awaitToast(mLogin, R.string.err_no_phone_exists);
        loginWithPassword("nobody" + phone + "@example.com", "abc12345");
        awaitToast(mLogin, R.string.err_no_account_exists);
        loginWithPassword(phone, "abc99999");
        awaitToast(mLogin, R.string.err_pwd_not_right);
        assertNull(UserManager.getInstance(mLogin).getUser());
    }

    @Test
    public void smsCodeLoginUsesTheCodeFromTheOutbox() {
        String phone = newPhone();
        insertUser(phone, null, "abc12345");
        openLoginFromLauncher();
        // Switches the screen to SMS-code login, which uses its own phone and code fields.
        mLogin.onLoginMethodClicked(null);

        type(mLogin, R.id.activity_login_phonenum, phone);
        mLogin.onSmsCodeClicked(null);
        // The code is read back from the backend's record of SMS sent to this phone.
        String code = AccountTestSupport.awaitCode(phone);
        type(mLogin, R.id.activity_login_smscode, code);
        mLogin.onLoginClicked(null);

        assertEquals(MainActivity.class.getName(), awaitStarted(mLogin).getComponent().getClassName());
        assertEquals(phone, UserManager.getInstance(mLogin).getUser().getPhonenum());
    }

    @Test
    public void smsCodeLoginRefusesAWrongCodeAndAnUnknownPhone() {
        String phone = newPhone();
        openLoginFromLauncher();
        mLogin.onLoginMethodClicked(null);
        type(mLogin, R.id.activity_login_phonenum, phone);
        // Pressing login with no code typed is refused on the device with a toast.
        mLogin.onLoginClicked(null);
        assertEquals(mLogin.getString(R.string.err_smscode_empty), toast());

        mLogin.onSmsCodeClicked(null);
        String code = AccountTestSupport.awaitCode(phone);
        // Types a code that always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(mLogin, R.id.activity_login_smscode, code.equals("000000") ? "111111" : "000000");
        mLogin.onLoginClicked(null);
        awaitToast(mLogin, R.string.err_smscode_invalid);

        // A second code is requested. awaitNewCode waits until it differs from the first, so the
        // old code is not reused.
        mLogin.onSmsCodeClicked(null);
        type(mLogin, R.id.activity_login_smscode, AccountTestSupport.awaitNewCode(phone, code));
        mLogin.onLoginClicked(null);
        // The code is accepted but the phone has no user row, so the login is still refused.
        awaitToast(mLogin, R.string.err_no_phone_exists);
        assertNull(UserManager.getInstance(mLogin).getUser());
    }

    /** With another screen still open, a login tells the open screens instead of opening Main. */
    @Test
    public void loginOverAnOpenScreenPostsTheLoginEvent() {
        String phone = newPhone();
        insertUser(phone, null, "abc12345");
        // The launcher is built and left open, so login has another screen beneath it.
        Robolectric.buildActivity(SelectTreeActivity.class).setup();
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountTestSupport.Events events = new AccountTestSupport.Events();
        // The recorder is registered before the login and unregistered in finally, so it never
        // receives events from later tests.
        EventBus.getDefault().register(events);
        try {
            loginWithPassword(phone, "abc12345");
            // No MainActivity intent is expected here, so the wait ends when the login screen
            // finishes itself.
            Cloud.await(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mLogin.isFinishing();
                }
            });
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // Exactly one signal was posted, and it is the login one.
        assertEquals(1, events.signals.size());
        assertEquals(UserStatusEvent.SINGAL_LOGIN, (int) events.signals.get(0));
    }

    @Test
    public void loginScreenOpensRegisterAndForgottenPassword() {
        openLoginFromLauncher();
        // The register entry lives in the toolbar menu, so it is reached through clickMenu instead
        // of a click handler.
        AccountTestSupport.clickMenu(mLogin, R.id.activity_login_toolbar, R.id.menu_register);
        assertEquals(RegisterActivity.class.getName(), awaitStarted(mLogin).getComponent().getClassName());
        mLogin.onForgetPwdClicked(null);
        assertEquals(ForgetPwdActivity.class.getName(), awaitStarted(mLogin).getComponent().getClassName());
    }

    /** Changing the password needs a login. */
    @Test
    public void accountSecurityOpensLoginOrChangePassword() {
        // Built directly with no current user, so the change-password row sends the user to login
        // first.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.onChangePwdClicked(null);
        assertEquals(LoginActivity.class.getName(), awaitStarted(account).getComponent().getClassName());

        String phone = newPhone();
        // The inserted row, converted to User, becomes the current user. With a user set, the same
        // row opens the change-password screen.
        UserManager.getInstance(account).setUser(
                insertUser(phone, null, "abc12345").toJavaObject(User.class));
        account.onChangePwdClicked(null);
        assertEquals(ChangePwdActivity.class.getName(), awaitStarted(account).getComponent().getClassName());
    }
}

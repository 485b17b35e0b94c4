/*
 * Drives the register screen under Robolectric against the Cloud backend. Each test reaches
 * RegisterActivity through the login screen's menu, types into its fields through
 * AccountTestSupport, then checks toasts, whether the screen is finishing and the stored user row.
 * The licence test clicks the two spans of the checkbox label and builds WebActivity from each
 * started intent. The country-code test lays out the list and checks the code handed back as the
 * activity result. setUp runs before each test, so the backend is up and older toasts cannot be
 * read as new ones.
 */
package com.torterio.android.treeknow.account;

import static com.torterio.android.treeknow.account.AccountTestSupport.awaitToast;
import static com.torterio.android.treeknow.account.AccountTestSupport.newPhone;
import static com.torterio.android.treeknow.account.AccountTestSupport.toast;
import static com.torterio.android.treeknow.account.AccountTestSupport.type;
import static com.torterio.android.treeknow.account.AccountTestSupport.userByPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;
import com.torterio.android.treeknow.ui.register.view.activity.CountryCodesActivity;
import com.torterio.android.treeknow.ui.register.view.activity.RegisterActivity;
import com.torterio.android.treeknow.ui.web.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** Register, country codes, and the licence pages in WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set by openRegister and read by fill and the assertions, so fill works only after
     * openRegister has run in the same test.
     */
    private RegisterActivity mRegister;

    @Before
    public void setUp() {
        // The tests reach the backend through userByPhone, awaitCode and the register call itself,
        // so it is brought up first.
        Cloud.ensureUp();
        // Keeps a toast from an earlier test from being taken as the latest one by toast() or
        // awaitToast.
        AccountTestSupport.clearToasts();
    }

    /** The login screen's menu item opens the register screen. */
    private RegisterActivity openRegister() {
        // setup() takes the login activity through create, start and resume, so its toolbar menu
        // exists before clickMenu.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountTestSupport.clickMenu(login, R.id.activity_login_toolbar, R.id.menu_register);
        // The register screen comes from the activity the menu tap started rather than from a
        // direct build, so the menu wiring is covered too.
        mRegister = AccountTestSupport.follow(login, RegisterActivity.class);
        return mRegister;
    }

    /**
     * Fills all four fields and taps register with a null view. Passing an empty string leaves a
     * field empty, which is how the validation cases are reached one at a time.
     */
    private void fill(String phone, String code, String pwd, String again) {
        type(mRegister, R.id.activity_register_phone, phone);
        type(mRegister, R.id.activity_register_smscode, code);
        type(mRegister, R.id.activity_register_pwd, pwd);
        type(mRegister, R.id.activity_register_pwd_again, again);
        mRegister.onRegisterClicked(null);
    }

    @Test
    public void registerSavesTheUserWithTheMd5Password() {
        String phone = newPhone();
        openRegister();
        // The register button starts disabled and becomes enabled only once the licence checkbox
        // is ticked.
        assertFalse(mRegister.findViewById(R.id.activity_register_btn).isEnabled());
        ((CheckBox) mRegister.findViewById(R.id.activity_register_checkbox)).setChecked(true);
        assertTrue(mRegister.findViewById(R.id.activity_register_btn).isEnabled());

        type(mRegister, R.id.activity_register_phone, phone);
        // Asking for a code disables the SMS button. awaitCode then reads the code issued for this
        // phone, so the real code can be typed.
        mRegister.onSmsCodeClicked(null);
        assertFalse(mRegister.findViewById(R.id.activity_register_smscode_btn).isEnabled());
        String code = AccountTestSupport.awaitCode(phone);
        fill(phone, code, "abc12345", "abc12345");

        // Success shows as the toast and as the activity finishing. The stored password must equal
        // the MD5 of the typed text, so saving plain text or another hash fails the last check.
        awaitToast(mRegister, R.string.register_success);
        assertTrue(mRegister.isFinishing());
        JSONObject row = userByPhone(phone);
        assertNotNull(row);
        assertEquals(EncryptionUtils.getMd5String("abc12345"), row.getString("password"));
    }

    @Test
    public void registerChecksTheInputAndTheCode() {
        String phone = newPhone();
        openRegister();
        // Each call breaks one field of an otherwise valid set, so the toast names that field's
        // check: empty phone, an 11-digit number the screen rejects, empty code, empty password, a
        // 2-character password (answered with the password hint), empty repeat, and a mismatch.
        fill("", "1", "abc12345", "abc12345");
        assertEquals(mRegister.getString(R.string.err_phone_empty), toast());
        fill("12345678901", "1", "abc12345", "abc12345");
        assertEquals(mRegister.getString(R.string.err_phone_invalid), toast());
        fill(phone, "", "abc12345", "abc12345");
        assertEquals(mRegister.getString(R.string.err_smscode_empty), toast());
        fill(phone, "1", "", "abc12345");
        assertEquals(mRegister.getString(R.string.err_pwd_empty), toast());
        fill(phone, "1", "ab", "ab");
        assertEquals(mRegister.getString(R.string.input_password_hint), toast());
        fill(phone, "1", "abc12345", "");
        assertEquals(mRegister.getString(R.string.err_pwd_again_empty), toast());
        fill(phone, "1", "abc12345", "abc12346");
        assertEquals(mRegister.getString(R.string.err_pwd_different), toast());

        // With every field valid, only the made-up code "1" is wrong; it is rejected and no user
        // row is written.
        fill(phone, "1", "abc12345", "abc12345");
        awaitToast(mRegister, R.string.err_smscode_invalid);
        assertNull(userByPhone(phone));
    }

    @Test
    public void licenceSpansOpenTheAssetPages() throws Exception {
        openRegister();
        TextView label = (TextView) mRegister.findViewById(R.id.activity_register_checkbox_label);
        // The label must carry exactly two ClickableSpans: the user protocol first, then the
        // privacy agreement.
        ClickableSpan[] spans = ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class);
        assertEquals(2, spans.length);

        spans[0].onClick(label);
        // getNextStartedActivity takes the intent off the shadow's queue, so each span's intent is
        // read right after its own click.
        Intent service = shadowOf(mRegister).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), service.getComponent().getClassName());
        assertEquals(mRegister.getString(R.string.user_protocol), service.getStringExtra("title"));
        assertPageOpens(service, "html/user_protocol.htm");

        spans[1].onClick(label);
        Intent privacy = shadowOf(mRegister).getNextStartedActivity();
        assertEquals(mRegister.getString(R.string.privacy_agreement), privacy.getStringExtra("title"));
        assertPageOpens(privacy, "html/privacy_agreement.htm");
    }

    static void assertPageOpens(Intent intent, String asset) throws Exception {
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.activity_web_webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(view).getLastLoadedUrl());
        InputStream page = web.getAssets().open(asset);
        assertTrue(page.read() > 0);
        page.close();
    }

    @Test
    public void countryCodesListsTheArrayAndReturnsThePickedCode() {
        CountryCodesActivity activity = Robolectric.buildActivity(CountryCodesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_country_codes_recyclerview);
        String[] codes = activity.getResources().getStringArray(R.array.country_codes);
        // One adapter item for each entry of the country_codes string array.
        assertEquals(codes.length, list.getAdapter().getItemCount());

        // RecyclerView makes no child views until it is measured and laid out, so a 480x4000 pass
        // is forced to get a holder for position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View item = list.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) item.findViewById(R.id.item_country_code_list_name)).getText().toString();
        // Clicking the row must finish the activity with RESULT_OK and the code in the "code"
        // extra.
        item.findViewById(R.id.item_country_code_list_click).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Entries are read as name, "+", code. The expected code is the part after the "+" of the
        // entry whose name matches the clicked row; for "X+86" and name "X", substring(2) gives
        // "86". If several entries match, the last one wins.
        String expected = null;
        for (String code : codes) {
            if (code.startsWith(name + "+")) {
                expected = code.substring(name.length() + 1);
            }
        }
        assertEquals(expected, shadowOf(activity).getResultIntent().getStringExtra("code"));
    }
}

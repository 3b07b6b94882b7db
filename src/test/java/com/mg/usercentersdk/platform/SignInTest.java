/*
 * Each test starts a GameActivity, waits for the app info to list third-party logins, and calls
 * LoginGame, which starts a WrapperActivity that shows the registration dialog. The helpers from
 * TestSupport find views by tag, type text, click, capture toasts and count native calls. A
 * finished sign-in is judged from the latest values passed to native methods such as
 * APIGetUserNameJNI and from the hosting wrapper finishing. Refusals are checked as toasts that
 * leave the same dialog on top. Lost network is simulated by clearing the connectivity manager's
 * active network and then restoring the saved one.
 */
package com.mg.usercentersdk.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.widget.WrapperActivity;
import com.nortevio.GameActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import support.TestSupport.UserCentre;

/** The SDK's sign-in screens, opened from the game as a player meets them. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final UserCentre userCentre = new UserCentre();

    private final Application app = RuntimeEnvironment.getApplication();
    private GameActivity game;
    private WrapperActivity wrapper;
    private NetworkInfo online;

    @Before
    public void openTheSignIn() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Polls until the third-party list is filled, so the registration dialog is built with its
        // icon row, which the icon test expects to hold five views.
        waitFor(() -> !MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin().isEmpty());
        game.LoginGame();
        // Returns the WrapperActivity that game started, which hosts the dialogs.
        wrapper = started(game, WrapperActivity.class);
    }

    private static String text(Dialog dialog, String tag) {
        return ((TextView) view(dialog, tag)).getText().toString();
    }

    private void signedInAs(String account) throws InterruptedException {
        // Waits until the name passed to native code equals the account. It then checks that the
        // reported id matches the platform's user info, that the head URL is empty and that the
        // hosting wrapper is finishing.
        waitFor(() -> account.equals(last("APIGetUserNameJNI")));
        assertEquals(MGSdkPlatform.getInstance().getUserInfo().getId(), last("APIGetUserIdJNI"));
        assertEquals("", last("APIGetUserHeadUrlJNI"));
        assertTrue(WrapperActivity.getInstance().isFinishing());
    }

    private Dialog next(Dialog current) throws InterruptedException {
        // Polls until a dialog other than current is on top and skips any progress dialog shown
        // while a request runs.
        waitFor(() -> latestDialog() != current && !(latestDialog() instanceof android.app.ProgressDialog));
        return latestDialog();
    }

    @Test
    public void registerThenPassTheRealNameCheck() throws Exception {
        Dialog register = latestDialog();
        type(register, "mg_sdk_login_dialog_userid_edittext", "new_player");
        type(register, "mg_sdk_login_dialog_password_edittext", "secret1");
        click(register, "mg_sdk_quick_register_button");
        // Registering finishes the first wrapper and starts a second one that hosts the real-name
        // dialog.
        WrapperActivity antiHost = started(wrapper, WrapperActivity.class);
        assertTrue(wrapper.isFinishing());
        Dialog anti = latestDialog();
        // A minor's ID and a five-digit number both get the same format toast, and neither the
        // dialog nor its host closes.
        for (String idCard : new String[]{MINOR_ID, "12345"}) {
            assertEquals("您当前填写身份信息格式有误，请核实身份信息后再次进行实名认证，感谢配合。",
                    toastAfter(() -> submitRealName(anti, idCard)));
            assertTrue(anti.isShowing());
            assertFalse(antiHost.isFinishing());
        }
        submitRealName(anti, ADULT_ID);
        signedInAs("new_player");
    }

    @Test
    public void visitorAccountRegistersAfterItsBackAndRegisterButtons() throws Exception {
        Dialog register = latestDialog();
        click(register, "mg_sdk_visitor_login_button");
        Dialog visitor = next(register);
        // The visitor dialog is filled in advance with the platform's visitor account and
        // password.
        assertEquals(MGSdkPlatform.getInstance().getVisitorInfo().getAccount(), text(visitor, "mg_sdk_login_dialog_userid_edittext"));
        assertEquals(MGSdkPlatform.getInstance().getVisitorInfo().getPsd(), text(visitor, "mg_sdk_login_dialog_password_edittext"));
        click(visitor, "mg_sdk_visitor_back_button");
        // The visitor screen's own back button leads to a new AccountRegisterDialog, while
        // mg_sdk_btn_back below shows the same one again.
        Dialog fresh = next(visitor);
        assertTrue(fresh instanceof AccountRegisterDialog);
        assertFalse(visitor.isShowing());

        click(fresh, "mg_sdk_visitor_login_button");
        visitor = next(fresh);
        click(visitor, "mg_sdk_btn_back");
        waitFor(fresh::isShowing);
        assertFalse(visitor.isShowing());

        click(fresh, "mg_sdk_visitor_login_button");
        visitor = next(fresh);
        String account = text(visitor, "mg_sdk_login_dialog_userid_edittext");
        click(visitor, "mg_sdk_visitor_login_button");
        started(wrapper, WrapperActivity.class);
        submitRealName(latestDialog(), ADULT_ID);
        signedInAs(account);
    }

    @Test
    public void accountLoginAndTheServersRefusals() throws Exception {
        // Finishes the wrapper from setup so that signIn can run its own flow; logging out and in
        // again then gives a fresh dialog for an account that already exists.
        wrapper.finish();
        signIn(game, "login_player");
        game.Logout();
        game.LoginGame();
        wrapper = started(game, WrapperActivity.class);
        Dialog register = latestDialog();
        type(register, "mg_sdk_login_dialog_userid_edittext", "login_player");
        type(register, "mg_sdk_login_dialog_password_edittext", "secret1");
        // Registering a name that is already taken only gives a toast.
        assertEquals("该帐号已被注册", toastAfter(() -> click(register, "mg_sdk_quick_register_button")));

        click(register, "mg_sdk_account_login_button");
        Dialog login = latestDialog();
        assertTrue(login instanceof LoginDialog);
        click(login, "mg_sdk_btn_back");
        assertTrue(register.isShowing());
        click(register, "mg_sdk_account_login_button");
        Dialog again = latestDialog();
        type(again, "mg_sdk_login_dialog_userid_edittext", "login_player");
        type(again, "mg_sdk_login_dialog_password_edittext", "wrong12");
        assertEquals("帐号或密码错误", toastAfter(() -> click(again, "mg_sdk_login_button")));
        type(again, "mg_sdk_login_dialog_password_edittext", "secret1");
        // Counting first lets waitFor tell the new report apart from the one left by the earlier
        // signIn.
        int before = calls("APIGetUserNameJNI");
        click(again, "mg_sdk_login_button");
        waitFor(() -> calls("APIGetUserNameJNI") > before);
        signedInAs("login_player");
    }

    /** Clicking sends nothing: it only toasts the string. */
    private void refused(Dialog dialog, String button, int stringId) throws InterruptedException {
        assertEquals(app.getString(stringId), toastAfter(() -> click(dialog, button)));
        // assertSame shows that no new dialog replaced this one.
        assertSame(dialog, latestDialog());
    }

    private void offline(boolean offline) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Saves the live network only when going offline, so offline(true) must come before
        // offline(false) or null would be restored.
        if (offline)
            online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(offline ? null : online);
    }

    private void accountRules(Dialog dialog, String button) throws InterruptedException {
        // Each row holds an account, a password and the expected string id kept as text. A
        // five-character account is refused where six pass, and so are a hyphen, a five-character
        // password and a non-ASCII password.
        String[][] cases = {
                {"", "secret1", String.valueOf(R.string.mg_sdk_username_password_no_null)},
                {"abc12", "secret1", String.valueOf(R.string.login_view_sign_up_account_len_error)},
                {"abc-123", "secret1", String.valueOf(R.string.login_view_sign_up_user_name_error)},
                {"abc123", "12345", String.valueOf(R.string.login_view_sign_up_password_length_error)},
                {"abc123", "密码密码密码", String.valueOf(R.string.login_view_sign_up_password_error)}};
        for (String[] c : cases) {
            type(dialog, "mg_sdk_login_dialog_userid_edittext", c[0]);
            type(dialog, "mg_sdk_login_dialog_password_edittext", c[1]);
            refused(dialog, button, Integer.parseInt(c[2]));
        }
        // Valid input is then refused once while offline and once with the terms box cleared.
        type(dialog, "mg_sdk_login_dialog_userid_edittext", "abc123");
        type(dialog, "mg_sdk_login_dialog_password_edittext", "secret1");
        offline(true);
        refused(dialog, button, R.string.mg_sdk_network_hint);
        offline(false);
        ((CheckBox) view(dialog, "mg_sdk_check_item")).setChecked(false);
        refused(dialog, button, R.string.mg_sdk_observe_term);
    }

    @Test
    public void eachScreenChecksWhatWasTypedBeforeSending() throws Exception {
        Dialog register = latestDialog();
        accountRules(register, "mg_sdk_quick_register_button");
        ((CheckBox) view(register, "mg_sdk_check_item")).setChecked(true);
        click(register, "mg_sdk_visitor_login_button");
        accountRules(next(register), "mg_sdk_visitor_login_button");

        // Shown directly rather than reached through a button.
        Dialog login = new LoginDialog(wrapper, register);
        login.show();
        refused(login, "mg_sdk_login_button", R.string.mg_sdk_username_password_no_null);
        type(login, "mg_sdk_login_dialog_userid_edittext", "abc123");
        type(login, "mg_sdk_login_dialog_password_edittext", "secret1");
        offline(true);
        refused(login, "mg_sdk_login_button", R.string.mg_sdk_network_hint);
        offline(false);
        ((CheckBox) view(login, "mg_sdk_check_item")).setChecked(false);
        refused(login, "mg_sdk_login_button", R.string.mg_sdk_observe_term);

        Dialog anti = new AntiAdditionDialog(wrapper);
        anti.show();
        // Empty fields give the card-ID error.
        refused(anti, "mg_sdk_submit_certification_button", R.string.mg_sdk_anti_addition_cardId_error);
        type(anti, "mg_sdk_anti_name_edittext", "张三");
        type(anti, "mg_sdk_anti_Idcard_edittext", ADULT_ID);
        offline(true);
        refused(anti, "mg_sdk_submit_certification_button", R.string.mg_sdk_network_hint);
        offline(false);

        BindEmailDialog bind = new BindEmailDialog(wrapper);
        // This test uses 2, while the binding test uses 0 for email and 1 for phone.
        bind.bindType = 2;
        bind.show();
        type(bind, "bind_number_edit_test", "13800000000");
        refused(bind, "mg_sdk_bind_button", R.string.mg_sdk_verification_code_no_null);
        type(bind, "verification_code_edit_test", "123456");
        offline(true);
        refused(bind, "mg_sdk_bind_button", R.string.mg_sdk_network_hint);
        offline(false);
        ((CheckBox) view(bind, "mg_sdk_check_item")).setChecked(false);
        refused(bind, "mg_sdk_bind_button", R.string.mg_sdk_observe_term);
    }

    @Test
    public void bindAnEmailAndAPhoneWithTheirCodes() throws Exception {
        wrapper.finish();
        signIn(game, "binder");
        // Each row holds a bindType, a valid address, a malformed one and the user-info boolean
        // that turns true on success.
        String[][] kinds = {{"0", "player@mail.example", "player@mail", "bindEmail"}, {"1", "13800000000", "1380000000", "bindPhone"}};
        for (String[] kind : kinds) {
            game.LoginGame();
            wrapper = started(game, WrapperActivity.class);
            BindEmailDialog bind = new BindEmailDialog(wrapper, latestDialog());
            bind.bindType = Integer.parseInt(kind[0]);
            bind.show();
            type(bind, "bind_number_edit_test", kind[2]);
            refused(bind, "get_verification_code_button", kind[0].equals("0")
                    ? R.string.login_view_bind_email_bad_email : R.string.login_view_bind_email_bad_iphone);
            type(bind, "bind_number_edit_test", kind[1]);
            // Sending a code disables the button and shows a countdown label that starts with
            // "已发送(".
            assertEquals("验证码已发送", toastAfter(() -> click(bind, "get_verification_code_button")));
            Button getCode = view(bind, "get_verification_code_button");
            assertTrue(getCode.getText().toString(), getCode.getText().toString().startsWith("已发送("));
            assertFalse(getCode.isEnabled());

            // The rule returns the code it issued for this address, and a leading "0" makes a
            // wrong one.
            String code = userCentre.code(kind[1]);
            type(bind, "verification_code_edit_test", "0" + code);
            assertEquals("验证码错误", toastAfter(() -> click(bind, "mg_sdk_bind_button")));
            type(bind, "verification_code_edit_test", code);
            int told = calls("APIGetUserNameJNI");
            assertEquals("绑定成功", toastAfter(() -> click(bind, "mg_sdk_bind_button")));
            assertTrue(ReflectionHelpers.<Boolean>getField(MGSdkPlatform.getInstance().getUserInfo(), kind[3]));
            // A successful binding reports the user name to native code exactly once more and
            // finishes the wrapper.
            assertEquals(told + 1, calls("APIGetUserNameJNI"));
            assertTrue(wrapper.isFinishing());
        }
    }

    private ImageView icon(Dialog register, String tag) {
        return view(register, tag);
    }

    @Test
    public void phoneIconSignsInWithACode() throws Exception {
        icon(latestDialog(), "Phone_48X48").performClick();
        Dialog phone = latestDialog();
        assertEquals(View.VISIBLE, ((LinearLayout) view(phone, "mg_sdk_user_agreement_layout")).getVisibility());
        assertEquals(app.getString(R.string.mg_sdk_phone_login), text(phone, "mg_sdk_bind_button"));
        type(phone, "bind_number_edit_test", "13900000000");
        assertEquals("验证码已发送", toastAfter(() -> click(phone, "get_verification_code_button")));
        // The code is stored under "+86-" plus the number, which is also the account name that
        // ends up signed in.
        type(phone, "verification_code_edit_test", userCentre.code("+86-13900000000"));
        click(phone, "mg_sdk_bind_button");
        signedInAs("+86-13900000000");
    }

    @Test
    public void thirdPartyIconsReachTheirServices() throws Exception {
        AccountRegisterDialog register = (AccountRegisterDialog) latestDialog();
        LinearLayout row = view(register, "mg_sdk_login_thirdViewLayout");
        assertEquals(5, row.getChildCount());
        ImageView loaded = new ImageView(wrapper);
        // The loader sets a placeholder at once and replaces it when the first entry's bitmap
        // arrives.
        MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin().get(0).getIconLoader().attachBitmapTo(loaded);
        Drawable placeholder = loaded.getDrawable();
        waitFor(() -> loaded.getDrawable() != placeholder);

        for (String name : new String[]{"QQ", "WeiXin", "FaceBook", "Google"}) {
            // Cleared each round so that only this click's LoginSDK failure, which names the
            // service, is checked.
            ShadowLog.clear();
            icon(register, name + "_48X48").performClick();
            assertTrue(name, ShadowLog.getLogsForTag("LoginSDK").stream()
                    .anyMatch(log -> log.msg.equals("LoginThrid onFailed s = " + name + " sign-in is not available here")));
        }
        ShadowLog.clear();
        ImageView qq = icon(register, "QQ_48X48");
        // A tag with a suffix makes the click log nothing.
        qq.setTag("QQ_48X48_1");
        register.onThirdLoginClick(qq);
        assertTrue(ShadowLog.getLogsForTag("LoginSDK").isEmpty());

        ImageView unreachable = new ImageView(wrapper);
        // The icon's URL fails to load, so the drawable set at attach time must stay.
        new ThirdLogin("QQ", "http://127.0.0.1:1/QQ.png").getIconLoader().attachBitmapTo(unreachable);
        Drawable kept = unreachable.getDrawable();
        Thread.sleep(200);
        waitFor(() -> true);
        assertSame(kept, unreachable.getDrawable());

        // Emptying the list and rebuilding the row hides both the row and the dividing line.
        MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin().clear();
        register.initThridView();
        assertEquals(0, row.getChildCount());
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.GONE, ((View) view(register, "mg_sdk_third_party_dividing_line")).getVisibility());
    }

    @Test
    public void agreementLinksToThePrivacyUrl() {
        TextView agreement = latestDialog().findViewById(R.id.agreement);
        URLSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class);
        // Exactly one link is expected, pointing at the privacy URL.
        assertEquals(Arrays.asList("http://127.0.0.1:8686/privacy.html"),
                Arrays.stream(links).map(URLSpan::getURL).collect(java.util.stream.Collectors.toList()));
        assertTrue(agreement.getMovementMethod() instanceof LinkMovementMethod);
    }
}

package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mg.usercentersdk.widget.WrapperActivity;
import com.nortevio.GameActivity;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.usercentre.UserCentreServer;

/** What the tests share: the user-centre stand-in, waiting for replies, the native records, the screens. */
public final class TestSupport {
    public static final String ADULT_ID = "110101199001011234";
    public static final String MINOR_ID = "110101" + (LocalDate.now().getYear() - 10) + "01011234";

    /** Runs the user-centre stand-in on the port the SDK's settings name. */
    public static class UserCentre extends ExternalResource {
        public UserCentreServer server;

        @Override
        protected void before() throws Throwable {
            replace(new UserCentreServer(UserCentreServer.DEFAULT_PORT));
        }

        @Override
        protected void after() {
            replace(null);
        }

        /** Stops the running stand-in and starts next, if any. */
        public void replace(UserCentreServer next) {
            if (server != null)
                server.stop();
            server = next;
            if (next != null)
                next.start();
        }

        /** The code the stand-in last sent to an address (it prints it to its console). */
        public String code(String address) {
            Map<String, String> codes = ReflectionHelpers.getField(server, "codes");
            return codes.get(address);
        }
    }

    /** Runs the main looper until the condition holds: requests answer from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** How often a native of the game stand-in was called, and its last arguments. */
    public static int calls(String name) {
        return Integer.parseInt(System.getProperty("game." + name + ".count", "0"));
    }

    public static String last(String name) {
        return System.getProperty("game." + name);
    }

    /** The text of the toast the action leads to, once it is shown. */
    public static String toastAfter(Runnable action) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity that from started, started the way Android would. */
    public static <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static <V extends View> V view(Dialog dialog, String tag) {
        return (V) dialog.getWindow().getDecorView().findViewWithTag(tag);
    }

    public static void type(Dialog dialog, String tag, String text) {
        TextView field = view(dialog, tag);
        field.setText(text);
    }

    public static void click(Dialog dialog, String tag) {
        view(dialog, tag).performClick();
    }

    /** Registers a new account from the game's sign-in and passes the real-name check as an adult. */
    public static void signIn(GameActivity game, String account) throws InterruptedException {
        game.LoginGame();
        WrapperActivity wrapper = started(game, WrapperActivity.class);
        Dialog register = latestDialog();
        type(register, "mg_sdk_login_dialog_userid_edittext", account);
        type(register, "mg_sdk_login_dialog_password_edittext", "secret1");
        click(register, "mg_sdk_quick_register_button");
        started(wrapper, WrapperActivity.class);
        submitRealName(latestDialog(), ADULT_ID);
        waitFor(() -> account.equals(last("APIGetUserNameJNI")));
    }

    public static void submitRealName(Dialog anti, String idCard) {
        type(anti, "mg_sdk_anti_name_edittext", "张三");
        type(anti, "mg_sdk_anti_Idcard_edittext", idCard);
        click(anti, "mg_sdk_submit_certification_button");
    }
}

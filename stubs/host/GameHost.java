/*
 * Stand-in for the device that hosts the game: starts it as Android does (the launcher activity,
 * GameActivity, under Robolectric) with the user-centre stand-in running, prints the app's log as
 * it goes, then what reached the native game stand-in.
 *
 * Run: mvn -q test -Dtest=GameHost
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.mg.usercentersdk.MGSdkPlatform;
import com.nortevio.GameActivity;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.usercentre.UserCentreServer;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UserCentreServer userCentre = new UserCentreServer(UserCentreServer.DEFAULT_PORT);
        userCentre.start();
        try {
            // Android keeps the latest connectivity broadcast and hands it to each new receiver.
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            for (int i = 0; i < 100 && MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin().isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            game.pause().stop().destroy();
        } finally {
            userCentre.stop();
        }
        System.out.println("--- what reached the native game stand-in (libgame) ---");
        Map<String, String> calls = new TreeMap<>();
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("game."))
                calls.put(name, System.getProperty(name));
        calls.forEach((name, value) -> System.out.println(name + " = " + value));
        if (calls.isEmpty())
            System.out.println("(nothing)");
    }
}

/*
 * Opens up to four screens in a row. Each hop builds the activity named by the current intent,
 * lets its main looper run, prints the title and the visible texts, then takes the next activity
 * it started as the next intent. The keystore and server are set up once, before the first screen.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: mvn -q test -Dtest=Start [-Dscreen=Activity]. Installs the device stand-ins,
 * starts the stand-in server, launches the screen in Robolectric, follows the screens it opens and
 * prints the texts each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        standin.AndroidKeyStoreStandIn.install();
        standin.StandInServer.start();
        String screen = System.getProperty("screen", "LicenseMainActivity");
        // A bare name is taken as a class in app.auth, so LicenseMainActivity becomes
        // app.auth.LicenseMainActivity; a dotted name is used as it is.
        Intent intent = new Intent().setClassName("app.auth", screen.contains(".") ? screen : "app.auth." + screen);
        // Stops when a screen starts no activity or after four screens, so screens that open each
        // other cannot loop forever.
        for (int hop = 0; intent != null && hop < 4; hop++) {
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Advances the main looper by 500 ms of simulated time so that posted and delayed work
            // runs before the views are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("== " + activity.getClass().getName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}

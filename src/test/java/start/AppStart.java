/*
 * Starts the local servers, points the update check at the update page, then launches
 * FirstActivity under Robolectric. For each activity it prints the class name and every visible
 * piece of text. It then advances the main looper until the app starts another activity, opens
 * that one, and stops once 5 s pass with none.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltanix.safety.activity.FirstActivity;
import com.jaltanix.safety.util.UpDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.LocalServer;
import standin.UpdatePage;

/**
 * Starts the app: the stand-in servers (the update check pointed at the UpdatePage stand-in), then
 * the launcher activity under Robolectric (the Android host here). Prints each screen it reaches
 * and its visible text, following the screens the app opens by itself.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer.ensureStarted();
        // This static field is set before any activity is built, so the update check made during
        // startup uses the local URL.
        UpDate.urlUpdate = LocalServer.BASE + UpdatePage.PATH;
        Activity screen = Robolectric.buildActivity(FirstActivity.class).setup().get();
        while (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView(), "   ");
            Intent next = null;
            // At most 50 steps of 100 ms of looper time; getNextStartedActivity removes the intent
            // it returns, so each screen is opened once.
            for (int i = 0; i < 50 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Only explicit intents work here: getComponent is null for an implicit one, which
            // would throw.
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("== waiting for the user");
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextView subclasses, so their labels print too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

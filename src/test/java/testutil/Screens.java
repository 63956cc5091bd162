/*
 * Opens activities from intents with Robolectric, pulls the intents the app started, and reads
 * text from views and from the latest popup.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Opens the screens the app starts, as Android would, and reads what they show. */
public class Screens {

    /** Creates, starts and resumes the activity of the intent. */
    public static Activity open(Intent intent) throws Exception {
        // Needs an explicit component; asSubclass throws ClassCastException if that class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the app started last, opened. */
    public static Activity next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so next and nextScreenName each
        // consume one started screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started");
        }
        return open(intent);
    }

    public static String nextScreenName() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Drops everything up to the last dot, so ".activity.FirstActivity" gives "FirstActivity".
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The text of the popup shown last, or null when none shows. */
    public static String popup() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content view must be a TextView, or the cast throws.
        return pop == null || !pop.isShowing() ? null : ((TextView) pop.getContentView()).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, android.view.View row, int id) {
        // Looks only inside the given row view, such as one item of a list.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

package standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * Fills a gap of the Android host (Robolectric keeps sticky broadcasts but does not remove them):
 * removeStickyBroadcast drops the stored sticky intent, as Android does, so that a receiver
 * registered later no longer gets it. Registered in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowContextImplSticky extends ShadowContextImpl {

    /**
     * This stub removes the matching intent without checking the BROADCAST_STICKY permission,
     * unlike Android, which throws SecurityException when the caller lacks it.
     */
    @Implementation
    protected void removeStickyBroadcast(Intent intent) {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("stickyIntents");
            field.setAccessible(true);
            Map<?, Intent> sticky = (Map<?, Intent>) field.get(instrumentation);
            synchronized (sticky) {
                for (Iterator<Intent> it = sticky.values().iterator(); it.hasNext();) {
                    if (it.next().filterEquals(intent)) {
                        it.remove();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

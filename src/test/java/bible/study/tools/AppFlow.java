package bible.study.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user would: from the launcher, through the screens each one starts. */
final class AppFlow {

    private AppFlow() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning user (the intro was seen once) opens the app from the launcher. */
    static HomeActivity openHome() {
        AppHelper.INSTANCE.getPreferences(app()).edit().putInt("numRun", 1).commit();
        Robolectric.buildActivity(ShemaiahFormerly.class).setup();
        return follow(HomeActivity.class);
    }

    /** Builds the screen that the app started last, which must be of the given type. */
    static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Lets loaders on background threads finish and the main looper run what they post. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric keeps earlier tests' screens; AppCompat would recreate them on a night mode change. */
    static void forgetOpenScreens() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }
}

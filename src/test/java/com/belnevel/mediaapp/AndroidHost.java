package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.content.FileProvider;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part that Robolectric leaves to its caller: each test starts the app as a new process
 * would, and the system creates the audio service when MainActivity binds it.
 */
public final class AndroidHost {
    private AndroidHost() {}

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every
     * test new data folders: a new test forgets the roots of the last one, as a new process would.
     */
    private static void forget(Class<?> singletonClass, String fieldName) throws Exception {
        Field field = singletonClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        // The first argument is null since the field is static. The next getter then builds a new
        // instance.
        field.set(null, null);
    }

    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>)cache.get(null)).clear();
    }

    /**
     * Starts MainActivity as in a new process: the per-process MediaRouter and Cast context of an
     * earlier test are gone, and the system serves the audio service MainActivity binds.
     */
    public static MainActivity startMainActivity() throws Exception {
        // Both are static singletons that would otherwise carry the previous test's state into
        // this one.
        forget(MediaRouter.class, "sGlobal");
        forget(CastContext.class, "mSharedInstance");
        // Must come before the activity is built, because its onCreate binds the service right
        // away.
        serveAudioService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RemoteControlAudioService serveAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RemoteControlAudioService.class);
        ServiceController<RemoteControlAudioService> controller =
                Robolectric.buildService(RemoteControlAudioService.class, intent).create();
        // Robolectric creates no service on bindService. Registering the binder from onBind lets
        // the bind deliver it to the connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RemoteControlAudioService.class), controller.get().onBind(intent));
        return controller.get();
    }
}

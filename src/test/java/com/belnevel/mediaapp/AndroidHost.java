package com.belnevel.mediaapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part that Robolectric leaves to its caller: the system creates the audio service
 * when MainActivity binds it, and hands its binder back.
 */
public final class AndroidHost {
    private AndroidHost() {}

    /**
     * FileProvider keeps each authority's roots in a static cache, while Robolectric gives every
     * test new data folders: a new test forgets the roots of the last one, as a new process would.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>)cache.get(null)).clear();
    }

    public static RemoteControlAudioService serveAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RemoteControlAudioService.class);
        ServiceController<RemoteControlAudioService> controller =
                Robolectric.buildService(RemoteControlAudioService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, RemoteControlAudioService.class), controller.get().onBind(intent));
        return controller.get();
    }
}

package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import dalvik.system.DelegateLastClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;
import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
public class ApiModelOutlineTest {
    public static class DisplayService extends CastRemoteDisplayLocalService {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void helpersHandBackWhatThePlatformGives() {
        PriorityQueue<Integer> queue = Trace$$ExternalSyntheticApiModelOutline0.m(Comparator.reverseOrder());
        queue.add(1);
        queue.add(3);
        queue.add(2);
        assertEquals(3, (int)queue.poll());

        ClassLoader parent = getClass().getClassLoader();
        DelegateLastClassLoader loader = Trace$$ExternalSyntheticApiModelOutline0.m("/data/app/plugin.apk", parent);
        assertSame(parent, loader.getParent());

        DisplayService service = Robolectric.buildService(DisplayService.class).create().get();
        service.sendStickyBroadcast(new Intent("kz.tele2.tv.STICKY").putExtra("n", 7));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {}
        };
        Intent sticky = Trace$$ExternalSyntheticApiModelOutline0.m(service, receiver,
                new IntentFilter("kz.tele2.tv.STICKY"), Context.RECEIVER_NOT_EXPORTED);
        assertEquals(7, sticky.getIntExtra("n", 0));
        assertTrue(Trace$$ExternalSyntheticApiModelOutline0.m(service, AudioManager.class) instanceof AudioManager);
    }
}

/*
 * Robolectric tests that call the static helpers of Trace$$ExternalSyntheticApiModelOutline0 and
 * check that each gives what the platform call behind it would. The helpers checked are a priority
 * queue ordered by the given comparator, a DelegateLastClassLoader with the given parent, the
 * sticky intent returned by registerReceiver, a system service looked up by class, and attribute
 * data saved on a view.
 */
package androidx.tracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import dalvik.system.DelegateLastClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Comparator;
import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
public class ApiModelOutlineTest {
    /**
     * A concrete subclass is needed to build the service with Robolectric; onBind returns null
     * because no test binds it.
     */
    public static class DisplayService extends CastRemoteDisplayLocalService {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    @Test
    public void helpersHandBackWhatThePlatformGives() {
        // With reverseOrder the largest element leaves first, so after adding 1, 3 and 2 the first
        // poll returns 3.
        PriorityQueue<Integer> queue = Trace$$ExternalSyntheticApiModelOutline0.newPriorityQueue(Comparator.reverseOrder());
        queue.add(1);
        queue.add(3);
        queue.add(2);
        assertEquals(3, (int)queue.poll());

        ClassLoader parent = getClass().getClassLoader();
        DelegateLastClassLoader loader = Trace$$ExternalSyntheticApiModelOutline0.newDelegateLastClassLoader("/data/app/plugin.apk", parent);
        // The loader must keep exactly the parent it was given.
        assertSame(parent, loader.getParent());

        DisplayService service = Robolectric.buildService(DisplayService.class).create().get();
        // Sent before any receiver is registered, so the registerReceiver call below must return
        // this intent with its extra n=7.
        service.sendStickyBroadcast(new Intent("kz.tele2.tv.STICKY").putExtra("n", 7));
        // Does nothing: only the value returned by registerReceiver is checked.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {}
        };
        Intent sticky = Trace$$ExternalSyntheticApiModelOutline0.registerReceiver(service, receiver,
                new IntentFilter("kz.tele2.tv.STICKY"), Context.RECEIVER_NOT_EXPORTED);
        assertEquals(7, sticky.getIntExtra("n", 0));
        // Only the type of the service found for AudioManager.class is checked.
        assertTrue(Trace$$ExternalSyntheticApiModelOutline0.getSystemService(service, AudioManager.class) instanceof AudioManager);
    }

    @Test
    public void recyclerViewAttributeDataReachesThePlatform() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView view = new RecyclerView(context);
        // A one-entry styleable array, so the saved attribute map should hold exactly
        // android.R.attr.text.
        int[] styleable = {android.R.attr.text};
        AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Films").build();
        TypedArray values = context.obtainStyledAttributes(attributes, styleable);
        // The platform keeps and shows attribute data only while the view-attribute debug setting is on.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        try {
            // The two trailing zeros are the default style attribute and the default style
            // resource.
            Trace$$ExternalSyntheticApiModelOutline0.saveAttributeDataForStyleable(view, context, styleable, attributes, values, 0, 0);
            assertEquals(Collections.singleton(android.R.attr.text), view.getAttributeSourceResourceMap().keySet());
        } finally {
            // Restored in finally so later tests run with the setting off even if the assertion
            // fails; the TypedArray is then recycled.
            ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
            values.recycle();
        }
    }
}

package androidx.tracing;

import android.adservices.customaudience.CustomAudience;
import android.adservices.measurement.DeletionRequest;
import android.adservices.measurement.WebSourceParams;
import android.adservices.measurement.WebSourceRegistrationRequest;
import android.adservices.measurement.WebTriggerParams;
import android.adservices.measurement.WebTriggerRegistrationRequest;
import android.adservices.topics.GetTopicsRequest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

import dalvik.system.DelegateLastClassLoader;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Each builder here belongs to the ad services APIs and can only be created where those
     * classes exist.
     */
    public static CustomAudience.Builder m() {
        return new CustomAudience.Builder();
    }

    public static DeletionRequest.Builder m_3() {
        return new DeletionRequest.Builder();
    }

    public static WebSourceParams.Builder m(Uri uri) {
        return new WebSourceParams.Builder(uri);
    }

    public static WebSourceRegistrationRequest.Builder m(List arrayList, Uri uri) {
        return new WebSourceRegistrationRequest.Builder(arrayList, uri);
    }

    public static WebTriggerParams.Builder m_4(Uri uri) {
        return new WebTriggerParams.Builder(uri);
    }

    public static WebTriggerRegistrationRequest.Builder m_5(List arrayList, Uri uri) {
        return new WebTriggerRegistrationRequest.Builder(arrayList, uri);
    }

    public static GetTopicsRequest.Builder m_6() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Uses the overload that takes a flags argument, which exists only from API 26; the flags are
     * passed through unchanged and the sticky Intent or null is returned.
     */
    public static Intent m(CastRemoteDisplayLocalService service, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return service.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * DelegateLastClassLoader looks in its own path before the parent, unlike the usual
     * parent-first order; it exists only from API 27.
     */
    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    /**
     * Class-based getSystemService exists only from API 23 and returns null for a class the
     * platform does not provide.
     */
    public static Object m(CastRemoteDisplayLocalService castRemoteDisplayLocalService, Class cls) {
        return castRemoteDisplayLocalService.getSystemService(cls);
    }

    /**
     * The comparator-only PriorityQueue constructor appeared in API 24; older levels need the
     * capacity-plus-comparator form.
     */
    public static PriorityQueue m(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void m_7() {
    }

    /**
     * saveAttributeDataForStyleable exists only from API 29.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static void m$3() {
    }

    public static void m$4() {
    }

    public static void m$5() {
    }
}

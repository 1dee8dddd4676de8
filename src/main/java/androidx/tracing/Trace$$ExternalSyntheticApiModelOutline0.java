/*
 * Static pass-through helpers: each one either constructs an Android platform object (ad-services
 * request builders, a class loader, a priority queue) from its arguments or calls one platform
 * method on a receiver the caller supplies, and returns that result. No state is held between
 * calls and no method depends on another, so they can be called in any order. Arguments pass
 * through without null checks or validation.
 */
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
    public static CustomAudience.Builder newCustomAudienceBuilder() {
        return new CustomAudience.Builder();
    }

    public static DeletionRequest.Builder newDeletionRequestBuilder() {
        return new DeletionRequest.Builder();
    }

    /**
     * The registration URI goes straight to the builder constructor, so any rejection of a bad
     * value comes from the platform class, not from this helper.
     */
    public static WebSourceParams.Builder newWebSourceParamsBuilder(Uri registrationUri) {
        return new WebSourceParams.Builder(registrationUri);
    }

    /**
     * The raw List is passed on without any check of its element type.
     */
    public static WebSourceRegistrationRequest.Builder newWebSourceRegistrationRequestBuilder(List sourceParams, Uri topOriginUri) {
        return new WebSourceRegistrationRequest.Builder(sourceParams, topOriginUri);
    }

    public static WebTriggerParams.Builder newWebTriggerParamsBuilder(Uri registrationUri) {
        return new WebTriggerParams.Builder(registrationUri);
    }

    public static WebTriggerRegistrationRequest.Builder newWebTriggerRegistrationRequestBuilder(List triggerParams, Uri destination) {
        return new WebTriggerRegistrationRequest.Builder(triggerParams, destination);
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }

    /**
     * Flags go unchanged to the three-argument registerReceiver overload, and the returned Intent
     * is whatever that call returns, null included.
     */
    public static Intent registerReceiver(CastRemoteDisplayLocalService service, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return service.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * The dex path and parent go straight to the constructor, so the class lookup order is decided
     * by that class.
     */
    public static DelegateLastClassLoader newDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    /**
     * The service comes back as Object, and callers must cast it to serviceClass themselves.
     */
    public static Object getSystemService(CastRemoteDisplayLocalService service, Class serviceClass) {
        return service.getSystemService(serviceClass);
    }

    /**
     * The queue starts empty and orders its raw elements by the given comparator.
     */
    public static PriorityQueue newPriorityQueue(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    public static void m_7() {
    }

    /**
     * All six arguments are forwarded in the same order to the RecyclerView's own method.
     */
    public static void saveAttributeDataForStyleable(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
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

/*
 * Gets one location fix from the Google Play Services fused location provider and hands it to a
 * listener, or reports an error string instead. init checks permission, then builds and connects a
 * GoogleApiClient. Once connected, a settings check runs for a high-accuracy request; if it
 * succeeds, updates are requested, and the first location delivered triggers removal of updates
 * and is passed on. Every state change and every listener call happens under the instance's
 * monitor. mStoped is set by stopLocationHelper and is re-checked at the settings and update
 * steps, so a late callback tears down instead of moving forward. The static getLastKnownLocation
 * separately picks the most accurate cached fix from LocationManager, and static wrappers route
 * the Play Services calls through SafeDK logging and timing.
 */
package com.appnext.base.utils;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.appnext.base.Wrapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.SettingsApi;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.List;

/**
 * One instance holds at most one client, one connection handler and one location listener at a
 * time, all replaced together by init and cleared together by teardown.
 */
public class LocationHelper {

    /**
     * Used only as a prefix in the error sent when building the client throws.
     */
    protected static final String TAG = "LocationHelper";

    /**
     * Each session ends in one of these calls. All call sites run inside
     * synchronized(LocationHelper.this), so an implementation holds the helper's lock; because
     * Java monitors are reentrant, it may call init or stopLocationHelper from inside the
     * callback.
     */
    public interface onLocationChanged {
        void onLocationSuccess(Location location);

        void onError(String error);
    }

    /**
     * May stay null, in which case results and errors are dropped. It must be set before init, or
     * the "no location permissions" error from init is lost.
     */
    private onLocationChanged mOnLocationChanged;

    /**
     * Plain field write without the lock, so it should be set before any session begins.
     */
    public void setOnLocationChanged(onLocationChanged onLocationChanged) {
        mOnLocationChanged = onLocationChanged;
    }

    /**
     * The permission check runs before any client is built, so missing permission is reported
     * through onError rather than thrown. Clearing mStoped lets init restart the helper after
     * stopLocationHelper. A client left from an earlier init is torn down first.
     */
    public void init() {
        // Same monitor the connection, settings, update and listener callbacks take, so init
        // cannot interleave with a callback halfway through.
        synchronized (LocationHelper.this) {
            // Either fine or coarse permission is enough. Without one, no client is built and
            // mStoped keeps its earlier value.
            if (!hasPermission()) {
                sendOnError("no location permissions");
                return;
            }
            // Cleared only after permission passes, so a refused init leaves a stopped helper
            // stopped.
            mStoped = false;
            // mLocationListenerHandler is not reset here. If a listener existed, it stays set
            // until startLocationUpdates replaces it or the pending removal callback clears it.
            if (mGoogleApiClient != null) {
                stopLocationUpdates();
            }
            initGoogleApiClient();
        }
    }


    /**
     * Current client. It is null before init and after teardown finishes. While an asynchronous
     * removal is pending, it can still point at the client being torn down.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * A fresh handler is made on each build, so callbacks from an earlier client go to an earlier
     * handler object. That handler still works on the shared fields under the same lock.
     */
    private LocationHelperGoogleApiClientHandler mGoogleApiClientHandler;
    /**
     * Non-null means updates were requested on the current client. stopLocationUpdates uses this
     * to choose between asynchronous removal and an immediate disconnect.
     */
    private LocationHelperLocationListenerHandler mLocationListenerHandler;
    /**
     * Rebuilt on each settings check and read right after by checkLocationSettings.
     */
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Set only by stopLocationHelper and cleared only by init. Each asynchronous step checks it
     * before doing more work.
     */
    private boolean mStoped;

    /**
     * connect is asynchronous. The outcome arrives later through onConnected or onConnectionFailed
     * on the handler built just before.
     */
    private void initGoogleApiClient() {
        if (buildGoogleApiClient()) {
            apiClientConnect(mGoogleApiClient);
        } else {
            sendOnError(TAG + "  Google Api LocationServices not available");
        }
    }

    /**
     * Returns false only when building throws. The builder wrappers pass null through, and the
     * Builder constructor here never yields null.
     */
    private boolean buildGoogleApiClient() {
        // Create an instance of GoogleAPIClient.
        try {
            mGoogleApiClientHandler = new LocationHelperGoogleApiClientHandler();
            mGoogleApiClient = builderBuild(
                    builderAddApi(
                            builderAddOnConnectionFailedListener(
                                    builderAddConnectionCallbacks(
                                            new GoogleApiClient.Builder(ContextUtil.getContext()),
                                            mGoogleApiClientHandler),
                                    mGoogleApiClientHandler),
                            LocationServices.API));
        } catch (Throwable ex) {
            // The exception is only logged here; initGoogleApiClient turns the false result into
            // an onError call.
            Wrapper.logException(ex);
            return false;
        }
        return true;
    }

    /**
     * One object serves as both the connection callbacks and the failure listener, so all three
     * connection outcomes reach the same helper state.
     */
    private class LocationHelperGoogleApiClientHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
        @Override
        @SuppressLint("all")
        public void onConnected(Bundle bundle) {
            synchronized (LocationHelper.this) {
                checkLocationSettings();
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Suspension is treated as final. The client is torn down and an error is reported; no
            // reconnect is attempted.
            synchronized (LocationHelper.this) {
                stopLocationUpdates();
                sendOnError("Connection suspended");
            }
        }

        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            // Logging happens before taking the lock; only teardown and error delivery need it.
            Wrapper.log("Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
            synchronized (LocationHelper.this) {
                stopLocationUpdates();
                sendOnError(connectionResult.getErrorMessage());
            }
        }
    }

    /**
     * Desired interval of 1000 ms. The fastest interval below is 1000 / 2 = 500 ms by long
     * division.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1 * 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Builds a new object on each call, so the settings check and the update request use separate
     * requests with the same values. The setter wrappers change the request in place, so their
     * return values are not needed.
     */
    private static LocationRequest getNewLocationRequest() {
        // When the location SDK is disabled, this is null. The setter wrappers then return a
        // placeholder without touching it, and the method returns null.
        LocationRequest mLocationRequest = createLocationRequest();
        locationRequestSetInterval(mLocationRequest, UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequestSetFastestInterval(mLocationRequest, FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        locationRequestSetPriority(mLocationRequest, LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * The builder and the request come from the wrappers, so with the SDK disabled the field
     * receives a placeholder from settingsBuilderBuild rather than a real request.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = createLocationSettingsBuilder();
        settingsBuilderAddLocationRequest(builder, getNewLocationRequest());
        mLocationSettingsRequest = settingsBuilderBuild(builder);
    }

    private void checkLocationSettings() {
        // A stop may have arrived while connecting. stopLocationHelper removes nothing when no
        // listener exists yet, so the client is disconnected here instead.
        if (mStoped) {
            stopLocationUpdates();
        } else {
            try {
                buildLocationSettingsRequest();
                // The settings result arrives later through the callback. If the SDK is disabled,
                // the wrappers return null, no callback is registered, and the session sends
                // neither a location nor an error.
                pendingResultSetResultCallback(
                        settingsApiCheckLocationSettings(getSettingsApi(), mGoogleApiClient, mLocationSettingsRequest),
                        new ResultCallback<LocationSettingsResult>() {
                            @Override
                            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                                synchronized (LocationHelper.this) {
                                    // The Status goes through a wrapper that can return a
                                    // placeholder, and handleSettingsResult treats a null status
                                    // as success.
                                    handleSettingsResult(settingsResultGetStatus(locationSettingsResult));
                                }
                            }

                            // Measured wrapper around getStatus. When the location SDK is
                            // disabled, it returns an empty Status object from DexBridge instead
                            // of calling the result.
                            private Status settingsResultGetStatus(LocationSettingsResult result) {
                                Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationSettingsResult;->getStatus()Lcom/google/android/gms/common/api/Status;");
                                if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                                    return (Status) DexBridge.generateEmptyObject("Lcom/google/android/gms/common/api/Status;");
                                }
                                StartTimeStats stats = StartTimeStats.getInstance();
                                stats.startMeasure("com.google.android.gms.location",
                                        "Lcom/google/android/gms/location/LocationSettingsResult;->getStatus()Lcom/google/android/gms/common/api/Status;");
                                Status status = result.getStatus();
                                stats.stopMeasure("Lcom/google/android/gms/location/LocationSettingsResult;->getStatus()Lcom/google/android/gms/common/api/Status;");
                                return status;
                            }
                        });
            } catch (Throwable ex) {
                // Exceptions from building or sending the check are only logged; onError is not
                // called on this path.
                Wrapper.logException(ex);
            }
        }
    }

    /**
     * Chooses among three outcomes: already stopped, settings satisfied, or not satisfied. Any
     * code other than SUCCESS, including one that needs user resolution, tears down and reports
     * the status message; no resolution is attempted. A null status reads as SUCCESS through
     * statusGetStatusCode, so updates start.
     */
    private void handleSettingsResult(Status status) {
        if (mStoped) {
            stopLocationUpdates();
        } else {
            if (statusGetStatusCode(status) == CommonStatusCodes.SUCCESS) {
                startLocationUpdates();
            } else {
                stopLocationUpdates();
                sendOnError(statusGetStatusMessage(status));
            }
        }
    }

    @SuppressLint("all")
    private void startLocationUpdates() {
        if (mStoped) {
            stopLocationUpdates();
        } else {
            try {
                // The listener is stored before the request is sent. A stop arriving before the
                // request result then takes the asynchronous removal path for this listener.
                mLocationListenerHandler = new LocationHelperLocationListenerHandler();
                // The request result only reports whether registration worked. Locations
                // themselves arrive through mLocationListenerHandler.
                pendingResultSetResultCallback(
                        fusedRequestLocationUpdates(getFusedLocationApi(), mGoogleApiClient, getNewLocationRequest(), mLocationListenerHandler)
                        , new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                synchronized (LocationHelper.this) {
                                    handleLocationUpdatesResult(status);
                                }
                            }
                        });
            } catch (Throwable ex) {
                // Logged only; mLocationListenerHandler may already be set, so a later stop still
                // tries to remove it.
                Wrapper.logException(ex);
            }
        }
    }

    /**
     * Only failure needs action here. On success, the listener is already registered and the first
     * location ends the session.
     */
    private void handleLocationUpdatesResult(Status status) {
        if (mStoped) {
            stopLocationUpdates();
        } else {
            // statusIsSuccess returns false for a null status, so a missing status counts as
            // failure here, unlike in handleSettingsResult.
            if (!statusIsSuccess(status)) {
                stopLocationUpdates();
                sendOnError(statusGetStatusMessage(status));
            }
        }
    }

    /**
     * Registered once per startLocationUpdates; a new object is made each time, so removal targets
     * the exact listener that was registered.
     */
    private class LocationHelperLocationListenerHandler implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // One fix per session. Removal of updates is issued first, then the location is handed
            // to the listener while the lock is still held.
            synchronized (LocationHelper.this) {
                stopLocationUpdates();
                sendOnLocationSuccess(location);
            }
        }
    }

    /**
     * Sets the flag even when no listener exists. A client still connecting is then torn down by
     * checkLocationSettings when onConnected fires.
     */
    public void stopLocationHelper() {
        synchronized (LocationHelper.this) {
            mStoped = true;
            // Without a listener, teardown is left to the next guarded step rather than done here.
            if (mLocationListenerHandler != null) {
                stopLocationUpdates();
            }
        }
    }

    /**
     * Teardown has two paths. If a listener was registered, its removal is asynchronous and the
     * client is disconnected only inside the removal callback, so mGoogleApiClient stays set until
     * that runs; the callback disconnects the client it was asked about, and clears the fields
     * only if init has not built another since. With no listener there is nothing to remove, so
     * the client is disconnected and cleared at once.
     */
    private void stopLocationUpdates() {
        try {
            if (mLocationListenerHandler != null) {
                // The client is captured now, so the callback disconnects the client this removal
                // was issued on, even if init has replaced the field by then.
                final GoogleApiClient client = mGoogleApiClient;
                // If the SDK is disabled, the wrapper returns null and no callback is registered.
                // The client then stays connected and the fields stay set.
                pendingResultSetResultCallback(fusedRemoveLocationUpdates(getFusedLocationApi(), client, mLocationListenerHandler)
                        , new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                synchronized (LocationHelper.this) {
                                    try {
                                        // Another path may already have disconnected the client
                                        // by the time this callback runs.
                                        if (client != null) {
                                            if (apiClientIsConnected(client)) {
                                                apiClientDisconnect(client);
                                            }
                                        }
                                        // Identity comparison: the fields are cleared only when
                                        // they still belong to this removal's client.
                                        if (mGoogleApiClient == client) {
                                            mGoogleApiClient = null;
                                            mGoogleApiClientHandler = null;
                                            mLocationListenerHandler = null;
                                        }
                                    } catch (Throwable ex) {
                                        Wrapper.logException(ex);
                                    }
                                }
                            }

                            // Local null-safe wrapper for isConnected. Unlike the location
                            // wrappers, it has no SDK-enabled check.
                            private boolean apiClientIsConnected(GoogleApiClient client) {
                                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient;->isConnected()Z");
                                if (client == null) {
                                    return false;
                                }
                                return client.isConnected();
                            }
                        });
            } else {
                // Here no listener was ever registered on this client, so a direct disconnect is
                // enough and mLocationListenerHandler is already null.
                if (mGoogleApiClient != null) {
                    apiClientDisconnect(mGoogleApiClient);
                    mGoogleApiClient = null;
                    mGoogleApiClientHandler = null;
                }
            }
        } catch (Throwable ex) {
            Wrapper.logException(ex);
        }
    }

    /**
     * Needs no Play Services client and no session. It returns null without permission, when no
     * enabled provider has a cached fix, or if anything throws.
     */
    public static Location getLastKnownLocation() {
        try {
            if (hasPermission()) {
                LocationManager mLocationManager = (LocationManager) ContextUtil.getContext().getSystemService(Context.LOCATION_SERVICE);
                // true limits the list to enabled providers, so disabled ones are never queried
                // for a cached fix.
                List<String> providers = mLocationManager.getProviders(true);
                Location bestLocation = null;
                for (String provider : providers) {
                    Location l = mLocationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }
                    // A lower accuracy value means a smaller radius, so it wins. For example, with
                    // cached fixes of 12 m from one provider and 40 m from another, the 12 m fix
                    // is kept; on a tie, the one seen first stays.
                    if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                        bestLocation = l;
                    }
                }
                return bestLocation;
            } else {
                return null;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Asks twice through DataUtils, so either fine or coarse permission passes the check.
     */
    private static boolean hasPermission() {
        return (DataUtils.appHasPermission(ContextUtil.getContext(), permission.ACCESS_FINE_LOCATION) || DataUtils.appHasPermission(ContextUtil.getContext(), permission.ACCESS_COARSE_LOCATION));
    }

    /**
     * Listener may be null; in that case the fix is dropped.
     */
    private void sendOnLocationSuccess(Location location) {
        if (mOnLocationChanged != null) {
            mOnLocationChanged.onLocationSuccess(location);
        }
    }

    /**
     * Listener may be null; in that case the error is dropped.
     */
    private void sendOnError(String error) {
        if (mOnLocationChanged != null) {
            mOnLocationChanged.onError(error);
        }
    }

    // SafeDK instrumentation wrappers around Google Play Services calls
    public static PendingResult fusedRemoveLocationUpdates(FusedLocationProviderApi api, GoogleApiClient googleApiClient, LocationListener locationListener) {
        // Returns null when the location SDK is disabled. pendingResultSetResultCallback ignores a
        // null result, so no removal callback runs in that case.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderApi;->removeLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderApi;->removeLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        // The call is timed with StartTimeStats between startMeasure and stopMeasure; the same
        // pattern repeats in the other location wrappers.
        PendingResult<Status> result = api.removeLocationUpdates(googleApiClient, locationListener);
        stats.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderApi;->removeLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        return result;
    }

    public static PendingResult fusedRequestLocationUpdates(FusedLocationProviderApi api, GoogleApiClient googleApiClient, LocationRequest locationRequest, LocationListener locationListener) {
        // Null when the SDK is disabled, so startLocationUpdates registers no status callback and
        // never hears whether registration worked.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderApi;->requestLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationRequest;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderApi;->requestLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationRequest;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        PendingResult<Status> result = api.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
        stats.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderApi;->requestLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationRequest;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        return result;
    }

    public static GoogleApiClient.Builder builderAddApi(GoogleApiClient.Builder builder, Api api) {
        // The builder wrappers have no SDK-enabled check. They only guard against a null builder
        // and pass null through the chain.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient$Builder;->addApi(Lcom/google/android/gms/common/api/Api;)Lcom/google/android/gms/common/api/GoogleApiClient$Builder;");
        return builder==null?null:builder.addApi(api);
    }

    public static GoogleApiClient.Builder builderAddConnectionCallbacks(GoogleApiClient.Builder builder, GoogleApiClient.ConnectionCallbacks callbacks) {
        // Passes a null builder through as null, like the other builder wrappers.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient$Builder;->addConnectionCallbacks(Lcom/google/android/gms/common/api/GoogleApiClient$ConnectionCallbacks;)Lcom/google/android/gms/common/api/GoogleApiClient$Builder;");
        return builder==null?null:builder.addConnectionCallbacks(callbacks);
    }

    public static GoogleApiClient.Builder builderAddOnConnectionFailedListener(GoogleApiClient.Builder builder, GoogleApiClient.OnConnectionFailedListener listener) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient$Builder;->addOnConnectionFailedListener(Lcom/google/android/gms/common/api/GoogleApiClient$OnConnectionFailedListener;)Lcom/google/android/gms/common/api/GoogleApiClient$Builder;");
        return builder==null?null:builder.addOnConnectionFailedListener(listener);
    }

    public static GoogleApiClient builderBuild(GoogleApiClient.Builder builder) {
        // A null builder yields a null client, which apiClientConnect then skips.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient$Builder;->build()Lcom/google/android/gms/common/api/GoogleApiClient;");
        return builder==null?null:builder.build();
    }

    public static void apiClientConnect(GoogleApiClient client) {
        // A null client is skipped, so no connection callback ever fires for it.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient;->connect()V");
        if(client==null)
            return;
        client.connect();
    }

    public static void apiClientDisconnect(GoogleApiClient client) {
        // A null client is skipped; teardown then continues by clearing fields.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient;->disconnect()V");
        if(client==null)
            return;
        client.disconnect();
    }

    public static LocationRequest createLocationRequest() {
        // Returns null rather than a placeholder when disabled. The setter wrappers then skip the
        // null request without dereferencing it.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;-><init>()V");
        LocationRequest request = new LocationRequest();
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;-><init>()V");
        return request;
    }

    /**
     * When disabled, returns an empty LocationRequest from DexBridge and leaves the given request
     * untouched.
     */
    public static LocationRequest locationRequestSetFastestInterval(LocationRequest request, long interval) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setFastestInterval(interval);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    /**
     * Same guard as the fastest-interval setter: when disabled, the request passed in is never
     * dereferenced.
     */
    public static LocationRequest locationRequestSetInterval(LocationRequest request, long interval) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setInterval(interval);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    /**
     * The priority is passed through unchanged; getNewLocationRequest passes
     * PRIORITY_HIGH_ACCURACY.
     */
    public static LocationRequest locationRequestSetPriority(LocationRequest request, int priority) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setPriority(priority);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    public static LocationSettingsRequest.Builder settingsBuilderAddLocationRequest(LocationSettingsRequest.Builder builder, LocationRequest locationRequest) {
        // Returns null when disabled, before dereferencing the builder, so the null builder from
        // createLocationSettingsBuilder causes no exception.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationSettingsRequest$Builder;->addLocationRequest(Lcom/google/android/gms/location/LocationRequest;)Lcom/google/android/gms/location/LocationSettingsRequest$Builder;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationSettingsRequest$Builder;->addLocationRequest(Lcom/google/android/gms/location/LocationRequest;)Lcom/google/android/gms/location/LocationSettingsRequest$Builder;");
        LocationSettingsRequest.Builder result = builder.addLocationRequest(locationRequest);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationSettingsRequest$Builder;->addLocationRequest(Lcom/google/android/gms/location/LocationRequest;)Lcom/google/android/gms/location/LocationSettingsRequest$Builder;");
        return result;
    }

    public static LocationSettingsRequest settingsBuilderBuild(LocationSettingsRequest.Builder builder) {
        // When disabled, returns an empty LocationSettingsRequest from DexBridge, so
        // buildLocationSettingsRequest stores a placeholder rather than null.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationSettingsRequest$Builder;->build()Lcom/google/android/gms/location/LocationSettingsRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationSettingsRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationSettingsRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationSettingsRequest$Builder;->build()Lcom/google/android/gms/location/LocationSettingsRequest;");
        LocationSettingsRequest request = builder.build();
        stats.stopMeasure("Lcom/google/android/gms/location/LocationSettingsRequest$Builder;->build()Lcom/google/android/gms/location/LocationSettingsRequest;");
        return request;
    }

    public static LocationSettingsRequest.Builder createLocationSettingsBuilder() {
        // Null when disabled. The two wrappers above check the SDK flag before touching it.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationSettingsRequest$Builder;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationSettingsRequest$Builder;-><init>()V");
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        stats.stopMeasure("Lcom/google/android/gms/location/LocationSettingsRequest$Builder;-><init>()V");
        return builder;
    }

    public static void pendingResultSetResultCallback(PendingResult pendingResult, ResultCallback callback) {
        // A null pending result means no callback is ever registered, so that step of the session
        // simply ends there.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/PendingResult;->setResultCallback(Lcom/google/android/gms/common/api/ResultCallback;)V");
        if(pendingResult==null)
            return;
        pendingResult.setResultCallback(callback);
    }

    public static PendingResult settingsApiCheckLocationSettings(SettingsApi api, GoogleApiClient googleApiClient, LocationSettingsRequest locationSettingsRequest) {
        // Null when disabled, which stops the session before any settings result arrives.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/SettingsApi;->checkLocationSettings(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationSettingsRequest;)Lcom/google/android/gms/common/api/PendingResult;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/SettingsApi;->checkLocationSettings(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationSettingsRequest;)Lcom/google/android/gms/common/api/PendingResult;");
        PendingResult<LocationSettingsResult> result = api.checkLocationSettings(googleApiClient, locationSettingsRequest);
        stats.stopMeasure("Lcom/google/android/gms/location/SettingsApi;->checkLocationSettings(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationSettingsRequest;)Lcom/google/android/gms/common/api/PendingResult;");
        return result;
    }

    public static int statusGetStatusCode(Status status) {
        // A null status reads as SUCCESS, so handleSettingsResult goes on to start updates.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/Status;->getStatusCode()I");
        return status==null?CommonStatusCodes.SUCCESS:status.getStatusCode();
    }

    public static String statusGetStatusMessage(Status status) {
        // A null status yields an empty String object from DexBridge, which is then passed to
        // onError.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/Status;->getStatusMessage()Ljava/lang/String;");
        return status==null?(String) DexBridge.generateEmptyObject("Ljava/lang/String;"):status.getStatusMessage();
    }

    public static boolean statusIsSuccess(Status status) {
        // Null reads as failure, the opposite of the default in statusGetStatusCode.
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/Status;->isSuccess()Z");
        return status != null && status.isSuccess();
    }

    public static FusedLocationProviderApi getFusedLocationApi() {
        // Reads the static FusedLocationApi field under measurement; null when disabled.
        Logger.d("GoogleLocation|SafeDK: SField> Lcom/google/android/gms/location/LocationServices;->FusedLocationApi:Lcom/google/android/gms/location/FusedLocationProviderApi;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationServices;->FusedLocationApi:Lcom/google/android/gms/location/FusedLocationProviderApi;");
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        stats.stopMeasure("Lcom/google/android/gms/location/LocationServices;->FusedLocationApi:Lcom/google/android/gms/location/FusedLocationProviderApi;");
        return api;
    }

    public static SettingsApi getSettingsApi() {
        // Reads the static SettingsApi field under measurement; null when disabled.
        Logger.d("GoogleLocation|SafeDK: SField> Lcom/google/android/gms/location/LocationServices;->SettingsApi:Lcom/google/android/gms/location/SettingsApi;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationServices;->SettingsApi:Lcom/google/android/gms/location/SettingsApi;");
        SettingsApi api = LocationServices.SettingsApi;
        stats.stopMeasure("Lcom/google/android/gms/location/LocationServices;->SettingsApi:Lcom/google/android/gms/location/SettingsApi;");
        return api;
    }

    // SafeDK-measured class initialization
    static
    {
        // The log line is written on every class load; measurement and initClassState run only
        // when the appnext SDK is enabled.
        Logger.d("AppNext|SafeDK: Execution> Lcom/appnext/base/utils/LocationHelper;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.appnext")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.appnext", "Lcom/appnext/base/utils/LocationHelper;-><clinit>()V");
            // initClassState has an empty body, so the enabled check changes only whether timing
            // is recorded.
            initClassState();
            stats.stopMeasure("Lcom/appnext/base/utils/LocationHelper;-><clinit>()V");
        }
    }

    /**
     * Empty hook called from the static initializer; adding code here makes it run only when the
     * appnext SDK is enabled.
     */
    static void initClassState()
    {

    }
}

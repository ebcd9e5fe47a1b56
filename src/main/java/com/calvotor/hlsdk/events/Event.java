/*
 * Collects analytics events in memory as small JSON objects and serialises them, with device, app
 * and session details, into one JSON payload string. Every registerEvent overload lower-cases the
 * name, wraps it with timestamps through createJsonEvent and appends the result to mEventData,
 * which generateEventData reads without clearing. Touch samples are packed per screen id into a
 * TouchEvent bit buffer of up to MAX_SIZE entries, and closeTouchEvents turns a buffer into a
 * single Base64 tch event on the same queue. Rejected input is signalled by a false or null
 * return, usually with a type recorded through Error.setLastError.
 */
package com.calvotor.hlsdk.events;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.Display;
import android.view.WindowManager;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.identification.internal.KeysListener;
import com.calvotor.hlsdk.identification.internal.Properties;
import com.calvotor.hlsdk.identification.internal.SessionState;
import com.calvotor.hlsdk.network.Connectivity;
import com.calvotor.hlsdk.stream.BitStreamOutputStream;
import com.calvotor.hlsdk.utilities.Base64Coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event
{
    /**
     * Queued event objects in registration order; getEventData hands out this same list, not a
     * copy.
     */
    private List<JSONObject> mEventData;
    /**
     * Touch buffers keyed by screen id; registerTouchEvent and the removal in closeTouchEvents
     * synchronize on this map.
     */
    private HashMap<String, TouchEvent> mTouchEvents;

    /**
     * A non-static inner class, so each buffer belongs to one Event; bitStream packs samples into
     * byteStream, whose bytes closeTouchEvents later encodes.
     */
    public class TouchEvent
    {
        /**
         * Sample cap per screen: once size reaches it, further samples are refused and full is
         * set, so a screen holds at most 10000 samples.
         */
        public static final int MAX_SIZE = 10000;

        public BitStreamOutputStream bitStream;

        public ByteArrayOutputStream byteStream;

        /**
         * Samples written so far; sent as cnt.
         */
        int size = 0;

        // Set once the buffer has overflowed.
        boolean full = false;
    }

    public Event()
    {
        mEventData = new ArrayList<JSONObject>();
        mTouchEvents = new HashMap<String, TouchEvent>();
    }

    /**
     * Builds the envelope shared by every event type; put can throw JSONException, which both
     * formatters catch.
     */
    private JSONObject createJsonEvent(final String symbol) throws Exception
    {
        JSONObject event = new JSONObject();

        // The number of milliseconds that have elapsed since 1 January 1970 00:00:00 UT.
        // Note:This is a UNIX timestamp
        event.put("t", System.currentTimeMillis());

        // The number of milliseconds since the system was booted.
        event.put("ts", SystemClock.elapsedRealtime());

        // The name is stored as passed; the registerEvent methods lower-case it first.
        event.put("e", symbol);
        return event;
    }

    /**
     * Compares as int and narrows the bound back to short, e.g. 9000 within 0..8191 gives 8191 and
     * -5 gives 0. Callers pass ranges matching the bit widths written next: 13 bits hold 0..8191
     * and 8 bits hold 0..255.
     */
    private short clamp(final short v, final int min, final int max)
    {
        if (v < min)
        {
            return (short) min;
        }
        if (v > max)
        {
            return (short) max;
        }
        return v;
    }

    private JSONObject formatEventDataAsJsonObject(final String symbol, final String value,
        final Logging.DebugChannel channel)
    {
        JSONObject event = null;

        try
        {
            if (symbol == null || symbol.length() == 0 || value == null || value.length() == 0)
            {
                Logging.log(channel, Logging.Level.ERROR,
                    "Unable to format JSON object if Event or Value is null");
                Error.setLastError(Error.Type.INVALID_PARAMETERS);
                return null;
            }

            event = createJsonEvent(symbol);
            event.put("p", value);
        }
        catch (JSONException j)
        {
            Logging.log(channel, Logging.Level.ERROR,
                "JSONException exception raised when restoring event logs %s", j.getMessage());
            Error.setLastError(Error.Type.EXCEPTION);
            return null;
        }
        catch (Throwable t)
        {
            Logging.log(channel, Logging.Level.ERROR,
                "Throwable exception raised when restoring event logs %s", t.getMessage());
            Error.setLastError(Error.Type.EXCEPTION);
            return null;
        }

        return event;
    }

    private JSONObject formatEventDataAsJsonObject(final String symbol, final JSONObject value,
        final Logging.DebugChannel channel)
    {
        JSONObject event = null;

        try
        {
            if (symbol == null || symbol.length() == 0)
            {
                Logging.log(channel, Logging.Level.ERROR,
                    "Unable to format JSON object with null data");
                return null;
            }

            event = createJsonEvent(symbol);
            if (value != null)
            {
                event.put("p", value);
            }
        }
        catch (JSONException j)
        {
            Logging.log(channel, Logging.Level.ERROR,
                "JSONException exception raised when restoring event logs %s", j.getMessage());
            Error.setLastError(Error.Type.EXCEPTION);
            return null;
        }
        catch (Throwable t)
        {
            Logging.log(channel, Logging.Level.ERROR,
                "Throwable exception raised when restoring event logs %s", t.getMessage());
            Error.setLastError(Error.Type.EXCEPTION);
            return null;
        }

        return event;
    }

    /**
     * Appends in order without checking for duplicates; a null list throws from addAll.
     */
    public void appendEventData(final List<JSONObject> events)
    {
        mEventData.addAll(events);
    }

    public void clearEvents()
    {
        mEventData.clear();
    }

    /**
     * Ends a screen's touch buffer and turns it into one tch event; returns false for an unknown
     * id or a close failure, and true without queuing anything when no bytes were written, in
     * which case the entry stays in the map.
     */
    public boolean closeTouchEvents(final String screenId, final Logging.DebugChannel channel)
    {
        final TouchEvent event = mTouchEvents.get(screenId);
        if (event == null)
        {
            Logging.log(channel, Logging.Level.ERROR, "Screen id=" + screenId + " was never logged");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }
        try
        {
            event.bitStream.close();
        }
        catch (IOException e)
        {
            Error.setLastError(Error.Type.EXCEPTION);
            return false;
        }
        if (event.byteStream.toByteArray().length > 0)
        {
            final HashMap<String, String> eventData = new HashMap<String, String>();
            eventData.put("id", screenId);
            // ff is 1 if any sample was refused for a full buffer, and cnt is the number of
            // samples actually packed, at most MAX_SIZE.
            eventData.put("ff", event.full ? "1" : "0");
            eventData.put("cnt", String.valueOf(event.size));
            // The packed bytes travel as Base64 text under d.
            eventData.put("d", new String(Base64Coder.encode(event.byteStream.toByteArray())));
            // Removed before registering, so the next touch on this screen starts a new buffer
            // even if registering fails.
            synchronized (mTouchEvents)
            {
                mTouchEvents.remove(screenId);
            }
            // Goes through the map overload, which lower-cases keys; these keys are already lower
            // case, so they pass unchanged.
            return registerEvent("tch", eventData,
                channel);
        }
        return true;
    }

    public boolean eventsRegistered()
    {
        return mEventData.size() != 0;
    }

    /**
     * Builds the payload string from session, device and app details plus all queued events,
     * returning null when there is no context, no current keys or no session identifier. Values go
     * into an insertion-ordered map, so a later put with the same key replaces an earlier one.
     */
    public String generateEventData(final Map<String, String> customEvents,
        final String sessionSubKey)
    {
        if (Properties.context() == null)
        {
            return null;
        }
        KeysListener.Components components = KeysListener.currentKeys();
        if (components == null)
        {
            return null;
        }

        // A non-null sessionSubKey selects the sub-key form of the session identifier.
        final String session = sessionSubKey == null ?
            SessionState.identifier() :
            SessionState.identifier(sessionSubKey);
        if (session == null)
        {
            return null;
        }

        // getISO3Language throws MissingResourceException when the locale has no three-letter
        // code; the payload then carries Unknown.
        String isoLanguage;
        try
        {
            isoLanguage = Locale.getDefault().getISO3Language().replace('"', '\'');
        }
        catch (MissingResourceException m)
        {
            isoLanguage = "Unknown";
        }

        // Every double quote in these strings becomes a single quote, e.g. a model ab"c is sent as
        // ab'c.
        String isoCountry = Locale.getDefault().getCountry().replace('"', '\'');

        String osVersion = android.os.Build.VERSION.RELEASE.replace('"', '\'');
        String appPackage = Properties.context()
                                      .getApplicationContext()
                                      .getPackageName()
                                      .replace('"', '\'');
        String brand = android.os.Build.MANUFACTURER.replace('"', '\'');
        String model = android.os.Build.MODEL.replace('"', '\'');
        Map<String, Object> builtInKeys = new LinkedHashMap<String, Object>();
        // Reserved slot 0 holds the session id, slots 1 and 2 the wall-clock and since-boot times
        // in milliseconds, and slot 3 the session start time from SessionState.
        builtInKeys.put(Keys.ReservedKeys[0], session);
        builtInKeys.put(Keys.ReservedKeys[1],
            System.currentTimeMillis());
        builtInKeys.put(Keys.ReservedKeys[2],
            SystemClock.elapsedRealtime());
        builtInKeys.put(Keys.ReservedKeys[3],
            SessionState.sessionStartTime());
        builtInKeys.put(Keys.ReservedKeys[6], appPackage);
        // Slots 7 and 17 carry fixed literals set here, whatever the device.
        builtInKeys.put(Keys.ReservedKeys[7], "no");
        builtInKeys.put(Keys.ReservedKeys[12], Properties.gameId());
        builtInKeys.put(Keys.ReservedKeys[18],
            Platform.getShortCode(Properties.platform()));
        builtInKeys.put(Keys.ReservedKeys[19], isoCountry);
        builtInKeys.put(Keys.ReservedKeys[10], components.KeyIdentifier);
        builtInKeys.put(Keys.ReservedKeys[11],
            components.TrackingLimited ? "yes" : "no");
        builtInKeys.put(Keys.ReservedKeys[14], isoLanguage);
        builtInKeys.put(Keys.ReservedKeys[16], osVersion);
        builtInKeys.put(Keys.ReservedKeys[17], "3.2.13");
        builtInKeys.put(Keys.ReservedKeys[21],
            Connectivity.detectConnectionType(Properties.context()));
        builtInKeys.put(Keys.ReservedKeys[22], SessionState.bytesRx());
        builtInKeys.put(Keys.ReservedKeys[23], SessionState.bytesTx());
        if (Properties.context() != null)
        {
            WindowManager wm = (WindowManager) Properties.context()
                                                        .getSystemService(Context.WINDOW_SERVICE);
            // Screen size slots 24 and 25 are left out entirely when no window manager is
            // returned.
            if (wm != null)
            {
                Display display = wm.getDefaultDisplay();
                builtInKeys.put(Keys.ReservedKeys[24],
                    display.getWidth());
                builtInKeys.put(Keys.ReservedKeys[25],
                    display.getHeight());
            }
        }
        // If the package lookup fails, the stack trace is printed and slot 13 is simply absent.
        try
        {
            PackageInfo packageInfo = Properties.context()
                                                .getPackageManager()
                                                .getPackageInfo(Properties.context().getApplicationContext().getPackageName(), 0);
            builtInKeys.put(Keys.ReservedKeys[13],
                packageInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // Brand comes first: brand B1 and model M2 give "B1 M2".
        String modelAndBrand = String.format("%s %s", brand, model);
        builtInKeys.put(Keys.ReservedKeys[15], modelAndBrand);

        // The events array in slot 5 appears only when something is queued, while the count in
        // slot 4 is always present, 0 when the queue is empty.
        if (mEventData.size() > 0)
        {
            JSONArray events = new JSONArray();
            for (JSONObject o : mEventData)
            {
                events.put(o);
            }
            builtInKeys.put(Keys.ReservedKeys[5], events);
        }
        builtInKeys.put(Keys.ReservedKeys[4], mEventData.size());

        // Custom key data is merged after the built-in keys and customEvents after that, so a
        // custom entry whose key equals a reserved one replaces the built-in value, and
        // customEvents win over both.
        Map<String, String> customKeyData = Properties.customKeyData();
        if (customKeyData != null && customKeyData.size() > 0)
        {
            for (Map.Entry<String, String> entry : customKeyData.entrySet())
            {
                builtInKeys.put(entry.getKey(), entry.getValue());
            }
        }

        if (customEvents != null && customEvents.size() > 0)
        {
            for (Map.Entry<String, String> entry : customEvents.entrySet())
            {
                builtInKeys.put(entry.getKey(), entry.getValue());
            }
        }

        // Nothing is removed here; the queue keeps its events until clearEvents runs.
        JSONObject json = new JSONObject(builtInKeys);
        return json.toString();
    }

    /**
     * Returns the live list, so changes made through it alter what generateEventData sends.
     */
    public List<JSONObject> getEventData()
    {
        return mEventData;
    }

    /**
     * Queues an event holding only t, ts and e. Locale.UK makes the lower-casing the same on every
     * device, e.g. LEVEL_UP becomes level_up.
     */
    public boolean registerEvent(final String symbol, final Logging.DebugChannel channel)
    {
        if (symbol == null || symbol.length() == 0)
        {
            Logging.log(channel, Logging.Level.ERROR, "Event name is null OR empty");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        // The cast picks the JSONObject overload; a bare null would match both formatter overloads
        // and not compile.
        JSONObject parms = formatEventDataAsJsonObject(symbol.toLowerCase(Locale.UK),
            (JSONObject) null,
            channel);
        if (parms == null)
        {
            return false;
        }

        // ArrayList.add returns true, so a false result from this method means validation or
        // formatting failed.
        return mEventData.add(parms);
    }

    /**
     * Queues an event whose p is the given string; an empty value is rejected with
     * INVALID_PARAMETERS.
     */
    public boolean registerEvent(final String symbol, final String value,
        final Logging.DebugChannel channel)
    {
        if (symbol == null || symbol.length() == 0)
        {
            Logging.log(channel, Logging.Level.ERROR, "Event name is null OR empty");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        if (value == null || value.length() == 0)
        {
            Logging.log(channel, Logging.Level.ERROR, "Event value is null OR empty");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        JSONObject parms = formatEventDataAsJsonObject(symbol.toLowerCase(Locale.UK),
            value,
            channel);
        if (parms == null)
        {
            return false;
        }

        return mEventData.add(parms);
    }

    /**
     * Queues an event whose p is a JSON object of the params with lower-cased keys and unchanged
     * values. Keys that differ only by case collapse to one, e.g. Score and score, with the
     * survivor set by HashMap iteration order; a null key throws at toLowerCase.
     */
    public boolean registerEvent(final String symbol, final Map<String, String> params,
        final Logging.DebugChannel channel)
    {
        if (symbol == null || symbol.length() == 0)
        {
            Logging.log(channel, Logging.Level.ERROR, "Event name is null OR empty");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        if (params == null || params.size() == 0)
        {
            Logging.log(channel, Logging.Level.ERROR, "Param Map is null OR empty");
            Error.setLastError(Error.Type.INVALID_PARAMETERS);
            return false;
        }

        HashMap<String, Object> tmp = new HashMap<String, Object>(params.size());

        for (Map.Entry<String, String> p : params.entrySet())
        {
            tmp.put(p.getKey().toLowerCase(Locale.UK), p.getValue());
        }

        JSONObject parms = formatEventDataAsJsonObject(symbol.toLowerCase(Locale.UK),
            new JSONObject(tmp),
            channel);
        if (parms == null)
        {
            return false;
        }

        return mEventData.add(parms);
    }

    /**
     * Appends one packed sample to the screen's buffer, creating the buffer on first use. Each
     * sample holds a compact time offset, then x and y in 13 bits and phase and type in 8 bits.
     * Out-of-range input is clamped, not rejected: a phase of 70000 narrows to short 4464 and is
     * clamped to 255.
     */
    public boolean registerTouchEvent(final String screenId, final short x, final short y,
        final int phase, final int type,
        final Logging.DebugChannel channel)
    {
        // Create one buffer per screenId in case ticks come from
        // multiple screens at once
        synchronized (mTouchEvents)
        {
            if (!mTouchEvents.containsKey(screenId))
            {
                TouchEvent event = new TouchEvent();
                event.byteStream = new ByteArrayOutputStream();
                event.bitStream = new BitStreamOutputStream(event.byteStream);
                event.size = 0;
                event.full = false;

                mTouchEvents.put(screenId, event);
            }
        }
        // Always write ticks relative to sessionStart
        long currentTimeMsSinceSessionStart = SystemClock.elapsedRealtime() - SessionState.sessionStartTime() * 1000L;
        try
        {
            synchronized (mTouchEvents)
            {
                // The check runs before writing, so samples 1 to 10000 are stored and sample 10001
                // is refused, marking the buffer full with OUT_OF_MEMORY.
                if (mTouchEvents.get(screenId).size >= TouchEvent.MAX_SIZE)
                {
                    Logging.log(channel, Logging.Level.ERROR,
                        "Screen id=" + screenId + " buffer is full");
                    mTouchEvents.get(screenId).full = true;
                    Error.setLastError(Error.Type.OUT_OF_MEMORY);
                    return false;
                }
                BitStreamOutputStream os = mTouchEvents.get(screenId).bitStream;
                // The offset is narrowed to int; e.g. elapsedRealtime 125000 with sessionStartTime
                // 100 gives 125000 - 100000 = 25000.
                os.writeBitFieldCompact((int) currentTimeMsSinceSessionStart);
                os.writeBitFieldEx(clamp(x, 0, 8191), 13);
                os.writeBitFieldEx(clamp(y, 0, 8191), 13);
                os.writeBitFieldEx(clamp((short) phase, 0, 255), 8);
                os.writeBitFieldEx(clamp((short) type, 0, 255), 8);
                mTouchEvents.get(screenId).size++;
                return true;
            }
        }
        catch (IOException io)
        {
            // On a write failure the sample count is not increased and the error type is
            // EXCEPTION.
            Logging.log(channel, Logging.Level.ERROR, io.getMessage());
            Error.setLastError(Error.Type.EXCEPTION);
            return false;
        }
    }
}

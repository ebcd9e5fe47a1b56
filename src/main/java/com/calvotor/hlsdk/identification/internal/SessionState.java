/*
 * Keeps the metrics of the current session in static fields and persists total play time and the
 * app version code between sessions. SessionListener calls onSessionStarted(), which loads the
 * saved map from private app storage and records the start time and network byte counts. It later
 * calls onSessionEnded(), which adds the elapsed seconds to total play time and writes the map
 * back. The legacy file is read only when the new file is missing or unreadable, and it is deleted
 * once it has been read. Session identifiers are built lazily from the current keys and are
 * allowed only between onSessionStarted() and clearIdentifier().
 */
package com.calvotor.hlsdk.identification.internal;

import android.content.Context;
import android.os.SystemClock;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.debug.Logging.DebugChannel;
import com.calvotor.hlsdk.debug.Logging.Level;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.network.Connectivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Session State
 *
 * Collects the metrics of the current session (start time, length, network traffic and the
 * session identifier) and persists the total play time and app version code across sessions.
 *
 */
public class SessionState 
{   
    
    // Legacy state file name; its data is read once and the file deleted when no new state file exists.
    public static final String OLD_APP_STATE_FILE_NAME = "app.hlsdk.metrics.state";
    public static final String NEW_APP_STATE_FILE_NAME = "app.hlsdk.session.state";
    
    private static final String PLAYTIME_IDENTIFIER_KEY = "playtime";
    private static final String VERSION_IDENTIFIER_KEY = "version";

    // Local details
    
    private static long sSessionStartTime = 0;
    /**
     * Both times are in whole seconds of elapsedRealtime, which keeps counting through device
     * sleep.
     */
    private static long sSessionLength = 0;

    private static long sTotalPlayTime = 0;  
    
    private static boolean sInitialSession = false;
    private static boolean sUpdatedSession = false;
    
    // Metric details
    private static long sBytesRx = 0;
    private static long sBytesTx = 0;    
    
    private static boolean sAllowSessionId = false;
    private static String sSessionId = null;
    
    /**
     * Counts traffic since the baseline taken in onSessionStarted(). Before any session the
     * baseline is 0, so the device totals are returned.
     */
    public static long bytesRx()           { return (Connectivity.getBytesRx() - sBytesRx); }    
    public static long bytesTx()           { return (Connectivity.getBytesTx() - sBytesTx); }

    /**
     * Called by SessionListener.endSession(); identifier() then returns null until the next
     * onSessionStarted().
     */
    public static void clearIdentifier()   
    { 
        sAllowSessionId = false;
        sSessionId = null;
    }
    
    /**
     * Returns null when the file is missing (silently), cannot be opened or cannot be read as an
     * object. Any other failure is logged. The streams are closed in every case, and the object
     * stream is closed before the file stream.
     */
    private static HashMap<String, String> deserializeAppProperties( String filename, DebugChannel dc, Context context )
    {
        FileInputStream fInput = null;
        ObjectInputStream oInput = null;
        HashMap<String, String> result = null;
        
        try
        {
            fInput = context.openFileInput( filename );
            oInput = new ObjectInputStream( fInput );
        }
        catch( FileNotFoundException e )
        {
        }
        catch( Exception e )
        {
            Logging.log( dc, Level.ERROR, "Unable to open the session app state file %s from", filename );
            Logging.log( dc, Level.ERROR, e.getMessage() );
        }
        
        if( oInput != null )
        {                   
            try
            {
                result = (HashMap<String,String>)oInput.readObject();
            }
            catch( Exception e )
            {
                Logging.log( dc, Level.ERROR, "Unable to read the session app state file %s from", filename );
                Logging.log( dc, Level.ERROR, e.getMessage() );
            }                                                            
        }

        try
        {
            if( oInput != null )
                oInput.close();

            if( fInput != null )
                fInput.close();
        }
        catch( Exception e )
        {
            Logging.log( dc, Level.ERROR, "Unable to close the session app state file %s from", filename );
            Logging.log( dc, Level.ERROR, e.getMessage() );
        }
        
        return result;
    }
    
    /**
     * The format is "<key identifier>-<wall clock ms>-<uptime ms>-<game ID>-<platform short
     * code>". Both times are cast to int, so they keep only their low 32 bits and can print as
     * negative numbers.
     */
    private static String generateSessionId()
    {
        KeysListener.Components kd = KeysListener.currentKeys();
        
        // With no keys there is no identifier. sSessionId stays null, so identifier() tries again
        // on each later call.
        if( kd == null )
            return null;
        
        int uptime = (int)SystemClock.elapsedRealtime();
        int currentTime = (int)System.currentTimeMillis();
        
        String pCode = Platform.getShortCode( com.calvotor.hlsdk.identification.internal.Properties.platform() );

        return String.format( Locale.UK, "%s-%d-%d-%s-%s", kd.KeyIdentifier, currentTime,  uptime, com.calvotor.hlsdk.identification.internal.Properties.gameId(), pCode );
    }
    
    /**
     * Reports true only when the installed version code is higher than the saved one; for example,
     * installed 12 against saved "11" gives true. A missing or non-numeric saved value falls back
     * to the installed code, so the result is false.
     */
    private static boolean getUpdatedState( HashMap<String, String> hashProperties, DebugChannel dc, Context context )
    {
        if( hashProperties == null )
            return false;
        
        int versionCode = getVersionCode( dc, context );

        getVersionCode( dc, context );
        
        int cachedVersionCode;
        try
        {
            cachedVersionCode = Integer.parseInt( hashProperties.get( VERSION_IDENTIFIER_KEY ) );
        }
        catch( Exception e )
        {
            cachedVersionCode = getVersionCode( dc, context );
        }
        
        return versionCode > cachedVersionCode;
    }
    
    /**
     * Returns 0 when the package info cannot be read, and logs the failure.
     */
    private static int getVersionCode( DebugChannel dc, Context context )
    {
        int versionCode = 0;
        
        try
        {
            versionCode = context.getPackageManager().getPackageInfo( context.getApplicationContext().getPackageName(), 0 ).versionCode; 
        }
        catch( Exception e )
        {
            Logging.log( dc, Level.ERROR, "Unable to read the version code for the app" );
            Logging.log( dc, Level.ERROR, e.getMessage() );            
        }
        
        return versionCode;
    }
    
    /**
     * The identifier is built on the first call in a session and then cached, so every call in
     * that session returns the same string.
     */
    public static String identifier()
    {
        if( !sAllowSessionId )
            return null;
        
        if( sSessionId == null )
        {
            sSessionId = generateSessionId();
        }
        
        return sSessionId;
    }
    
    /**
     * With extension "ui" and identifier "K-1-2-0123456789-P", the result is
     * "K-1-2-0123456789-P-ui". A null extension returns the plain identifier.
     */
    public static String identifier( String extension )
    {
        String id = identifier();
        
        if( extension != null && id != null )
        {
            id = String.format( "%s-%s", sSessionId, extension );
        }
        
        return id;
    }
    
    public static boolean initialSession()  { return sInitialSession; }
    
    /**
     * An empty or unreadable saved state makes this an initial session with zero play time. Legacy
     * data adopted here is written to the new file at the next onSessionEnded(). The start time is
     * reset here, so it must run at the start of each session.
     */
    private static void loadSessionProperties()
    {
        HashMap<String, String> recoveredData = deserializeAppProperties( NEW_APP_STATE_FILE_NAME, com.calvotor.hlsdk.identification.internal.Properties.debugChannel(), com.calvotor.hlsdk.identification.internal.Properties.context() );
        
        if( recoveredData == null )
        {
            recoveredData = deserializeAppProperties( OLD_APP_STATE_FILE_NAME, com.calvotor.hlsdk.identification.internal.Properties.debugChannel(), com.calvotor.hlsdk.identification.internal.Properties.context() );
            
            if( recoveredData != null )
                com.calvotor.hlsdk.identification.internal.Properties.context().deleteFile( OLD_APP_STATE_FILE_NAME );
        }

        if( recoveredData == null )
        {
            sInitialSession = true;
            sUpdatedSession = false;
            sTotalPlayTime = 0;
        } 
        else
        {
            sUpdatedSession = getUpdatedState( recoveredData, com.calvotor.hlsdk.identification.internal.Properties.debugChannel(), com.calvotor.hlsdk.identification.internal.Properties.context() );
            sInitialSession = false;
            
            try
            {
                String playtime = recoveredData.get( PLAYTIME_IDENTIFIER_KEY );               
                // A missing or non-numeric value resets the total to 0 rather than failing the
                // load.
                sTotalPlayTime = Integer.parseInt( playtime );
            }
            catch( Exception e )
            {
                sTotalPlayTime = 0; 
            }
        }
        
        sSessionStartTime = SystemClock.elapsedRealtime() / 1000l;
        sSessionLength = 0;
    }    
    
    
    /**
     * Example: a start of 100 s and an end at 160 s give a session length of 60, and the total
     * grows by 60 before it is saved.
     */
    public static void onSessionEnded()
    {
        sSessionLength = (SystemClock.elapsedRealtime() / 1000L) - sSessionStartTime;     
        sTotalPlayTime += sSessionLength;
        saveSessionProperties();
    }
    
    /**
     * The traffic baselines are taken after loading, so bytesRx() and bytesTx() count only traffic
     * from this point on.
     */
    public static void onSessionStarted()
    {
        sAllowSessionId = true;
        loadSessionProperties();

        sBytesRx = Connectivity.getBytesRx();
        sBytesTx = Connectivity.getBytesTx();      
    }
    
    /**
     * Stores the version code read at save time, so the next load can compare it with the
     * installed version to detect an update.
     */
    private static void saveSessionProperties()
    {
        HashMap<String, String> setData = new HashMap<>();
        
        setData.put( VERSION_IDENTIFIER_KEY, Integer.toString( getVersionCode( com.calvotor.hlsdk.identification.internal.Properties.debugChannel(), com.calvotor.hlsdk.identification.internal.Properties.context() ) ) );
        setData.put( PLAYTIME_IDENTIFIER_KEY, Long.toString( sTotalPlayTime ) );
        
        serialiseStringObject( setData, NEW_APP_STATE_FILE_NAME, com.calvotor.hlsdk.identification.internal.Properties.debugChannel(), com.calvotor.hlsdk.identification.internal.Properties.context() );
    }    
    
    /**
     * An empty map writes nothing and leaves any existing file untouched. Otherwise MODE_PRIVATE
     * replaces the whole file. Failures to open, write or close are only logged.
     */
    private static void serialiseStringObject( HashMap<String,String> data, String filename, DebugChannel dc, Context context )
    {
        if( data.size() == 0 )
            return;

        FileOutputStream fOutput = null;
        ObjectOutputStream oOutput = null;

        try
        {
            fOutput = context.openFileOutput( filename, Context.MODE_PRIVATE );
            oOutput = new ObjectOutputStream( fOutput );
        }
        catch( Exception e )
        {
            Logging.log( dc, Level.ERROR, "Unable to save the app session state file to %s", filename );
            Logging.log( dc, Level.ERROR, e.getMessage() );                
        }

        if( oOutput != null )
        {                   
            try
            {
                oOutput.writeObject(data);
            }
            catch( Exception e )
            {
                Logging.log( dc, Level.ERROR, "Unable to save the app session state file to %s", filename );
                Logging.log( dc, Level.ERROR, e.getMessage() );                
            }                                                            
        }

        try
        {
            if( oOutput != null )
                oOutput.close();

            if( fOutput != null )
                fOutput.close();
        }
        catch( Exception e2 )
        {
            Logging.log( dc, Level.ERROR, "Unable to save the app session state file to %s", filename );
            Logging.log( dc, Level.ERROR, e2.getMessage() );  
        }
    }
    
    public static long sessionLength()              { return sSessionLength; }    
    public static long sessionStartTime()           { return sSessionStartTime; }    
    public static long totalPlayTime()              { return sTotalPlayTime; }
    
    
    public static boolean updatedSession()          { return sUpdatedSession; }
    
}

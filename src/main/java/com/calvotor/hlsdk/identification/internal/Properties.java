/*
 * Holds the SDK's registration state in static fields shared by every caller: the Activity
 * context, game ID, platform type, debug channel and a map of custom key/value pairs. register()
 * must succeed before the rest of the SDK treats the app as registered. SessionListener and
 * SessionState read gameId(), context(), platform() and debugChannel() from here, and unregister()
 * resets everything so register() can run again.
 */
package com.calvotor.hlsdk.identification.internal;

import android.app.Activity;
import android.content.Context;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.debug.Logging.DebugChannel;
import com.calvotor.hlsdk.debug.Logging.Level;
import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.game.GameId;
import com.calvotor.hlsdk.identification.Keys;
import com.calvotor.hlsdk.identification.Platform;
import com.calvotor.hlsdk.identification.Platform.Type;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Properties
{
    public static Context context()                             { return sContext;  }
    public static Map<String, String> customKeyData()           { return sCustomKeyPairs; }
    public static DebugChannel debugChannel()                   { return sDebugChannel; }
    public static final String gameId()                         { return sGameId; }
    public static Type platform()                               { return sPlatform; }

    
    // Global properties for the SDK, held statically for the lifetime of the application.
    private static Context sContext = null;
    private static Map<String, String> sCustomKeyPairs = null;
    private static DebugChannel sDebugChannel = null;
   
    /**
     * Stays null until register() passes every check; SessionListener treats a null game ID as not
     * registered.
     */
    private static String sGameId = null;
    private static Type sPlatform = Type.DEFAULT;
    
    
   static
    {
        sCustomKeyPairs = new HashMap<>();
    }
   
    /**
     * Checks run in this order: already registered, null context, non-Activity context, null keys,
     * platform, game ID. The first failure logs, sets the last error and returns false. Context,
     * game ID and platform are stored only when all checks pass, and keys is only checked for
     * null.
     */
    public static boolean register( Context context, String gameId, Type platform, Keys keys )
    {
        Error.setLastError(Error.Type.NONE);
         
        // A non-null channel marks an earlier call. The channel is created before validation, so
        // even a call that failed still blocks later calls until unregister() clears it.
        if( sDebugChannel != null )
        {
            Logging.log( sDebugChannel, Level.WARNING, "Register - Application has already been registered so this request will be ignored" );
            Error.setLastError(Error.Type.ALREADY_INITIALISED);
            return false;
        }
        
        sDebugChannel = Logging.createLogChannel( context, "General", true, false );
        
        if( context == null )
        {
            Logging.log( sDebugChannel, Level.ERROR, "Register - Context cannot be null" );
            Error.setLastError( Error.Type.INVALID_PARAMETERS );
            return false;
        }
        else if( !( context instanceof Activity ) )
        {
            Logging.log( sDebugChannel, Level.ERROR, "Register - Context is not an instance of the current activity" );
            Error.setLastError( Error.Type.INVALID_PARAMETERS );
            return false;            
            
        }
        else if( keys == null )
        {
            Logging.log( sDebugChannel, Level.ERROR, "Register - A key identifier object must be provided" );
            Error.setLastError( Error.Type.INVALID_PARAMETERS );
            return false;            
        }
        else if( !Platform.validate( platform ) )
        {
            Logging.log( sDebugChannel, Level.WARNING, "Register - An invalid platform has been provided, use a platform defined under com.calvotor.hlsdk.platform.identification.Platform.Type" );
            Error.setLastError( Error.Type.INVALID_PARAMETERS );
            return false;                        
        }
        else
        {
            // GameId logs its own reason through the channel, and the error is set again here so
            // the caller sees INVALID_PARAMETERS.
            if( !GameId.validateGameId( gameId, sDebugChannel ) )
            {
                Error.setLastError( Error.Type.INVALID_PARAMETERS );
                return false;
            }            
        }
        
        sContext = context;
        sGameId = gameId;
        sPlatform = platform;
                
        return true;
    }
    
    /**
     * The key must be non-null. It is lower-cased with the UK locale, so "UserID" and "userid"
     * share one entry, and the later value wins; this works whether or not register() has run.
     */
    public static boolean registerKeyPair( String key, String value )
    {
        String nKey = key.toLowerCase( Locale.UK );
        sCustomKeyPairs.put( nKey, value );
        return true;
    }
    
    /**
     * Clearing the debug channel is what lets register() be accepted again.
     */
    public static void unregister()
    {
        sContext = null;    
        sGameId = null;
        sPlatform = Type.DEFAULT;
        sDebugChannel = null;
        sCustomKeyPairs.clear();
    }    
}

/*
 * Tracks one process-wide session flag and drives it from a static list of listener objects.
 * Adding the first listener starts a session and removing the last one ends it. Each start or end
 * notifies every listener through the abstract foreground/background methods and fires the
 * optional callback for that event. Starting and ending also call SessionState so metrics and play
 * time follow the session. Every entry point except registerCallback and removeAllInterest needs
 * Properties.register() to have stored a game ID first.
 */
package com.calvotor.hlsdk.identification.internal;

import com.calvotor.hlsdk.error.Error;
import com.calvotor.hlsdk.identification.Session.Callback;
import com.calvotor.hlsdk.identification.Session.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Session Listener
 *
 * Tracks whether the game is in a session (in the foreground or "active") and notifies
 * the registered listeners and callbacks when the session starts or ends.
 * 
 */
public abstract class SessionListener
{
    private static boolean sInSession = false;    
    private static List<SessionListener> sActiveListeners = new ArrayList<>();
    /**
     * Created lazily by registerCallback(); holds at most one callback per event.
     */
    private static HashMap<Event, Callback> sCallbacks = null;
    
    public abstract void sessionEventChangedToForeGround();
    public abstract void sessionEventChangedToBackGround();
    
    private static void callCallback(Event event)
    {
        if (sCallbacks != null)
        {
            Callback callback = sCallbacks.get(event);
            
            if( callback != null )
                callback.onCalled( event );
        }
    }
    
    /**
     * Ending needs a registered game and an active session, otherwise the last error is set and
     * false is returned.
     */
    private static boolean canSessionEnd()
    {
        if( com.calvotor.hlsdk.identification.internal.Properties.gameId() == null )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NOT_REGISTERED );
            return false;            
        }
        
        else if( !sInSession )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NOT_INITIALISED );
            return false;
        }
        
        return true;
    }
    
    private static boolean canSessionStart()
    {
        if( com.calvotor.hlsdk.identification.internal.Properties.gameId() == null )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NOT_REGISTERED );
            return false;
        }
        else if( sInSession )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.ALREADY_INITIALISED );
            return false;
        }
        
        return true;
    }
    
    /**
     * The order matters: the SESSION_END callback fires first, then SessionState saves play time,
     * then listeners are told. The identifier is cleared only after the listeners run, so they can
     * still read it during the background notification.
     */
    public static boolean endSession()
    {
        if( !canSessionEnd() )
        {
            return false;
        }
        
        if( canSessionEnd() )
        {
            callCallback(Event.SESSION_END);
        }
        
        SessionState.onSessionEnded();

        for( SessionListener listener : sActiveListeners )
        {
            listener.sessionEventChangedToBackGround();
        }
        
        SessionState.clearIdentifier();
        
        sInSession = false;   
        
        return true;
    }
    
    /**
     * A null callback removes any callback for that event instead of storing null. Always returns
     * true.
     */
    public static boolean registerCallback(Event event, Callback callback)
    {
        Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NONE );

        if (sCallbacks == null)
        {
            sCallbacks = new HashMap<>();
        }

        if (callback != null)
            sCallbacks.put(event, callback);
        else
            sCallbacks.remove(event);

        return true;
    }    
    
    /**
     * If a session is already running, only the new listener is notified. If no session is running
     * and this is the only listener, startSession() notifies it. With other listeners present and
     * no session running, nothing is called.
     */
    public static boolean registerInterest( SessionListener listener )
    {
        if( com.calvotor.hlsdk.identification.internal.Properties.gameId() == null )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NOT_REGISTERED );
            return false;
        }
        
        else if( listener == null )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS );
            return false;
        }
        
        else if( sActiveListeners.contains( listener ) )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.DATA_ALREADY_PRESENT );
            return false;
        }

        sActiveListeners.add( listener );
   
        if( sInSession )
        {
            listener.sessionEventChangedToForeGround();
        }
        else if( sActiveListeners.size() == 1 )
        {
           startSession();
        }
        
        return true;
    }
    
    /**
     * Empties the list without notifying anyone and without changing the session flag.
     */
    public static void removeAllInterest()
    {
        sActiveListeners.clear();
    }
    
    /**
     * sInSession is set before SessionState and the listeners run, so a second startSession() from
     * inside a listener is refused with ALREADY_INITIALISED. The SESSION_START callback fires
     * after every listener.
     */
    public static boolean startSession()
    {
        if( !canSessionStart() )
        {
            return false;
        }
        
        sInSession = true;
        SessionState.onSessionStarted();

        for( SessionListener listener : sActiveListeners )
        {
            listener.sessionEventChangedToForeGround();
        }
        
        callCallback(Event.SESSION_START);
        
        return true;
    }

    public static boolean unregisterInterest( SessionListener listener )
    {
        if( com.calvotor.hlsdk.identification.internal.Properties.gameId() == null )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NOT_REGISTERED );
            return false;
        }
        
        else if( listener == null )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.INVALID_PARAMETERS );
            return false;
        }        
        
        else if( !sActiveListeners.contains( listener ) )
        {
            Error.setLastError( com.calvotor.hlsdk.error.Error.Type.NO_DATA );
            return false;
        }
        else
        {
           // When this is the last listener, endSession() runs while it is still in the list, so
           // it gets the background call there. sInSession is then false, so the check below does
           // not notify it a second time.
           if( sActiveListeners.size() == 1 )
           {
               endSession();
           }
           
           sActiveListeners.remove( listener );
           
           if( sInSession )
           {
               listener.sessionEventChangedToBackGround();
           }          
        }

        return true;
    }
}

package com.calvotor.hlsdk.game;

import com.calvotor.hlsdk.debug.Logging;
import com.calvotor.hlsdk.debug.Logging.DebugChannel;
import com.calvotor.hlsdk.debug.Logging.Level;
import com.calvotor.hlsdk.error.Error;

public class GameId 
{
    
    /**
     *  Validates a game ID, which must be a 10 character string made up only of the digits 0-9.
     *  On failure the last error is set to INVALID_PARAMETERS.
     * 
     * @param gameId The game ID to validate
     * @return true if the game ID is valid
     */
    public static boolean validateGameId( String gameId )
    {
        return validateGameId( gameId, null );
    }
    
    /**
     * Same checks as the one-argument form; messages are logged only when dc is non-null.
     */
    public static boolean validateGameId( String gameId, DebugChannel dc )
    {
        // Reset first so a passing ID leaves the last error at NONE.
        Error.setLastError(Error.Type.NONE);
        
        if( gameId == null || gameId.length() == 0 )
        {
            if( dc != null )
                Logging.log( dc, Level.ERROR, "GameId.validateGameId - A valid game ID must be provided" );                
        }
        else
        {
            if( gameId.length() != 10 )
            {
                if( dc != null )
                    Logging.log( dc, Level.ERROR, "GameId.validateGameId - A game ID should be a 10 character string" );
            }
            else
            {
                // matches() covers the whole string, so together with the length check only
                // exactly ten digits pass.
                if( !gameId.matches("[0-9]+"))
                {
                    if( dc != null )
                            Logging.log( dc, Logging.Level.ERROR, "GameId.validateGameId - A game ID should only contains chacters between 0-9" );
                }
                else
                {
                    // The all-zero ID still passes; it only draws a warning.
                    if( "0000000000".equals( gameId ) && dc != null )
                        Logging.log( dc, Logging.Level.WARNING, "Warning - A game ID of '0000000000' has been passed which is reserved for internal testing" );
                    
                    return true;
                }
            }
        }
        
        // Every failing branch falls through to here.
        Error.setLastError(Error.Type.INVALID_PARAMETERS);
        return false;
    }
}

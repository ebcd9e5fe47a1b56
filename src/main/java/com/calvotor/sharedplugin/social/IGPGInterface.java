/*
 * Contract of a games-services implementation. It receives the activity and callbacks through
 * initialise and is forwarded onResume and activity results, where a true return means the result
 * was consumed. It then drives sign-in and sign-out, achievements, and friend and avatar requests.
 */
package com.calvotor.sharedplugin.social;

import android.app.Activity;
import android.content.Intent;

public interface IGPGInterface
{
    void        initialise(Activity activity, IGPGCallbacks cb);

    void        onResume();
    boolean     onActivityResult(int requestCode, int resultCode, Intent data);

    void        signIn();
    void        signOut();
    boolean     isLoggedIn();

    void        showAchievements();
    void        reportAchievement(String achievement_key, int value);

    void        getFriends();
    void        requestAvatar(String playerID);
}

/*
 * Connects the Unity game to Google Play Games: it signs the player in silently at start and on
 * resume, and opens the sign-in UI when allowed. It forwards login, friend and avatar results to
 * the Unity plugin controller as newline-separated messages. In signInSilently, a cached account
 * or a successful silent sign-in goes to connected, which loads the player and then the
 * achievements. SIGN_IN_REQUIRED goes to connectionFailed, which may start the sign-in activity;
 * its result returns through onActivityResult. Achievement reports are held as pending targets
 * until steps are loaded, then sent as increments of the difference.
 */
package com.calvotor.googleplugin.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.calvotor.sharedplugin.social.IGPGCallbacks;
import com.calvotor.sharedplugin.social.IGPGInterface;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

import java.util.HashMap;
import java.util.Map;

public class GPGPlatform implements IGPGInterface
{
    //----------------------------------------------------------------------------------------------------------------
    // Constants
    private static final String TAG_GPG    = "HL_GPG";     // Log Filter
    /**
     * UnityPlayer.UnitySendMessage targets the Unity object with this name, calling OnGetFriends,
     * OnImageLoadedAndroid or OnLoginSuccess on it.
     */
    private static final String PLUGIN_NAME  = "Plugin Controller";         //Name of C# plugin controller

    /**
     * First line of every message sent to Unity, ahead of the IDs and names.
     */
    private static final String NETWORK_PREFIX = "gc";
    /**
     * Size of the single loadFriends request; getFriends never asks for further pages.
     */
    private static final int FRIENDS_PAGE_SIZE = 15;

    //----------------------------------------------------------------------------------------------------------------
    // Members
    private boolean m_initialised = false;

    // Whether or not to show the sign-in UI on the next connection failure.
    // Cleared once the sign-in UI has been shown.
    private boolean m_displaySignIn = true;
    /**
     * Set by signIn and cleared at the end of connectionFailed or once connected, so it overrides
     * getTryLogin for one failure only.
     */
    private boolean m_overrideTryLogin = false;                         //Used to ensure the sign-in request is always made.
    /**
     * Used for every client, listener and startActivityForResult call; set in initialise, so the
     * other methods expect initialise to have run first.
     */
    private Activity m_activity = null;
    
    /**
     * Supplies the try-login setting read by connectionFailed and receives setTryLogin(false) when
     * the sign-in UI is cancelled.
     */
    private IGPGCallbacks m_callbacks;
    /**
     * Non-null only after connected has loaded the current player; isLoggedIn tests this field,
     * and signInSilently and signOut clear it.
     */
    GoogleSignInAccount m_account = null;

    /**
     * Player ID to icon URI, filled by getFriends and read by requestAvatar; created in
     * initialise.
     */
    private Map<String, String> m_pictureMap = null;

    // Current achievement step values and pending reports by achievement ID
	private static final Map<String, Integer> m_achievementValues = new HashMap<String, Integer>();
	/**
	 * Both maps are static, so they are shared by every instance; for a pending ID, the latest
	 * report replaces any earlier target.
	 */
	private static final Map<String, Integer> m_pendingAchieves = new HashMap<String, Integer>();
	/**
	 * Kept until the next successful load replaces and releases it.
	 */
	private static AchievementBuffer m_achievementBuffer;

    //----------------------------------------------------------------------------------------------------------------
    //IGPGInterface compliance
    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void initialise(Activity activity, IGPGCallbacks cb)
    {
        HLOutput.Log(TAG_GPG, "Initialise");

        m_activity = activity;

        m_pictureMap = new HashMap<>();

        m_callbacks = cb;
        // Relies on m_activity and m_callbacks being set just above, since silent sign-in and
        // connectionFailed both use them.
        signInSilently();

        m_initialised = true;
    }

    @Override
    public void onResume()
    {
        // Resume events before initialise are ignored, as m_activity and m_callbacks are still
        // unset.
        if (!m_initialised) { return; }

        HLOutput.Log(TAG_GPG, "onResume");

        // Since the state of the signed in user can change when the activity is not active
        // it is recommended to try and sign in silently from when the app resumes.
        signInSilently();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        HLOutput.Log(TAG_GPG, "onActivityResult " + requestCode);

        // Other request codes, including RC_ACHIEVEMENT_UI, are left to other handlers by
        // returning false.
        if (requestCode == ReturnCodes.RC_SIGN_IN)
        {
            // Cancelling turns try-login off, so later failures don't reopen the sign-in UI unless
            // signIn sets the override.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                m_callbacks.setTryLogin(false);
            }
            else
            {
                // The signed in account is stored in the result.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                // A null result is only logged; m_account stays null and no retry is made.
                if (null == result) { HLOutput.LogError(TAG_GPG, "getSignInResultFromIntent invalid data parameter."); }
                else if (result.isSuccess())    { connected(result.getSignInAccount()); }
                else
                {
                    HLOutput.LogError(TAG_GPG, "Login failed with error code: " + result.getStatus().getStatusCode());
                    // Sends a failed UI sign-in back through connectionFailed, which shows the UI
                    // again only after a new signIn.
                    connectionFailed();
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void signIn()
    {
        // An explicit sign-in request always shows the sign-in UI if the silent sign-in fails,
        // regardless of the try-login setting.
        m_displaySignIn = true;
        // Lets connectionFailed start the sign-in UI once, even when getTryLogin returns false.
        m_overrideTryLogin = true;
        signInSilently();
    }

    //----------------------------------------------------------------------------------------------------------------
    // Implement the interface for IGPGInterface (Google Play Games)
    //----------------------------------------------------------------------------------------------------------------
    private GoogleSignInOptions buildSignInOptions()
    {
        // The same options drive the permission check, silent sign-in, the sign-in intent and
        // sign-out.
        return new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).
                    requestId().
                    build();
    }

    private void signInSilently()
    {
        // Firstly, reset the account - it could have changed since the last query!
        m_account = null;
        GoogleSignInOptions signInOptions = buildSignInOptions();
        // When this is null, hasPermissions returns false, so a missing cached account takes the
        // silent sign-in path.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_activity);
        if (GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray()))
        {
            // there is a cached user, so there is no need to intervene UI wise. does not necessarily
            // mean that the user is logged in though.
            connected(account);
        }
        else
        {
            // No cached account with the required permissions, so try a silent sign-in.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(m_activity, signInOptions);

            // The listener is bound to the activity, so it is dropped if the activity stops before
            // the task completes.
            signInClient.silentSignIn().addOnCompleteListener(m_activity, task ->
            {
                if (task.isSuccessful())    { connected(task.getResult()); }
                else
                {
                    Exception e = task.getException();

                    // Errors other than SIGN_IN_REQUIRED are only logged, leaving m_account null
                    // without showing the sign-in UI.
                    if (!(e instanceof ApiException && ((ApiException) e).getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED))
                    {
                        HLOutput.LogError(TAG_GPG, "silentSignIn error.", new Exception(e));
                    }
                    else //SIGN_IN_REQUIRED means the user has to sign in through the sign-in UI.
                    {
                        connectionFailed();
                    }
                }
            });
        }
    }

    @Override
    public void signOut()
    {
        HLOutput.Log(TAG_GPG, "SignOut");

        // m_account is cleared only when the sign-out task completes, so isLoggedIn stays true
        // until then.
        if (!isLoggedIn()) { return; }

        GoogleSignIn.getClient(m_activity, buildSignInOptions()).
                signOut().
                addOnCompleteListener(m_activity, task -> m_account = null);
    }

    @Override
    public boolean isLoggedIn()         { return null != m_account; }

    @Override
    public void showAchievements()
    {
        HLOutput.Log(TAG_GPG, "ShowAchievements");

        // When not logged in, no achievements UI is shown; signIn is called instead, which may
        // open the sign-in UI.
        if (isLoggedIn())
        {
            Games.getAchievementsClient(m_activity, m_account).
                    getAchievementsIntent().
                    addOnSuccessListener(intent -> m_activity.startActivityForResult(intent, ReturnCodes.RC_ACHIEVEMENT_UI)).
                    addOnFailureListener(e -> HLOutput.LogError(TAG_GPG, "ShowAchievements error.", e));
        }
        else    { signIn(); }
    }

    @Override
    public void getFriends()
    {
        HLOutput.Log(TAG_GPG, "GetFriends");
        // Without a signed-in account nothing is requested and Unity gets no reply.
        if (!isLoggedIn()) { return; }

        // The second argument forces a fresh load rather than cached data.
        Games.getPlayersClient(m_activity, m_account).
                loadFriends(FRIENDS_PAGE_SIZE, true).
                addOnSuccessListener(m_activity, data ->
                {
                    PlayerBuffer buf = data.get();
                    // A null buffer is only logged; Unity then gets no OnGetFriends message.
                    if (null == buf) { HLOutput.Log(TAG_GPG, "GetFriends returned an empty list."); }
                    else
                    {
                        StringBuilder msg = new StringBuilder();

                        //Iterate the number of friends and generate the message in HL format
                        int count = 0;
                        for (Player p : buf)
                        {
                            // Null entries are skipped and not counted, so count matches the
                            // number of ID and name pairs.
                            if (null != p)
                            {
                                count++;
                                msg.append(p.getPlayerId()).append("\n").append(p.getDisplayName()).append("\n");
                                if (p.hasIconImage())
                                {
                                    Uri uri = p.getIconImageUri();
                                    // Only friends with an icon URI get a map entry, so
                                    // requestAvatar stays silent for the rest.
                                    if (uri != null)    { m_pictureMap.put(p.getPlayerId(), uri.toString()); }
                                }
                            }
                        }

                        // Released only after every entry has been read in the loop above.
                        buf.release();

                        // For example, two friends give the lines gc, 2, id1, name1, id2, name2,
                        // each ending in a newline.
                        msg = new StringBuilder(NETWORK_PREFIX + "\n" + count + "\n" + msg);
                        HLOutput.Log(TAG_GPG, "GetFriends: " + msg);
                        UnityPlayer.UnitySendMessage(PLUGIN_NAME, "OnGetFriends", msg.toString());
                    }
                });
    }

    @Override
    public void requestAvatar(String playerID)
    {
        // Only IDs seen by an earlier getFriends get a reply; others get no callback at all.
        if (m_pictureMap.containsKey(playerID))
        {
            // Message is prefix, player ID and icon URI, one per line.
            String msg = NETWORK_PREFIX + "\n" + playerID + "\n" + m_pictureMap.get(playerID);
            UnityPlayer.UnitySendMessage(PLUGIN_NAME, "OnImageLoadedAndroid", msg);
        }
    }

    protected void LoadAchievements()
    {
		HLOutput.Log(TAG_GPG, "LoadAchievements");
        if (!isLoggedIn()) { return; }

        // false lets the client answer from cached achievement data.
        boolean forceReload = false;
        Games.getAchievementsClient(m_activity, m_account).
                load(forceReload).
                addOnCompleteListener(m_activity, task ->
                {
                    if (task.isSuccessful())
                    {
                        AchievementBuffer buf = task.getResult().get();
                        if (null == buf) { HLOutput.Log(TAG_GPG, "LoadAchievements returned an empty list."); }
                        else
                        {
                            int size = buf.getCount();
                            // The previous load's buffer is no longer read.
                            if (null != m_achievementBuffer) { m_achievementBuffer.release(); }
                            m_achievementBuffer = buf;
                            // Values are rebuilt from this load only, so IDs missing from it drop
                            // out and later reports for them become pending.
                            m_achievementValues.clear();

                            for (int ii = 0; ii < size; ii++)
                            {
                                Achievement achieve = m_achievementBuffer.get(ii);
                                String id = achieve.getAchievementId();

                                // Type check:
                                if (achieve.getType() != Achievement.TYPE_INCREMENTAL)
                                {
                                    // Non-incremental achievements get no stored value, so reports
                                    // for them stay pending.
                                    HLOutput.LogError(TAG_GPG, "Achievement " + ii + " was not incremental!");
                                }
                                // Progress value check:
                                else if(achieve.getTotalSteps() != 100)
                                {
                                    // Only achievements with exactly 100 total steps are stored,
                                    // so reported values are step counts out of 100, shown as a
                                    // percent below.
                                    HLOutput.LogError(TAG_GPG, "Achievement " + ii + " not set to 100 steps!");
                                }
                                else // Passed the initial tests so we store this value
                                {
                                    int currStep = achieve.getCurrentSteps();

                                    // Stored before the pending report is handled, since that step
                                    // computes its increment from this value.
                                    m_achievementValues.put(id, currStep);
                                    if (m_pendingAchieves.containsKey(id)) {
                                        // For example, 40 current steps and a pending 70 send an
                                        // increment of 30 and store 70.
                                        ProcessPendingAchievement(id);
                                    }

                                    HLOutput.Log(TAG_GPG, "Achievement=" + achieve.getName() + " Current=" + currStep + "%");
                                }
                            }

                            HLOutput.Log(TAG_GPG, "LoadAchievements success - " + m_achievementBuffer.getCount() + " achievements found.");
                        }
                    }
                    else
                    {
                        Exception e = task.getException();
                        // Failures are only logged; stored values from an earlier load stay as
                        // they were.
                        if (null == e) { HLOutput.Log(TAG_GPG, "LoadAchievements failed with unknown error"); }
                        else if (e instanceof ApiException) {   HLOutput.Log(TAG_GPG, "LoadAchievements failed with code - " + ((ApiException) e).getStatusCode()); }
                        else {  HLOutput.Log(TAG_GPG, "LoadAchievements failed with exception - " + e); }
                    }
                });
    }

    private void ProcessPendingAchievement(String achievement_key)
    {
        if (!isLoggedIn() || null == achievement_key) { return; }

        if (!m_pendingAchieves.containsKey(achievement_key) ||
                !m_achievementValues.containsKey(achievement_key)) { return; }

        Integer currentValue = m_achievementValues.get(achievement_key);
        Integer targetValue = m_pendingAchieves.get(achievement_key);

        // A target at or below the current steps sends no increment, yet the pending entry is
        // still removed below.
        if (targetValue > currentValue)
        {
            int delta = targetValue - currentValue;

            Games.getAchievementsClient(m_activity, m_account).increment(achievement_key, delta);
            // Stored locally so later reports compute their delta from the new value without a
            // reload.
            m_achievementValues.put(achievement_key, targetValue);
        }
        HLOutput.Log(TAG_GPG, "Removed pending achievement - " + achievement_key + " - " + targetValue);
        m_pendingAchieves.remove(achievement_key);
    }

    @Override
    public void reportAchievement(String achievement_key, int value)
    {
        if (!isLoggedIn())
        {
            // We haven't yet logged in - cache the request for later processing
            HLOutput.Log(TAG_GPG, "Adding pending achievement - " + achievement_key + " - "+value);
            // A later report for the same ID overwrites this one, so only the last value is
            // applied after loading.
            m_pendingAchieves.put(achievement_key, value);
        }
        else if (!m_achievementValues.containsKey(achievement_key))
        {
            // Not loaded yet (or the load failed): kept for the next load, as before login.
            HLOutput.Log(TAG_GPG, "Achievement " + achievement_key + " not loaded, adding pending achievement - " + value);
            m_pendingAchieves.put(achievement_key, value);
        }
        else
        {
            // Need to cache the change for later reports to progress
            int currentValue = m_achievementValues.get(achievement_key);
            HLOutput.Log(TAG_GPG, "UpdateAchievement " + achievement_key + " Current = " + currentValue + " New = "+value);

            // Lower or equal values are ignored; for example, current 60 and value 50 send nothing
            // and keep 60.
            if (value > currentValue)
            {
                int delta = value - currentValue;
                Games.getAchievementsClient(m_activity, m_account).increment(achievement_key, delta);
                m_achievementValues.put(achievement_key, value);

                HLOutput.Log(TAG_GPG, "UpdateAchievement - updated delta " + delta);
            }
        }
    }


    //----------------------------------------------------------------------------------------------------------------
    // Utility
    //----------------------------------------------------------------------------------------------------------------
    private void connected(GoogleSignInAccount account)
    {
        HLOutput.Log(TAG_GPG, "Connected");

        if (null == m_activity || null == account)
        {
            HLOutput.LogError(TAG_GPG, "Method called before GPG account is retrieved.");
            return;
        }

        // m_account is set only once the current player loads, so isLoggedIn stays false until
        // then, even for a cached account.
        Games.getPlayersClient(m_activity, account).getCurrentPlayer(). //Loads the signed-in player
                addOnCompleteListener(m_activity, task ->
        {
            if (task.isSuccessful())
            {
                m_account = account;
                // A signIn that succeeded needs no override for later failures.
                m_overrideTryLogin = false;
                setPopupView(account);    //set where the popups are shown

                String name = "";
                Player player = task.getResult();
                // A null player leaves the name empty in the login message.
                if (null != player) { name = player.getDisplayName(); }
                String id = m_account.getId();

                HLOutput.Log(TAG_GPG, "Name = " + name + ", ID = " + id);

                //Notify the Unity plugin controller of the login
                String msg = NETWORK_PREFIX + "\n" + id + "\n" + name;
                // Message is prefix, account ID and display name, one per line; achievements are
                // loaded right after.
                UnityPlayer.UnitySendMessage(PLUGIN_NAME, "OnLoginSuccess", msg);

                // Automatically pull down achievements on login
                LoadAchievements();
            }
            else
            {
                Exception e = task.getException();
                // Only SIGN_IN_REQUIRED leads on to connectionFailed; other failures leave the
                // player signed out with no message to Unity.
                if (e instanceof ApiException)
                {
                    int code = ((ApiException)e).getStatusCode();
                    if (code == CommonStatusCodes.SIGN_IN_REQUIRED) { connectionFailed(); }
                }
            }
        });
    }

    private void setPopupView(GoogleSignInAccount account)
    {
        GamesClient gamesClient = Games.getGamesClient(m_activity, account);

        // set the popup window to appear at the top of the screen, centred horizontally.
        gamesClient.setViewForPopups(m_activity.findViewById(android.R.id.content));
        // Combined gravity flags: top edge, centred horizontally, over the activity's content
        // view.
        gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    private void connectionFailed()
    {
        HLOutput.Log(TAG_GPG, "ConnectionFailed");
        // Stops here unless try-login is on or signIn has set the override.
        if (!m_callbacks.getTryLogin() && !m_overrideTryLogin) { return; }

        // Cleared once the UI launches, so it opens again only after signIn; initialise leaves it
        // true, so the first failure after start may open it.
        if (m_displaySignIn)
        {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(m_activity, buildSignInOptions());
            // Get the sign-in intent
            Intent intent = signInClient.getSignInIntent();

            //This will open the Google Play Game popup as a secondary Activity
            m_activity.startActivityForResult(intent, ReturnCodes.RC_SIGN_IN);
            m_displaySignIn = false;
        }

        // The override covers only this one failure, whether or not the UI was shown.
        m_overrideTryLogin = false;
    }
}

package com.calvotor.sonicboomandroid.plugin.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.calvotor.sonicboomandroid.plugin.ActivityGame;
import com.calvotor.sonicboomandroid.plugin.ApplicationLifecycle;
import com.calvotor.sonicboomandroid.plugin.ReturnCodes;
import com.unity3d.player.UnityPlayer;

import hardlight.hlcore.HLOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps Google Play Games sign-in, friends and achievements for one activity. Results go to
 * Unity's "Plugin Controller" as newline-separated strings that start with the "gc" prefix.
 */
public class GPGPlatform {
	private boolean m_initialised = false;
	private boolean m_displaySignIn = true;
	private boolean m_overrideTryLogin = false;

	private Activity m_activity = null;
	GoogleSignInAccount m_account = null;
	private Map<String, String> m_pictureMap = null;
	/**
	 * These fields are static and shared by all instances. m_achievementValues stays null until
	 * the first successful load.
	 */
	private static Map<String, Integer> m_pendingAchieves = null;
	private static AchievementBuffer m_achievementBuffer = null;
	private static Map<String, Integer> m_achievementValues = null;

	private static final String GPG_TRY_LOGIN_KEY = "gpg_trylogin_key";
	private static final String NETWORK_PREFIX = "gc";
	private static final int FRIENDS_PAGE_SIZE = 15;

	/**
	 * Initialise a new GPG platform service class.
	 * @param _activity			The activity context required for this service class.
	 */
	public GPGPlatform(Activity _activity)
	{
		m_activity = _activity;
		m_pictureMap = new HashMap<String, String>();
		// Each new instance replaces the shared pending map, so achievement reports still pending
		// are dropped.
		m_pendingAchieves = new HashMap<String, Integer>();
	}

	/**
	 * Helper function to called when we have a final successful connection to the google play services.
	 */
	private void Connected() {
		HLOutput.Log("HL_GPG", "Connected");

		// Every Games client call below needs both the activity and the signed-in account.
		if( m_activity == null || m_account == null ) {
			HLOutput.LogError("HL_GPG", "Method called before GPG account is retrieved.");
			return;
		}

		SetPopupView(m_account);

		Games.getPlayersClient(m_activity, m_account)
			.getCurrentPlayer()
			.addOnCompleteListener(m_activity, new OnCompleteListener<Player>() {
				@Override
				public void onComplete(Task<Player> _task) {
					if( _task.isSuccessful() ) {
						// A SignIn that succeeded needs no override for later failures.
						m_overrideTryLogin = false;
						String name = _task.getResult().getDisplayName();
						String id = m_account.getId();
						HLOutput.Log("HL_GPG", "Name = " + name);
						HLOutput.Log("HL_GPG", "ID = " + id);
						// Sends "gc\n<accountId>\n<displayName>". The account id is only available
						// because buildSignInOptions requests it.
						UnityPlayer.UnitySendMessage("Plugin Controller", "OnLoginSuccess", NETWORK_PREFIX + "\n" + id + "\n" + name);

						// Achievements load only after the player fetch succeeds. Until then,
						// reports stay pending.
						LoadAchievements();
					} else {
						ApiException ex = (ApiException)_task.getException();
						if( ex != null ) {
							// Only SIGN_IN_REQUIRED leads to the sign-in UI. Other errors are
							// ignored and m_account stays set.
							if( ex.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED )
								ConnectionFailed();
							// else ignore
						}
					}
				}
			});
	}

	/**
	 * Helper function to called when we have a failed connection to the google play services.
	 */
	private void ConnectionFailed()
	{
		HLOutput.Log("HL_GPG", "ConnectionFailed");
		SharedPreferences pref = ActivityGame.GetPreferences();
		// Defaults to true. It becomes false once the user cancels the sign-in UI, after which
		// only SignIn can show the UI again.
		boolean tryLogin = pref.getBoolean(GPG_TRY_LOGIN_KEY, true);
		if (tryLogin || m_overrideTryLogin) {
			// Shows the UI at most once until SignIn sets the flag again, so repeated silent
			// failures on resume do not keep opening it.
			if (m_displaySignIn) {

				GoogleSignInClient client = GoogleSignIn.getClient(m_activity, buildSignInOptions());
				Intent intent = client.getSignInIntent();
				m_activity.startActivityForResult(intent, ReturnCodes.RC_SIGN_IN);
				m_displaySignIn = false;
			}
			// reset override
			m_overrideTryLogin = false;
		}
	}

	/**
	 * Should be called when an achievement has been loaded. This will check if that achievement has already been pending and
	 * needs to be incremented to the pending values.
	 * @param _achievementID
	 */
	private void ProcessPendingAchievement(String _achievementID) {
		// Does nothing unless both a pending value and a loaded value exist for the id.
		if (IsLoggedIn() && _achievementID != null && m_achievementValues != null && m_pendingAchieves.containsKey(_achievementID)
			&& m_achievementValues.containsKey(_achievementID)) {

			Integer existingValue = m_achievementValues.get(_achievementID);
			Integer newValue = m_pendingAchieves.get(_achievementID);

			// Values are percentages of 100-step achievements, and only the rise is sent. For
			// example, loaded 40 and pending 75 sends an increment of 35. The pending entry is
			// removed even when nothing was sent.
			if (newValue > existingValue) {//Only increment if the increment value is greater.

				int incrementValue = newValue - existingValue;
				Games.getAchievementsClient(m_activity, m_account).increment(_achievementID, incrementValue);

				m_achievementValues.put(_achievementID, newValue);

			}

			HLOutput.Log("HL_GPG", "Removed pending achievement - " + _achievementID + " - " + newValue);
			m_pendingAchieves.remove(_achievementID);
		}
	}

	/**
	 * Place a popup on the activity for showing notifications etc.
	 */
	private void SetPopupView(GoogleSignInAccount gsa) {
		GamesClient client = Games.getGamesClient(m_activity, gsa);
		client.setViewForPopups(m_activity.findViewById(android.R.id.content));
		client.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Build the sign-in options for the default Games sign-in, also requesting the user ID.
	 */
	private GoogleSignInOptions buildSignInOptions() {
		return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
			.requestId()		// needed for GoogleSignInAccount.getId()
			.build();
	}

	/**
	 * Try to log in silently.
	 */
	private void signInSilently() {

		GoogleSignInOptions signInOption = buildSignInOptions();
		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);

		// Reuse the last signed in account if it already has the requested scopes.
		if (GoogleSignIn.hasPermissions(acc, signInOption.getScopeArray())) {
			m_account = acc;
			Connected();
			return;
		} else {
			GoogleSignInClient client = GoogleSignIn.getClient(m_activity, signInOption);
			client.silentSignIn()
				.addOnCompleteListener(m_activity, new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						if (task.isSuccessful()) {
							// The signed in account is stored in the task's result.
							m_account = task.getResult();
							Connected();
						} else {
							// Player will need to sign-in explicitly using via UI.
							ApiException ex = (ApiException) task.getException();
							if (ex == null) {
								HLOutput.LogError("HL_GPG", "silentSignIn failed for an unknown reason.");
								return;
							}
							int status = ex.getStatusCode();
							// Only SIGN_IN_REQUIRED moves on to the sign-in UI. Other failures are
							// logged and leave m_account as it was.
							if (status == CommonStatusCodes.SIGN_IN_REQUIRED) {
								ConnectionFailed();
							} else {
								HLOutput.LogError("HL_GPG", "silentSignIn error: (" + status + ") " + CommonStatusCodes.getStatusCodeString(status));
							}
						}
					}
				});
		}
	}

	// Public Java Methods ------------------------------------------------------------------------

	/**
	 * Request a page of the player's friends and send them to Unity.
	 */
	protected void GetFriends()
	{
		HLOutput.Log("HL_GPG", "GetFriends");

		if( !IsLoggedIn() ) return;

		Games.getPlayersClient(m_activity, m_account)
			.loadFriends(FRIENDS_PAGE_SIZE, true)
			.addOnSuccessListener(m_activity, new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
				@Override
				public void onSuccess(AnnotatedData<PlayerBuffer> _data) {
					PlayerBuffer players = _data.get();

					if( players == null )
					{
						HLOutput.Log("HL_GPG", "GetFriends returned an empty list.");
						return;
					}

					int friendCount = 0;
					StringBuilder friends = new StringBuilder();

					for( Player player : players ) {
						if( player == null ) continue;

						friendCount++;
						friends.append(player.getPlayerId());
						friends.append("\n");
						friends.append(player.getDisplayName());
						friends.append("\n");

						// Remember the avatar so RequestAvatar can report it later.
						if( player.hasIconImage() ) {
							Uri iconUri = player.getIconImageUri();
							if( iconUri != null ) {
								m_pictureMap.put(player.getPlayerId(), iconUri.toString());
							}
						}
					}

					players.release();

					// Only the first page of friends is requested. Null players are skipped and
					// not counted. Two friends give "gc\n2\nid1\nname1\nid2\nname2\n".
					String message = NETWORK_PREFIX + "\n" + friendCount + "\n" + friends;
					HLOutput.Log("HL_GPG", "GetFriends: " + message);
					UnityPlayer.UnitySendMessage("Plugin Controller", "OnGetFriends", message);
				}
			});
	}

	/**
	 * Initialise the GPG service.
	 * This also tries to sign in silently.
	 * @note This must be called when the application is setup to continue.
	 */
	public void Initialise()
	{
		HLOutput.Log("HL_GPG", "Initialise");

		// Try a silent sign in. This will allow the connected event to fire automatically when successful.
		signInSilently();

		// Until this is set, onResume skips the silent sign-in.
		m_initialised = true;
	}

	/**
	 * Query whether the user is logged in.
	 * @return boolean value indicating whether GPG login was successful.
	 */
	protected boolean IsLoggedIn()
	{
		return m_account != null;
	}

	/**
	 * Load all achievements and their current progress into m_achievementBuffer.
	 */
	protected void LoadAchievements()
	{
		HLOutput.Log("HL_GPG", "LoadAchievements");

		if( !IsLoggedIn() ) return;

		Games.getAchievementsClient(m_activity, m_account)
			.load(false)
			.addOnCompleteListener(m_activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
					@Override
					public void onComplete(final Task<AnnotatedData<AchievementBuffer>> _task) {
						if (_task.isSuccessful()) {
							AchievementBuffer ab = _task.getResult().get();

							if( ab == null )
							{
								HLOutput.Log("HL_GPG", "LoadAchievements returned an empty list.");
								return;
							}

							int count = ab.getCount();

							// The values map is rebuilt on every load, so earlier values are
							// discarded, and the previous load's buffer is no longer read.
							if( m_achievementBuffer != null ) m_achievementBuffer.release();
							m_achievementBuffer = ab;
							m_achievementValues = new HashMap<String, Integer>(count);

							for( int i = 0; i < count; i++ ) {
								Achievement achievement = m_achievementBuffer.get(i);
								String achieveId = achievement.getAchievementId();

								// Skipped achievements never enter m_achievementValues. Reports
								// for them log "not found", and pending entries for them are never
								// removed.
								if( achievement.getType() != Achievement.TYPE_INCREMENTAL ) {
									HLOutput.LogError("HL_GPG", "Achievement " + i + " was not incremental!");
									continue;
								}
								else if( achievement.getTotalSteps() != 100 ) {
									HLOutput.LogError("HL_GPG", "Achievement " + i + " not set to 100 steps!");
									continue;
								}

								// We have ensured value is a percentage
								int value = achievement.getCurrentSteps();
								m_achievementValues.put(achieveId, value);

								// Reports made before the load are applied as each achievement is
								// read.
								if (m_pendingAchieves.containsKey(achieveId)) {
									ProcessPendingAchievement(achieveId);
								}

								HLOutput.Log("HL_GPG", "Achievement=" + achievement.getName() + " Current=" + value + "%");
							}

							HLOutput.Log("HL_GPG", "LoadAchievements success" + " - " + m_achievementBuffer.getCount() + " achievements found.");

						} else {
							ApiException ex = (ApiException)_task.getException();
							HLOutput.Log("HL_GPG", "LoadAchievements failed with code - " + (ex != null ? ex.getStatusCode() : "Unknown"));
						}
					}
			});
	}

	/**
	 * Set a particular achievement percentage, and report it to the remote service.
	 * @param _achieveId		The ID of the achievement to set
	 * @param _percentage		The percentage completion for this achievement
	 */
	void ReportAchievement(String _achieveId, int _percentage)
	{
		// Keep it pending until achievements have been loaded.
		if( !IsLoggedIn() || m_achievementValues == null ) {
			HLOutput.Log("HL_GPG", "Adding pending achievement - " + _achieveId + " - " + _percentage);
			// Only the latest value per id is kept. Reporting 30 and then 60 before the load
			// leaves 60.
			m_pendingAchieves.put(_achieveId, _percentage);
			return;
		}

		// Lookup achievement in list and unlock immediately.
		if( m_achievementValues.containsKey(_achieveId) ) {
			// _percentage is a target total, not a delta. Prev 40 and new 75 sends 35; equal or
			// lower values send nothing.
			int prevValue = m_achievementValues.get(_achieveId);
			int newValue = _percentage;

			HLOutput.Log("HL_GPG", "UpdateAchievement " + _achieveId + " Current = " + prevValue + " New = " + newValue);

			// Only increment if the new value is an increment step
			if( newValue > prevValue ) {
				int incrementStep = newValue - prevValue;

				// Submit delta value to the API
				Games.getAchievementsClient(m_activity, m_account).increment(_achieveId, incrementStep);

				// Update our local list to prevent sending another 100% increment
				m_achievementValues.put(_achieveId, newValue);

				HLOutput.Log("HL_GPG", "UpdateAchievement - updated delta " + incrementStep);
			}
		}
		else {
			HLOutput.LogError("HL_GPG", "Achievement " + _achieveId + " not found!");
		}
	}

	/**
	 * Send the stored avatar URL of the player given by _id to Unity, if one is known.
 	 */
	protected void RequestAvatar(String _id) {

		// Only players seen in GetFriends with an icon have an entry. Other ids get no reply.
		if (m_pictureMap.containsKey(_id)) {
			String url = m_pictureMap.get(_id);
			UnityPlayer.UnitySendMessage("Plugin Controller", "OnImageLoadedAndroid", NETWORK_PREFIX + "\n" + _id + "\n" + url);
		}
	}

	/**
	 * Show the in-app achievements screen provided by the service.
	 */
	protected void ShowAchievements()
	{
		HLOutput.Log("HL_GPG", "ShowAchievements");

		if( IsLoggedIn() ) {
			Games.getAchievementsClient(m_activity, m_account)
				.getAchievementsIntent()
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// Don't care about return code so use the pause tracking for that
						ApplicationLifecycle.RegisterActivityLaunch();
						m_activity.startActivityForResult(intent, ReturnCodes.RC_ACHIEVEMENT_UI);
					}
				}).addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						HLOutput.LogError("HL_GPG", "ShowAchievements error: " + e.getMessage());
					}
				});
		} else {
			// When logged out, asking for achievements starts sign-in with the UI allowed instead.
			SignIn();
		}
	}

	/**
	 * Attempt to sign into the GPG service.
	 */
	protected void SignIn() {

		// Together these let ConnectionFailed show the sign-in UI even after a previous cancel set
		// the try-login preference to false.
		m_displaySignIn = true;
		m_overrideTryLogin = true;
		signInSilently();
	}

	/**
	 * Attempt to sign out of the GPG service.
	 */
	protected void SignOut() {

		HLOutput.Log("HL_GPG", "SignOut");

		if( !IsLoggedIn() )
			return;

		GoogleSignInClient client = GoogleSignIn.getClient(m_activity, buildSignInOptions());
		client.signOut()
			.addOnCompleteListener(m_activity, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> _task) {
					// The account is cleared only when sign-out completes, whatever the result.
					// IsLoggedIn stays true until then.
					m_account = null;		// Clear the currently logged in account on this activity.
				}
			});
	}


	// Overides Methods ---------------------------------------------------------------------------
	/**
	 * Respond to any activity results that come from these achievement services when they request UIs (such as sign in forms).
	 */
	public boolean onActivityResult(
		int _requestCode,
		int _resultCode,
		Intent _data
	) {
		HLOutput.Log("HL_GPG", "onActivityResult " + _requestCode);

		if( _requestCode == ReturnCodes.RC_SIGN_IN ) {

			// After a cancel, silent sign-in failures on startup or resume no longer open the UI.
			// The result is still parsed below.
			if(_resultCode == Activity.RESULT_CANCELED ) {
				//Try to stop the user from forcing the error
				SharedPreferences pref = ActivityGame.GetPreferences();
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean(GPG_TRY_LOGIN_KEY, false);
				editor.commit();
			}

			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(_data);
			if( result == null ) {
				HLOutput.LogError("HL_GPG", "getSignInResultFromIntent invalid data parameter.");
			}
			else {
				if (result.isSuccess()) {
					m_account = result.getSignInAccount();
					Connected();
				} else {
					HLOutput.LogError("HL_GPG", "Login failed with error code: " + result.getStatus().getStatusCode());
					ConnectionFailed();
				}
			}
			// True tells the caller the sign-in result was consumed. Every other request code,
			// including RC_ACHIEVEMENT_UI, returns false.
			return true;
		}
		return false;
	}

	/**
	 * Automatically attempt a connect when the application returns or regains foreground status.
	 */
	protected void onResume()
	{
       if( !m_initialised ) return;

       HLOutput.Log("HL_GPG", "onResume");
       // Runs on every resume, even when already logged in. A reused account calls Connected
       // again, which fetches the player and reloads achievements.
       signInSilently();
	}
}

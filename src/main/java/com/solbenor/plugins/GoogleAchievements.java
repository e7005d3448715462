/*
 * Handles Google Play Games sign-in and achievements for a Unity game, keeping all state in static
 * fields. googleLogin builds the sign-in client and tries a silent sign-in; if that fails it opens
 * the interactive sign-in screen, whose result the host activity passes to
 * onActivityResultConnected. Both paths store the signed-in account, which the achievements screen
 * and unlock calls need; they return early without it. googleLogout uses the client built by
 * googleLogin, so login must run first. Results go back to Unity's "PlatformTool" object through
 * UnitySendMessage. CheckGoogleAccountLogin records or recalls the player's login type so that
 * only Google players get achievement features.
 */
package com.solbenor.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GoogleAchievements 
{
    private static final String TAG = "GoogleAchievements";

    /**
     * Login type for this run, set by CheckGoogleAccountLogin from its argument or from saved
     * preferences.
     */
    private static String currentAccountFrom = "";

	private static final int RC_SIGN_IN = 9001;
	/**
	 * Request code the interactive sign-in screen is started with; its result comes back to the
	 * activity under this code.
	 */
	private static final int GOOGLE_LOGIN_REQUEST_ID = 9900;
	/**
	 * Request code used when opening the achievements screen.
	 */
	public static final int RC_ACHIEVEMENTS_UI = 5001;
	/**
	 * Built by googleLogin and used by googleLogout without a check, so logout requires a prior
	 * login.
	 */
	private static GoogleSignInClient m_GoogleSignInClient;
	/**
	 * Set by silent or interactive sign-in and cleared by sign-out or revoke; the achievement
	 * methods do nothing while it is null.
	 */
	private static GoogleSignInAccount m_googlePgsAccount;

	/**
	 * "sso" reuses the type saved earlier, or "default" if none was saved; any other value is
	 * saved as the new last type. For example, "google" followed later by "sso" returns true both
	 * times, while "sso" on a fresh install reads "default" and returns false.
	 */
	public static boolean CheckGoogleAccountLogin(Activity activity,String accountFrom)
	{
		if(accountFrom.equals("sso"))
		{
			SharedPreferences preferences = activity.getSharedPreferences("AccountFrom", Context.MODE_PRIVATE);
	        currentAccountFrom = preferences.getString("LastAccountFrom", "default");
		}
		//记录第一次登陆的账号类别
		else
		{
			SharedPreferences preferences = activity.getSharedPreferences("AccountFrom", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putString("LastAccountFrom", accountFrom);
	        // commit writes synchronously, so the saved type is on disk before this method
	        // returns.
	        editor.commit();
	        currentAccountFrom = accountFrom;
		}
		
		//是谷歌登陆的才进行成就操作
		if(!currentAccountFrom.equals("google"))
		{
			return false;
		}
		return true;
	}
	/**
	 * Checks whether the last signed-in account holds the games-lite scope; nothing is stored or
	 * sent to Unity.
	 */
	public static boolean CheckGooglePermissions(Activity activity)
	{
		
	    if (GoogleSignIn.hasPermissions(
	    		GoogleSignIn.getLastSignedInAccount(activity),
	    		Games.SCOPE_GAMES_LITE))
	    {
	    	Log.d(TAG, "has  Permissions");
	        return true;
	    } 
	    else
	    {
	    	Log.d(TAG, "no  Permissions");
	        return false;
	    }
	}
	
	public static GoogleSignInAccount getGooglePgsAccount() 
	{
		return m_googlePgsAccount;
	}
	
	public static void setGooglePgsAccount(GoogleSignInAccount googlePgsAccount) 
	{
		m_googlePgsAccount = googlePgsAccount;
	}
	
	public static void googleLogin(Activity activity)
	{
		
		GoogleSignIn.getLastSignedInAccount(activity);
		// Starts from the default games sign-in options and adds the games-lite scope, profile and
		// email.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)//登陆选项
		.requestScopes(Games.SCOPE_GAMES_LITE)//成就权限
		.requestProfile()
		.requestEmail().build();
		m_GoogleSignInClient = GoogleSignIn.getClient(activity, gso);
		
		// Silent sign-in completes without UI when the player has already granted access. The
		// listener is tied to the activity.
		m_GoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
				new OnCompleteListener<GoogleSignInAccount>() 
                {
					@Override
                    public void onComplete(Task<GoogleSignInAccount> task)
                    {
                      if (task.isSuccessful()) 
                      {
                        Log.i(TAG, "------------------Silent SignIn Success");
                        m_googlePgsAccount = task.getResult();
                        // Unity gets "true" only on silent success; the interactive path reports
                        // through onActivityResultConnected instead.
                        UnityPlayer.UnitySendMessage("PlatformTool","IsGoogleLoginCallBack","true");
                        // Games pop-ups are attached to this activity's decor view so they can
                        // appear over the game.
                        Games.getGamesClient(activity, m_googlePgsAccount)
                            .setViewForPopups(activity.getWindow().getDecorView());
                      }
                      else 
                      {
        		        Log.i(TAG, "--------------------Interactive SignIn");
        		        // The sign-in screen is launched on the UI thread; its result is delivered
        		        // under GOOGLE_LOGIN_REQUEST_ID.
        		        activity.runOnUiThread(new Runnable()
        		        {
        		  			public void run() 
        		  			{
        		  				Log.i(TAG, "--------------------Interactive SignIn runOnUiThread");
        		  				Intent intent = m_GoogleSignInClient.getSignInIntent();
        		  				activity.startActivityForResult(intent, GOOGLE_LOGIN_REQUEST_ID);
        		  			}
        		  		});
                      }
                
				}
			}
		);	
		
	}

	
	public static void googleLogout(Activity activity) 
	{
		Log.i(TAG, "---googlegoogleLogout---");

		// Sign-out and revoke run side by side and each listener fires on completion, success or
		// not. Both clear the account and send GooglePGSSignOutSuccess, so Unity can receive it
		// twice.
		m_GoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.d(TAG, " google 登出 成功" );
                        m_googlePgsAccount = null;
                        UnityPlayer.UnitySendMessage("PlatformTool","GooglePGSSignOutSuccess","");
                    }
                });
		m_GoogleSignInClient.revokeAccess().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void>task) {
                        Log.d(TAG, " google 断开连接 成功");
                        m_googlePgsAccount = null;
                        UnityPlayer.UnitySendMessage("PlatformTool","GooglePGSSignOutSuccess","");
                    }
                });
	}

	private static void handleException(Exception e, String details) {
		// Only builds and logs a message; nothing is reported to Unity.
		String message = "R.string.status_exception_error0" + e;
	
		Log.d(TAG, "mAchievementBoard show error" + message);
	}
	
	public static void onActivityResultConnected(Activity activity, Intent data) 
	{
    	// Reads the sign-in result carried by the interactive screen's result intent.
    	Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try 
        {
    			// Passing ApiException.class makes a failed sign-in surface as that checked
    			// exception, so failures reach the catch below.
    			GoogleSignInAccount account = task.getResult(ApiException.class);
    			m_googlePgsAccount = account;
    			account.getEmail();
    			Games.getGamesClient(activity, m_googlePgsAccount).setViewForPopups(activity.getWindow().getDecorView());
    			Log.d(TAG, "google signInResult:successed");	    
    			UnityPlayer.UnitySendMessage("PlatformTool","GooglePGSSignInSuccess","");
        }
        
        catch (ApiException apiException) 
        {
                // Any failed sign-in is reported to Unity as signed out before the status code is
                // logged.
                UnityPlayer.UnitySendMessage("PlatformTool","GooglePGSSignOutSuccess","");
                Log.i(TAG, "ApiException:failed code="+ apiException.getStatusCode() );
                // These are the sign-in status codes for cancelled (12501), failed (12500) and
                // already in progress (12502); any other code is logged as other.
                if (apiException.getStatusCode() == 12501) 
                {
                        Log.i(TAG, "ApiException:failed code="+ apiException.getStatusCode()  + "授权取消，用户取消了授权");
                } 
                else if (apiException.getStatusCode() == 12500) 
                {
                        Log.i(TAG, "ApiException:failed code="+ apiException.getStatusCode()  + "授权失败，该设备不支持google服务，或者是client_id不对，请核对一下");
                } 
                else if(apiException.getStatusCode() == 12502) 
                {
                        Log.i(TAG, "ApiException:failed code="+ apiException.getStatusCode() + "授权重复，Google已有授权正在进行，无法折执行此次授权");
                } 
                else 
                {
                        Log.i(TAG, "ApiException:failed code="+ apiException.getStatusCode() + "其他原因");
                }
               
        }


    }

	public static void onShowAchievementsRequested(Activity activity)
	{		
		Log.i(TAG, "onShowAchievementsRequested" );
		// Without an account nothing is shown and Unity is not told.
		if(m_googlePgsAccount == null )
		{
			Log.i(TAG, "onShowAchievementsRequested account = null" );
			return;
		}
		//登陆情况，查看log
		Log.i(TAG, "signInResult: EmailName="+m_googlePgsAccount.getEmail());
		

		AchievementsClient mAchievement = Games.getAchievementsClient(activity, m_googlePgsAccount);
		if(mAchievement == null)
		{
			Log.i(TAG, "onShowAchievementsRequested mAchievement= null" );
			return;
		}
		Log.i(TAG, "mAchievement != null success" );
		// The screen's intent is fetched asynchronously; success opens it under
		// RC_ACHIEVEMENTS_UI, and failure is only logged.
		mAchievement.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() 
		{
            @Override
            public void onSuccess(Intent intent) 
            {
                Log.i(TAG, "mAchievementBoard show success");
                activity.startActivityForResult(intent, RC_ACHIEVEMENTS_UI);
            }
        }).addOnFailureListener(new OnFailureListener() 
        {
            @Override
            public void onFailure(Exception e) 
            {
			    handleException(e, "GoogleAchievements  getString(R.string.achievements_exception)");
            }
        });
	}

	/**
	 * Unlocks in the background and returns quietly when there is no account; the unlock result is
	 * not observed.
	 */
	public static void onUnlockAchieve(String achievementId,Activity activity) 
	{
		Log.d(TAG, "onUnlockAchieve  " + achievementId);
		if(m_googlePgsAccount == null )
		{
			Log.d(TAG, "onUnlockAchieve account = null" + achievementId);
			return;
		}
		AchievementsClient  mAchievement = Games.getAchievementsClient(activity, m_googlePgsAccount);
		if(mAchievement == null)
		{
			Log.d(TAG, "onUnlockAchieve = null " + achievementId);
			return;
		}
		else
		{
			Log.d(TAG, "onUnlockAchieve success " + achievementId);
			mAchievement.unlock(achievementId);
		}
	}
}

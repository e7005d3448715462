/*
 * Holds string constants shared with Unity: the name of the receiving game object and callback
 * names used as the method argument of UnitySendMessage. Each value equals its field name, except
 * Name and UnityObjName, which both hold "PlatformTool".
 */
package com.solbenor.plugins;

public class PlatformStr {
	public static final String Name = "PlatformTool";
	/**
	 * Same value as Name; GoogleAchievements writes "PlatformTool" and its callback names as
	 * literals, so renaming a constant here does not change those calls.
	 */
	public static final String UnityObjName = "PlatformTool";
	public static final String ShieldSDKFilterShieldWords = "ShieldSDKFilterShieldWords";
	public static final String CopyAssetFile_NowNum = "CopyAssetFile_NowNum";
	public static final String CopyAssetFile_Success = "CopyAssetFile_Success";
	public static final String CopyAssetFile_Fail = "CopyAssetFile_Fail";
	public static final String InitShieldSDK_Success = "InitShieldSDK_Success";
	public static final String InitShieldSDK_Fail = "InitShieldSDK_Fail";
	public static final String GooglePGSSignInSuccess ="GooglePGSSignInSuccess";
	public static final String GooglePGSSignOutSuccess ="GooglePGSSignOutSuccess";
	public static final String ScreenShotCallback ="ScreenShotCallback";
	public static final String GetFacebookFriendsCallBack ="GetFacebookFriendsCallBack";
	public static final String GetFacebookLoginDataCallBack ="GetFacebookLoginDataCallBack";
	/**
	 * GoogleAchievements sends this with "true" after a silent sign-in succeeds.
	 */
	public static final String IsGoogleLoginCallBack ="IsGoogleLoginCallBack";
	public static final String BatteryChangedCallback = "BatteryChangedCallback";
	public static final String AsyncFunctionCallback = "AsyncFunctionCallback";
	public static final String BatteryStatusIsCharge = "BatteryStatusIsCharge";
	public static final String BatteryStatusNoCharge = "BatteryStatusNoCharge";
	public static final String getCountryLocals_callback = "getCountryLocals_callback";

	public static final String JPusEventCallback = "JPusEventCallback";
	
}

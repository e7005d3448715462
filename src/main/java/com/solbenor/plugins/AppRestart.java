/*
 * Bridges a Unity game to Android. The constructor uses reflection once to look up the UnityPlayer
 * class, its static currentActivity field and its UnitySendMessage method, and caches all three.
 * These are then used to send string messages to one named game object and to restart the app.
 * Only one instance is made, on the first GetInstance call, so any game object name passed in
 * later calls is ignored. Restart schedules the app's own launch intent with AlarmManager, then
 * finishes the activity and kills the process, so the pending alarm is what brings the app back.
 */
package com.solbenor.plugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solbenor.plugins.Adaptation.ScreenAdaptation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppRestart
{  
	private static final String TAG = "AppRestart";
	/**
	 * Set by the first GetInstance call and never cleared afterward.
	 */
	private static AppRestart _instance;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	/**
	 * Milliseconds added to the current time before the relaunch alarm fires; both Restart
	 * overloads include it.
	 */
	private int _initDelay = 400;
	private String _gameObject;
	
	/**
	 * GetActivity uses reflection only while this is null, so once set it is kept even if Unity
	 * later has a different current activity.
	 */
	public Activity Activity; 
	
	private AppRestart(String gameObjectName)
	{
		_gameObject = gameObjectName;
		
		try 
		{
			//  Look up the Unity player class, its current activity field and its send-message method once
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			// currentActivity is a static field, so GetActivity reads it with the class object as
			// the target, which is ignored for static fields.
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
			// The signature is game object, method, message, all strings; it is invoked later with
			// a null target because the method is static.
			_unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		} 
		catch (ClassNotFoundException e) 
		{
			Log.e (TAG, "could not find UnityPlayer class: " + e.getMessage());
		} 
		catch (NoSuchFieldException e)
		{
			Log.e (TAG, "could not find currentActivity field: " + e.getMessage());
		} 
		catch (NoSuchMethodException e) 
		{
			Log.e (TAG, "could not find UnityPlayer class: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e (TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
		
		//  It's ok to not check the result here. This just sets the Activity variable.
		GetActivity();
	}
	
	/**
	 * Returns the cached activity, reading the static field on the first successful call; after a
	 * failed read it returns null.
	 */
	private Activity GetActivity()
	{
		//  Only look up via reflection if we don't have it already
		if (Activity == null)
		{
			try
			{
				Activity = (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			}
			catch (IllegalArgumentException e)
			{
				Log.e (TAG, "error getting currentActivity: " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Log.e (TAG, "error getting currentActivity: " + e.getMessage());
			}
		}
		
		return Activity;
	}
	
	/**
	 * The first call creates the instance with its name; every later call returns that same
	 * instance, whatever name it passes.
	 */
	public static AppRestart GetInstance(String gameObjectName)
	{
		if(_instance == null)
		{
			_instance = new AppRestart(gameObjectName);
		}
		
		return _instance;
	}
	
	public void Restart()
	{
	    // Uses the launch intent for this app's own package, the same one the home screen starts.
	    Intent mStartActivity = GetActivity().getPackageManager().getLaunchIntentForPackage(GetActivity().getPackageName());
	    // Wraps the launch intent with request code 0 and the immutable flag so the system can
	    // start it after this process is gone.
	    PendingIntent mPendingIntent = PendingIntent.getActivity(GetActivity(), 0, mStartActivity,PendingIntent.FLAG_IMMUTABLE);
	    AlarmManager mgr = (AlarmManager) GetActivity().getSystemService(Context.ALARM_SERVICE);
	    // RTC uses wall-clock time and does not wake the device; with the default delay the alarm
	    // fires 400 ms after now.
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + _initDelay, mPendingIntent);
	    GetActivity().finish();
	    // Finishing alone could leave the process alive, and killing it ends everything here, so
	    // the alarm set above is the only thing that relaunches the app.
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void UnitySendMessage(String methodName, String message)
	{
		// If the reflective lookup failed in the constructor, the message is only logged and never
		// delivered.
		if (_unitySendMessageMethod != null)
		{
			try
			{
				// Null target because UnitySendMessage is static; the game object name is always
				// the one fixed at construction.
				_unitySendMessageMethod.invoke(null, _gameObject, methodName, message);
			}
			catch (IllegalArgumentException e) 
			{
				Log.e (TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (IllegalAccessException e)
			{
				Log.e (TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
			catch (InvocationTargetException e)
			{
				Log.e (TAG, "could not find UnitySendMessage method: " + e.getMessage());
			}
		}	
		else
		{
			Log.e(TAG, "UnitySendMessage: " + _gameObject + ", " + methodName + ", " + message);
		}
	}
	
	//  Restarts after the given extra delay plus the initial delay, clamped to at least 0
	public void Restart(int delayTime)
	{
		// The extra delay is added to _initDelay before it is passed through NumberClamp0Value;
		// for example, 100 gives 500 ms after now.
		delayTime = ScreenAdaptation.NumberClamp0Value(delayTime + _initDelay);
	    Intent mStartActivity = GetActivity().getPackageManager().getLaunchIntentForPackage(GetActivity().getPackageName());
	    PendingIntent mPendingIntent = PendingIntent.getActivity(GetActivity(), 0, mStartActivity,PendingIntent.FLAG_IMMUTABLE);
	    AlarmManager mgr = (AlarmManager) GetActivity().getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delayTime, mPendingIntent);
	    GetActivity().finish();
	    android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}

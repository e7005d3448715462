/*
 * An activity that stores itself in onCreate for later use by the dialog helper, then runs an
 * empty task. ShowErrorDialog shows an alert that cannot be cancelled and reports a failed network
 * connection. Its only button finishes the activity and exits the process.
 */
package com.solbenor.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solbenor.unity_android_plugin.R;

public class DiyActivity extends Activity{
	
	/**
	 * Assigned to this in onCreate, so ShowErrorDialog must not be called before onCreate has run.
	 */
	private Activity activity;
	private String TAG = "Unity";	   
	//AlertDialog提示
	public void ShowErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.app_icon);
		builder.setTitle("提示");
		builder.setMessage("网络连接失败，请检查网络");
		// Back presses and taps outside cannot dismiss the dialog, so the button is the only way
		// out, and it ends the app.
		builder.setCancelable(false);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				System.exit(0);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				
			}
		};
		task.run();
		
	}
}

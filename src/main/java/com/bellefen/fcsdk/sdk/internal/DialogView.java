package com.bellefen.fcsdk.sdk.internal;

/**
 * Dialog contract. Listeners are passed as an ActivityPair.
 */
public interface DialogView {
	void display();
	
	boolean isShowing();
	
	void setMessage(String message);
	
	void setListener(ActivityPair listener);
	
	public void dismiss2();
	public void show2();
	public void onPause();
}

/*
 * Contract for a message dialog driven through display, resume, pause and release.
 */
package com.bellefen.fcsdk.sdk.internal;

public interface DialogView {
	void display();
	
	boolean isShowing();
	
	void setMessage(String message);
	
	void setListener(ActivityPair listener);
	
	public void resume();
	public void pause();
	public void release();
}

package com.aldadex.general.callBack;

/**
 * Result of an asynchronous task, in the form the task delivers.
 */
public interface Callback {
	public void onUpdate(String result);
	public void onUpdate(String[] result);
	public void onUpdate(boolean success);
}

package com.aldadex.general.permissions;

/**
 * Told by SlidingMenuActivity.requestPerms whether the asked permissions were granted.
 */
public interface PermissionCallback {

	void permissionGranted();

	void permissionNotGranted();
}

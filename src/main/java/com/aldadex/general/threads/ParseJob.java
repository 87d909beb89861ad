/*
 * Job-queue task that parses one plist file of a project through PlistHelper, passing the file
 * name as both of its first two arguments. It uses priority value 20, larger than DownloadJob's
 * 10, does not require network, and is not rerun if parsing throws.
 */
package com.aldadex.general.threads;

import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

public class ParseJob extends Job {
	
	private String filename, projectName;
	private Global appState;

	public ParseJob(String filename, String projectName, Global appState) {
		super(new Params(20));
		
		this.filename = filename;
		this.projectName = projectName;
		this.appState = appState;
	}
	
	protected ParseJob(Params params) {
		super(params);
	}

	@Override
	public void onAdded() {
		
	}

	@Override
	public void onRun() throws Throwable {
		System.out.println("Parse job run: " + filename);
		PlistHelper.parseFile(filename, filename, projectName, appState);
		System.out.println("Parse job run completed: " + filename);
	}

	@Override
	protected void onCancel() {
		
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}

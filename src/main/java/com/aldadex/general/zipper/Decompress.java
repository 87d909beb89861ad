/*
 * Streams each entry of the zip through a 4 KB buffer into a file under location, creating the
 * parent folders first. With flatten set, an entry's path is cut to the text after its last '/',
 * e.g. img/a/logo.png becomes logo.png, so files with the same name overwrite one another. The
 * work runs on whichever thread calls run(): start() gives it a new thread, and a direct call runs
 * inline. The callback gets false after any IOException; when deleteZip is set, the zip is deleted
 * first.
 */
package com.aldadex.general.zipper;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a zip file into a folder on its own thread. Optionally the entries' folders are dropped
 * (so every file lands directly in the location) and the zip is deleted afterwards.
 */
public class Decompress extends Thread {

	private String zipFile;
	private String location;
	private boolean deleteZip;
	private boolean flatten;
	private Callback callback;

	public Decompress(String zipFile, String location, Global appState, boolean deleteZip, boolean flatten, Callback callback) {
		this.zipFile = zipFile;
		this.location = location;
		this.deleteZip = deleteZip;
		this.flatten = flatten;
		this.callback = callback;
	}

	@Override
	public void run() {
		boolean success = true;
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze;
			byte[] buffer = new byte[4096];
			while ((ze = zin.getNextEntry()) != null) {
				String name = flatten ? ze.getName().substring(ze.getName().lastIndexOf("/") + 1) : ze.getName();
				File f = new File(location, name);
				if (ze.isDirectory()) {
					f.mkdirs();
				} else if (name.length() > 0) {
					f.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(f);
					int read;
					// read on a ZipInputStream returns -1 at the end of the current entry, so this
					// loop copies exactly one entry.
					while ((read = zin.read(buffer)) != -1) {
						fout.write(buffer, 0, read);
					}
					fout.close();
				}
				zin.closeEntry();
			}
			zin.close();
			System.out.println("Decompress done: " + zipFile);
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		// The zip is deleted whether or not unzipping succeeded.
		if (deleteZip) {
			new File(zipFile).delete();
		}
		if (callback != null) {
			callback.onUpdate(success);
		}
	}
}

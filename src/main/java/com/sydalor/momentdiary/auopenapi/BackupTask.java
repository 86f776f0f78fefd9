/*
 * Runs one upload pass off the main thread. onPreExecute reports the start. doInBackground sends
 * the waiting files in list order with the stored access token and publishes a done/total count
 * after each one. onPostExecute saves the run's start time as the upload date only when it
 * succeeded, reports the result and stops the service. The first refused upload or read error ends
 * the pass with false.
 */
package com.sydalor.momentdiary.auopenapi;

import android.content.Context;
import android.os.AsyncTask;

import com.sydalor.momentdiary.auopenapi.auth.AuthClient;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import auservice.AuOpenApi;

/**
 * Uploads the waiting pictures to the au cloud with the signed-in account, showing the run through
 * the notifier, then stops the service. When every picture went up, the next run starts after
 * this one.
 */
public class BackupTask extends AsyncTask<Void, Integer, Boolean> {

	private final AuOpenAPIService service;
	private final BackupNotifier notifier;
	/**
	 * Captured when the task is built, before any file is sent; this is the date saved after a
	 * fully successful run.
	 */
	private final Date startDate = new Date();

	public BackupTask(Context context, AuOpenAPIService service, BackupNotifier notifier) {
		this.service = service;
		this.notifier = notifier;
	}

	@Override
	protected void onPreExecute() {
		notifier.started();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String token = AuthClient.getAccessToken();
		List<File> files = MediaUploadList.find();
		if (token == null) {
			return false;
		}
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			try {
				if (!AuOpenApi.uploadMedia(token, file.getName(), read(file))) {
					return false;
				}
			} catch (IOException e) {
				Log.e(e);
				return false;
			}
			// The count is 1-based, so after the second of five files the notifier gets (2, 5).
			publishProgress(i + 1, files.size());
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		notifier.progress(values[0], values[1]);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (success) {
			Preferences.getInstance().setMediaUploadedDate(startDate);
		}
		notifier.finished(success);
		service.stopSelf();
	}

	private static byte[] read(File file) throws IOException {
		// The buffer is sized from the file's length at this moment, and the loop fills it until
		// it is full or read reports the end of the stream.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}
}

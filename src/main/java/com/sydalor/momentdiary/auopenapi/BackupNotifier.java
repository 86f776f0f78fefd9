package com.sydalor.momentdiary.auopenapi;

import com.sydalor.momentdiary.R;

/**
 * Shows a BackupTask's run: a toast and an ongoing notification when it starts, the notification's
 * progress bar, and the result.
 */
public class BackupNotifier {

	private final AuOpenAPIService service;

	public BackupNotifier(AuOpenAPIService service) {
		this.service = service;
	}

	void started() {
		AuOpenAPIService.showBackupStartedToast(service);
		AuOpenAPIService.showUploadStartedNotification(service);
	}

	void progress(int done, int total) {
		AuOpenAPIService.updateUploadProgress(service, done, total);
	}

	void finished(boolean success) {
		AuOpenAPIService.showUploadResultNotification(service,
				success ? R.string.notification_ticker_text_media_upload_done : R.string.notification_ticker_text_media_upload_failed,
				success ? R.string.notification_text_media_upload_done : R.string.notification_text_media_upload_failed);
	}
}

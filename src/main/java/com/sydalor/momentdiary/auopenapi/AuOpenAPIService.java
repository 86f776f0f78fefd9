/*
 * Runs a backup each time the service is started, giving a new BackupTask this service as context
 * and service plus a BackupNotifier. The static helpers let that code show a start toast and drive
 * the upload notification. All three notification helpers pass id 10, so the progress, ongoing and
 * result messages replace one another in one notification.
 */
package com.sydalor.momentdiary.auopenapi;

import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.sydalor.momentdiary.R;
import com.sydalor.momentdiary.services.ServiceTemplate;

public class AuOpenAPIService extends ServiceTemplate {

	static void showBackupStartedToast(AuOpenAPIService service) {
		Toast.makeText(service, R.string.toast_message_backup_started, Toast.LENGTH_SHORT).show();
	}

	static void updateUploadProgress(AuOpenAPIService service, int progress, int max) {
		service.updateNotification(10, progress, max);
	}

	static void showUploadStartedNotification(AuOpenAPIService service) {
		service.showOngoingNotification(10, R.string.app_name_for_au, R.string.notification_ticker_text_media_upload_doing);
	}

	static void showUploadResultNotification(AuOpenAPIService service, int tickerId, int textId) {
		service.showNotification(10, tickerId, R.string.app_name_for_au, textId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Each start builds a fresh task; nothing here waits for or cancels one that is still
		// running.
		BackupTask task = new BackupTask(this, this, new BackupNotifier(this));
		task.execute();
	}


}

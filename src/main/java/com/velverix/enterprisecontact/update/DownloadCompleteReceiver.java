package com.velverix.enterprisecontact.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * The receiver is to listen to download complete event.
 *
 */
final class DownloadCompleteReceiver extends BroadcastReceiver{

    final UpdateManager updateManager;

	DownloadCompleteReceiver(UpdateManager updateManager) {
	    this.updateManager = updateManager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		/**
		 * get the id of download which have download success, if the id is my
		 * id and it's status is successful, then install it
		 **/
		long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		// The complete broadcast arrives for every download on the device; only the one enqueued
		// for this update is handled.
		if (completeDownloadId == updateManager.downloadId) {
			updateManager.refreshProgress();

			int status = updateManager.downloadHelper.getStatus(updateManager.downloadId);
			if(status == DownloadManager.STATUS_SUCCESSFUL){


				File apkFile = new File(updateManager.apkPath);
				File tmpFile = new File(updateManager.tmpPath);

				// Only this rename creates the .apk name, so an .apk found before enqueueing is
				// treated as a finished download.
				if(tmpFile.renameTo(apkFile)) {
					UpdateManager.installApk(context, updateManager.apkPath);
				}
			}
			updateManager.handler.sendEmptyMessage(2);
		}
	}
}

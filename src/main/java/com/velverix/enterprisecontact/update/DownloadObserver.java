/*
 * Re-reads the tracked download's progress on every change under the watched downloads URI. Its
 * callbacks run on UpdateManager's progressHandler, so that handler must exist before this
 * observer is constructed.
 */
package com.velverix.enterprisecontact.update;

import android.database.ContentObserver;

final class DownloadObserver extends ContentObserver {
	
	final UpdateManager updateManager;

	public DownloadObserver(UpdateManager updateManager) {
		super(updateManager.progressHandler);

		this.updateManager = updateManager;
	}

	@Override
	public final void onChange(boolean selfChange) {
		updateManager.refreshProgress();
	}
}

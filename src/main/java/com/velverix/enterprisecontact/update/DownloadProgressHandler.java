/*
 * Turns refresh messages from UpdateManager.refreshProgress into dialog updates on the thread that
 * created it: arg1 is bytes so far, arg2 the total and obj the boxed status. While a download is
 * pending, running or paused it updates the bar and texts. On failure it removes the download,
 * closes the dialog and drops both listeners. Any other status, including success and the unknown
 * 0, changes nothing here; DownloadCompleteReceiver handles completion.
 */
package com.velverix.enterprisecontact.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

@SuppressLint("HandlerLeak")
final class DownloadProgressHandler extends Handler {
    final UpdateManager updateManager;

    DownloadProgressHandler(UpdateManager updateManager){
        this.updateManager = updateManager;
    }

    public final static int MSG_REFRESH_PROGRESS = 0;

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_REFRESH_PROGRESS:
                // obj must be an Integer, which refreshProgress always supplies.
                int status = (Integer) msg.obj;
                if (UpdateManager.isInProgressStatus(status)) {
                    // A negative total means the size is not yet known, so the bar keeps its
                    // current state. For example, arg1 524288 and arg2 1048576 set the bar to half
                    // and show 50% and 512K/1M.
                    if (msg.arg2 >= 0) {
                        updateManager.progressBar.setIndeterminate(false);
                        updateManager.progressBar.setMax(msg.arg2);
                        updateManager.progressBar.setProgress(msg.arg1);

                        updateManager.percentText.setText(UpdateManager.formatPercent(msg.arg1, msg.arg2));
                        long currentSize = msg.arg1;
                        long totalSize = msg.arg2;
                        updateManager.sizeText.setText(UpdateManager.formatSize(currentSize) + "/" + UpdateManager.formatSize(totalSize));
                    }
                } else {
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            // removed as a cancel does, so a retry's first refresh finds no failed download
                            updateManager.downloadManager.remove(updateManager.downloadId);
                            updateManager.downloadDialog.dismiss();
                            // Both listeners are dropped here, so no later change or completion
                            // broadcast for this download reaches the dismissed dialog.
                            updateManager.context.getContentResolver().unregisterContentObserver(updateManager.downloadObserver);
                            updateManager.context.unregisterReceiver(updateManager.completeReceiver);
                            Toast.makeText(updateManager.context,"下载安装文件失败", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
        }
    }
}

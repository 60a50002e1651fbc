/*
 * Checks a remote version record, offers an update dialog and, if the user accepts, downloads the
 * package through DownloadManager and installs it. checkForUpdate fetches a VersionInfo on a
 * worker thread and posts it to a handler on the calling thread. That handler compares version
 * codes, honours the stored ignore preference and builds the dialogs. Accepting creates the
 * progress handler, helper, observer and receiver, then enqueues the download under a .tmp name;
 * DownloadCompleteReceiver later renames it to .apk and installs it. Shared fields (downloadId,
 * paths, views, dialogs) link these pieces, so they must be set before any refresh or broadcast
 * arrives. A forced update exits the app when the user declines or cancels.
 */
package com.velverix.enterprisecontact.update;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velverix.enterprisecontact.R;
import com.velverix.enterprisecontact.util.ApiUrls;
import com.velverix.enterprisecontact.util.AppManager;
import com.velverix.enterprisecontact.util.PreferenceUtil;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * auto update manager, download new apk automatically
 * 
 * 
 */
@TargetApi(9)
public final class UpdateManager {
	/**
	 * This single instance is shared by every caller, so its fields carry state from one check and
	 * download to the next.
	 */
	private static UpdateManager instance;
	/**
	 * Set on every checkForUpdate call. The download path casts it to Activity, so the caller must
	 * pass an Activity context.
	 */
	Context context;

	VersionInfo versionInfo;
	int currentVersionCode;
	Dialog updateDialog;
	Dialog downloadDialog;
	/**
	 * Set when the user cancels the download; getInstance resets it to false.
	 */
	boolean cancelled;
	int progress;
	DownloadCompleteReceiver completeReceiver;
	String currentSize;
	String totalSize;
	// Under the public Download folder: from Android 10 on, DownloadManager takes only standard public folders.
	static final String updateDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
			.getAbsolutePath() + "/qzyd/update/";
	/**
	 * apkPath and tmpPath are filled in only when external storage is mounted as the download
	 * starts; they then point into updateDirectory.
	 */
	String updateLog = "";
	String currentDir = "";
	String apkPath = "";
	String tmpPath = "";
	/*
	 * 用于跟踪更新包的下载id
	 */
	long downloadId = 0;
	/**
	 * refreshProgress needs both progressHandler and downloadHelper. Both are created in the
	 * accept handler before the observer and receiver are registered.
	 */
	DownloadProgressHandler progressHandler;
	ProgressBar progressBar;
	TextView percentText;
	TextView sizeText;
	DownloadManager downloadManager;
	DownloadHelper downloadHelper;
	DownloadObserver downloadObserver;

	ProgressDialog checkingDialog;
	Dialog resultDialog;

	/**
	 * Keeps at most two decimals and drops trailing zeros; for example, 1.234 prints as 1.23 and
	 * 2.0 prints as 2.
	 */
	static final DecimalFormat sizeFormat = new DecimalFormat("0.##");

	/**
	 * 格式化下载大小
	 * 
	 * @param size
	 * @return
	 */
	public static CharSequence formatSize(long size) {
		// The thresholds are 1 << 20 (1048576) and 1 << 10 (1024) bytes. For example, 1572864
		// gives 1.5M, 1536 gives 1.5K and 512 gives 512B. Zero and negative sizes, such as an
		// unknown total of -1, print 0M. The StringBuilder itself is returned, and callers that
		// concatenate it use its toString.
		StringBuilder sb = new StringBuilder(16);
		if (size <= 0) {
			return "0M";
		} else if (size >= 1 << 20) {
			sb.append(sizeFormat.format(size / 1048576D));
			sb.append("M");
		} else if (size >= 1 << 10) {
			sb.append(sizeFormat.format(size / 1024D));
			sb.append("K");
		} else {
			sb.append(size);
			sb.append("B");
		}

		return sb;
	}

	/**
	 * 格式化下载百分比
	 * 
	 * @param curBytes
	 * @param totalBytes
	 * @return
	 */
	public static String formatPercent(long curBytes, long totalBytes) {
		// Truncates instead of rounding, so 999 of 1000 bytes gives 99%. Non-positive inputs give
		// 0%, and a count above the total is capped at 100%.
		int percent = 0;
		if (curBytes <= 0 || totalBytes <= 0) {
			percent = 0;
		} else if (curBytes > totalBytes) {
			percent = 100;
		} else {
			percent = (int) ((double) curBytes / (double) totalBytes * 100);
		}

		StringBuilder sb = new StringBuilder(16);
		sb.append(percent);
		sb.append('%');
		return sb.toString();
	}

	/**
	 * 根据下载状态，判断是否正在下载
	 * 
	 * @param status
	 * @return
	 */
	public static boolean isInProgressStatus(int status) {
		// Only PENDING, RUNNING and PAUSED count as in progress. SUCCESSFUL, FAILED and any other
		// value, such as 0, do not.
		return status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING
				|| status == DownloadManager.STATUS_RUNNING;
	}

	public static boolean installApk(Context context, String filePath) {
		boolean flag = false;
		Intent installationIntent = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);

		// Nothing is started, and false is returned, unless the file is a non-empty regular file
		// whose package name and signatures match the running app.
		if (file.length() > 0 && file.exists() && file.isFile() && isSignedAsInstalledApp(context, filePath)) {
			installationIntent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			// NEW_TASK lets the install screen start from a context that is not an Activity.
			installationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(installationIntent);

			flag = true;
		}

		return flag;
	}

	/**
	 * Compares the archive's package name and signatures with those of the installed app.
	 * Arrays.equals requires the same signatures in the same order. An archive that cannot be
	 * read, or that has no signatures, returns false.
	 */
	private static boolean isSignedAsInstalledApp(Context context, String filePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, this returns false, so no install starts.
			e.printStackTrace(System.err);
			return false;
		}
	}

	/**
	 * Stores ctx for all later dialogs and handlers, reads the installed versionCode, then fetches
	 * version info on a worker thread. forceCheck marks a check the user asked for: it shows a
	 * waiting dialog, reports "latest" and failure results, and bypasses the ignore setting.
	 */
	public final void checkForUpdate(Context ctx, final boolean forceCheck) {
		this.context = ctx;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			currentVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure currentVersionCode keeps its previous value, which is 0 on first use, so
			// any published version compares as newer.
			e.printStackTrace(System.err);
		}

		final boolean ignoreEnabled;
		final int ignoredVersionCode;
		// 取出缓存信息判断是否忽略本次更新信息
		boolean isIgnore = PreferenceUtil.getBoolean("pref_is_ignore", context);
		int ignoreVersion = PreferenceUtil.getInt("key_pref_ignore_version", context);

		ignoreEnabled = isIgnore;
		ignoredVersionCode = ignoreVersion;

		// 在检测更新按钮提示
		if (forceCheck) {
			// A repeated manual check returns early while the waiting dialog or the result dialog
			// is showing.
			if (checkingDialog == null) {
				checkingDialog = ProgressDialog.show(context, null, "正在检测，请稍候...", true, true);
				checkingDialog.setCancelable(false);
			} else {
				if (checkingDialog.isShowing() || (resultDialog != null && resultDialog.isShowing())) {
					return;
				}
			}
		}

		@SuppressLint("HandlerLeak")
		Handler checkHandler = new Handler() {

			@Override
			public final void handleMessage(Message msg) {
				// A result is dropped if the waiting dialog exists but has already closed. A null
				// checkingDialog lets the result through.
				if (checkingDialog != null && !checkingDialog.isShowing()) {
					return;
				}

				if (forceCheck && checkingDialog != null) {
					checkingDialog.dismiss();
					checkingDialog = null;
				}
				
				switch (msg.what) {
				// success
				case 1:
					versionInfo = (VersionInfo) msg.obj;

					// parse returns null for an empty response; in that case this branch shows
					// nothing, even on a manual check.
					if (versionInfo != null) {
						if (currentVersionCode < versionInfo.getVersionCode()) {
							// find new version

							if (ignoreEnabled) {
								// 如果设置了忽略 检测的版本比忽略的版本新时，再次提示更新
								if (!(ignoreEnabled && ignoredVersionCode < versionInfo.getVersionCode())) {
									// 如果用户不是手动检测的 版本忽略信息成立 本次不检测更新
									if (!forceCheck) {
										// An automatic check stays silent only when ignoring is
										// on, the offered version is no newer than the ignored
										// one, and the update is not forced. For example, with 12
										// ignored, an offer of 12 returns here and an offer of 13
										// prompts again.
										if (versionInfo.getForceUpdate() != 1) {
											return;
										}
									}
								}
							}

							// init check ignore flag value
							if (!forceCheck) {
								// Every automatic prompt that gets this far clears the ignore
								// flag. Only the neutral button sets it again, so ignoring lasts
								// until the next such prompt.
								PreferenceUtil.putBoolean("pref_is_ignore", false, UpdateManager.this.context);
							}

							versionInfo.setExtraInfo(ApiUrls.appstoreFilesUrl());

							updateLog = versionInfo.getNews();

							AlertDialog.Builder builder = new AlertDialog.Builder(UpdateManager.this.context);
							builder.setTitle("软件版本更新");

							updateLog = "版本信息：" + versionInfo.getAppName() + " " + versionInfo.getVersionName()
									+ "\r\n\r\n更新日志：\r\n" + updateLog;
							builder.setMessage(updateLog);
							builder.setCancelable(false);
							builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

								// Order matters here: the progress handler, views, DownloadManager
								// and helper are created before the observer and receiver are
								// registered and before refreshProgress runs, because each of
								// those reads them.
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

									// 显示下载对话框
									progressHandler = new DownloadProgressHandler(UpdateManager.this);

									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setTitle("正在下载新版本");
									final LayoutInflater inflater = LayoutInflater.from(context);
									View v = inflater.inflate(R.layout.alert_download, null);
									progressBar = (ProgressBar) v.findViewById(R.id.progress_progressbar_caculate);
									percentText = (TextView) v.findViewById(R.id.progress_text_percent);
									sizeText = (TextView) v.findViewById(R.id.progress_text_size);

									downloadManager = (DownloadManager) context
											.getSystemService(Context.DOWNLOAD_SERVICE);
									downloadHelper = new DownloadHelper(downloadManager);

									Intent data = ((Activity) UpdateManager.this.context).getIntent();
									if (data != null) {
										Uri uri = data.getData();
										if (uri != null) {
											Toast.makeText(context, uri.toString(), Toast.LENGTH_LONG).show();
										}
									}

									// 监听下载更新，更新进度条进度
									downloadObserver = new DownloadObserver(UpdateManager.this);
									// 监听下载完成，安装新版本
									completeReceiver = new DownloadCompleteReceiver(UpdateManager.this);
									context.registerReceiver(completeReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
									// The observer listens to every row under DOWNLOADS_URI,
									// descendants included, so any download's change triggers a
									// refresh. refreshProgress then queries only downloadId.
									context.getContentResolver().registerContentObserver(
											DownloadHelper.DOWNLOADS_URI, true, downloadObserver);

									// This first refresh runs before enqueue, so it queries the
									// previous downloadId (0 on first use). If no row matches, it
									// sends status 0, which changes nothing on screen.
									refreshProgress();

									builder.setView(v);
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											cancelled = true;
											// Removing the id stops the download, so no completion
											// for it arrives. The listeners are then unregistered
											// so no later callback touches the closed dialog.
											downloadManager.remove(downloadId);
											context.getContentResolver().unregisterContentObserver(downloadObserver);
											context.unregisterReceiver(completeReceiver);
											// A forced update (flag 1, or an installed code below
											// ForceUpdateVerCode) leaves no way to keep the old
											// version, so cancelling exits the app.
											if(versionInfo.getForceUpdate() == 1){
												AppManager.getInstance().AppExit(context);
											}
											if(currentVersionCode < versionInfo.getForceUpdateVersionCode()){
												AppManager.getInstance().AppExit(context);
											}
										}
									});
									// Handles the back key, since the dialog is cancelable but not
									// by touching outside it. It does the same cleanup and exit
									// check as the cancel button.
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											cancelled = true;
											downloadManager.remove(downloadId);
											dialog.dismiss();
											context.getContentResolver().unregisterContentObserver(downloadObserver);
											context.unregisterReceiver(completeReceiver);
											if(versionInfo.getForceUpdate() == 1
													|| currentVersionCode < versionInfo.getForceUpdateVersionCode()){
												AppManager.getInstance().AppExit(context);
											}
										}
									});
									downloadDialog = builder.create();
									downloadDialog.setCanceledOnTouchOutside(false);
									downloadDialog.show();

									// For example, name App and version 2.1 give App_2.1.apk as
									// the final file and App_2.1.tmp as the download name.
									String apkName = versionInfo.getAppName() + "_";
									String tmp = apkName;
									apkName = apkName + versionInfo.getVersionName() + ".apk";
									tmp = tmp + versionInfo.getVersionName() + ".tmp";
									if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
										// SD卡已挂载
										currentDir = updateDirectory;

										File dir = new File(currentDir);
										if (!dir.exists()) {
											dir.mkdirs();
										}
										apkPath = currentDir + apkName;
										tmpPath = currentDir + tmp;
									}

									if (apkPath != null && apkPath != "") {
										File apkFile = new File(apkPath);
										// An .apk already downloaded for this version is installed
										// at once without a new download. Message 2 then closes
										// the dialog and unregisters both listeners.
										if (apkFile.exists()) {
											installApk(context, apkPath);
											handler.sendEmptyMessage(2);
										} else {
											DownloadManager.Request request = new DownloadManager.Request(
													Uri.parse(ApiUrls.appstoreFilesUrl()));
											// This destination, relative to the public Downloads
											// folder, is the same file as tmpPath under
											// updateDirectory, which is where the receiver looks
											// for the .tmp file to rename.
											request = request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
													"qzyd/update/" + tmp);
											request.setVisibleInDownloadsUi(false);
											request.setMimeType("application/cn.trinea.download.file");
											// downloadId is assigned here so the completion
											// receiver can match this download's broadcast. It is
											// also saved under the key downloadId in the
											// cm_preferences file.
											downloadId = downloadManager.enqueue(request);
											Context dstContext = context;
											long result_id = UpdateManager.this.downloadId;
											SharedPreferences downloadIdPref = dstContext.getSharedPreferences(
													"cm_preferences", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = downloadIdPref.edit();
											editor.putLong("downloadId", result_id);
											editor.commit();
											refreshProgress();
										}
									} else {
										// Message 0 reports that no path was set and undoes the
										// dialog and listener setup.
										handler.sendEmptyMessage(0);
									}
								}
							});
							builder.setNegativeButton("下次更新", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Declining a forced update exits the app, just as cancelling
									// the download does.
									if (versionInfo.getForceUpdate() == 1
											|| currentVersionCode < versionInfo.getForceUpdateVersionCode()) {
										AppManager.getInstance().AppExit(context);
									}
								}
							});

							// 该功能在自动检测更新最上面已经判断保证正确性
							if (!forceCheck) {
								// The "don't remind" button appears only on automatic checks of
								// optional updates. Choosing it stores this version code, so later
								// automatic checks skip it until a newer version is offered.
								if (versionInfo.getForceUpdate() != 1) {
									if(currentVersionCode >= versionInfo.getForceUpdateVersionCode()){
										builder.setNeutralButton("不再提示", new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												PreferenceUtil.putInt("key_pref_ignore_version",
														versionInfo.getVersionCode(),context);
												PreferenceUtil.putBoolean("pref_is_ignore", true,context);
											}
										});
									}
								}
							}

							updateDialog = builder.create();
							updateDialog.show();
						} else {
							if (forceCheck) {
								// already the latest version
								if (resultDialog != null) {
									// Any earlier result dialog is closed first, so at most one
									// result dialog is on screen.
									resultDialog.dismiss();
									resultDialog = null;
								}

								// already the latest version
								AlertDialog.Builder builder = new AlertDialog.Builder(UpdateManager.this.context);

								builder.setTitle("系统提示");

								builder.setMessage("您当前已经是最新版本");
								builder.setPositiveButton("确定", null);
								resultDialog = builder.create();
								resultDialog.show();
							}
						}
					}

					break;
				default:
					// fail
					if (forceCheck) {
						if (resultDialog != null) {
							resultDialog.dismiss();
							resultDialog = null;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(UpdateManager.this.context);
						builder.setTitle("系统提示");

						builder.setMessage("无法获取版本更新信息");
						builder.setPositiveButton("确定", null);
						resultDialog = builder.create();
						resultDialog.show();
					}
					break;
				}
			}
		};

		// The fetch runs off the calling thread and reports to checkHandler, which was created on
		// the calling thread. checkForUpdate must therefore be called on a thread that has a
		// Looper.
		new Thread() {

			@Override
			public final void run() {
				Message msg = new Message();

				// Any exception from the request or from JSON parsing leaves msg.what at its
				// default 0, which checkHandler treats as failure.
				try {
					VersionInfo versionInfo = VersionInfo.parse(
							QzydWebApiAuthJni.getInstance().getAuthUrl("/appstore/v1/apps/AndroidPhone/90"));
					// parse versioninfo success
					msg.what = 1;
					msg.obj = versionInfo;
				} catch (Exception e) {
					e.printStackTrace();
				}

				checkHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Binds to the Looper of the thread that first constructs the instance. Messages 0 and 2 each
	 * end a download session by dismissing downloadDialog and unregistering both listeners.
	 * Unregistering a receiver twice throws, so only one of these should arrive per session.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				downloadDialog.dismiss();
				context.getContentResolver().unregisterContentObserver(downloadObserver);
				context.unregisterReceiver(completeReceiver);
				Toast.makeText(context,"无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				progressBar.setProgress(progress);
				percentText.setText(currentSize + "/" + totalSize);
				break;
			case 2:
				downloadDialog.dismiss();
				context.getContentResolver().unregisterContentObserver(downloadObserver);
				context.unregisterReceiver(completeReceiver);
				// Message 2 is sent after completion whatever its outcome, and after an existing
				// .apk is installed. Forced updates then exit the app.
				if(versionInfo.getForceUpdate() == 1){
					AppManager.getInstance().AppExit(context);
				}
				if(currentVersionCode < versionInfo.getForceUpdateVersionCode()){
					AppManager.getInstance().AppExit(context);
				}
				break;
			}
		}

	};

	/**
	 * Queries DownloadManager synchronously on the calling thread, then hands bytes so far, total
	 * and boxed status to progressHandler as arg1, arg2 and obj. The UI update therefore always
	 * runs on the handler's thread.
	 */
	public final void refreshProgress() {
		int[] progressAndStatus = downloadHelper.getProgressAndStatus(downloadId);
		progressHandler.sendMessage(progressHandler.obtainMessage(DownloadProgressHandler.MSG_REFRESH_PROGRESS,
				progressAndStatus[0], progressAndStatus[1], progressAndStatus[2]));
	}

	/**
	 * Creates the shared instance on the first call and resets cancelled on every call.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		instance.cancelled = false;
		return instance;
	}

	public UpdateManager() {
	};

}

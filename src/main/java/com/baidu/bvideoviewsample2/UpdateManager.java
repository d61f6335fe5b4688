/*
 * checkUpdateInfo and checkourUpdateInfo each fetch a small text file on a new thread; the first
 * compares the served versionCode with the installed one and, when it is newer, posts the notice
 * dialog through a main-looper Handler. Choosing Yes runs downloadApk, which streams apkUrl to
 * update.apk on external storage on another thread, posting percent updates and finally dismissing
 * the dialog and starting the installer. apkUrl is the state the threads share: the dialog appears
 * only after it is set, so downloadApk depends on checkUpdateInfo having run first.
 */
package com.baidu.bvideoviewsample2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the newest version from the update file ("versionCode;apk address") and offers to install
 * it; reads the box's code into the "ourproject" preferences. The network is read off the main
 * thread.
 */
public class UpdateManager {
	private static final String UPDATE_URL = "http://messages.example/APK/update.txt";
	private static final String CODE_URL = "http://messages.example/APK/code.txt";
	private Context mContext;
	/** The caller's flag. */
	private boolean isAuto;
	private String apkUrl;
	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the main looper so worker threads can post dialog and toast work to the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, boolean isAuto) {
		mContext = context;
		this.isAuto = isAuto;
	}

	public void checkUpdateInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The served text is split on ';', so " 12 ; x " gives code 12; a missing ';'
					// or a non-number throws and is swallowed below, and nothing is shown.
					String[] info = readText(UPDATE_URL).trim().split(";");
					int newCode = Integer.parseInt(info[0].trim());
					apkUrl = info[1].trim();
					int curCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Only a strictly higher code prompts; an equal code counts as up to date.
					if (newCode > curCode) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Stores the code that the server gives under "settime"; a failed read leaves the stored value.
	 */
	public void checkourUpdateInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int code = Integer.parseInt(readText(CODE_URL).trim());
					// commit writes to disk synchronously, here on the worker thread rather than
					// the UI thread.
					mContext.getSharedPreferences("ourproject", Context.MODE_PRIVATE).edit().putInt("settime", code).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("Update")
				.setMessage("A new version is available. Update now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				}).setNegativeButton("No", null).show();
	}

	private void downloadApk() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("Downloading...");
		mProgressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// This is -1 when the server sends no length; the percent then stays 0
					// throughout.
					long length = conn.getContentLengthLong();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8 * 1024];
					long count = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						count += n;
						// Example: 50,000 of 200,000 bytes gives 25; the long product keeps large
						// files from overflowing an int.
						final int percent = length > 0 ? (int) (count * 100 / length) : 0;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setProgress(percent);
							}
						});
					}
					out.close();
					in.close();
					// Installing is posted only after both streams close, so the installer sees
					// the complete file.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							installApk(apk);
						}
					});
				} catch (final IOException e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							Toast.makeText(mContext, "update failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private static String readText(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// disconnect runs in finally, so the connection is dropped even when reading fails.
		try {
			return new String(NewTVMainActivity.readStream(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}

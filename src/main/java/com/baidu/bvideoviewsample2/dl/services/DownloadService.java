/*
 * Receives command intents and passes each one to the singleton DownloadManager according to its
 * int "type" extra: 2 start, 7 close, 8 stop, 6 add, 5 continue, 3 pause, 11 pause all, 4 remove.
 * Commands other than add act only when the manager already holds the given id.
 */
package com.baidu.bvideoviewsample2.dl.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloadService extends Service {
	private DownloadManager mDownloadManager; // 下载管理器
	
	/**
	 * 创建
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		System.out.println("onCreate");
		super.onCreate();
	}
	

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("-----onStart------");
		super.onStart(intent, startId);
		// The manager is created on the first start command, with the service as its context.
		if(mDownloadManager==null)
			mDownloadManager = DownloadManager.getInstance(this);
		
		if (intent == null){
			Log.i("dl.service", "intent null");
			return;
		}
		
		String action = intent.getAction();
		// Intents with no action or a different one are ignored.
		if (action == null || action.equals(DownloadManager.SERVICE_NAME)==false)
			return;

		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case 2: // 开始服务
			// The manager's thread is started only once; later start commands rebroadcast the task
			// list instead.
			if (!mDownloadManager.isRunning()){
				mDownloadManager.startManage();
			} else {
				// resend to Activity
				mDownloadManager.reBroadcastAddAllTask();
			}
			break;
		case 7: // 关闭服务 
			mDownloadManager.close();
			stopSelf();
			break;
		case 8:
			stopSelf();
			break;
		case 6: // 添加任务
			DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
			// An id already in the map is not added a second time.
			if (info != null && !mDownloadManager.containTask(info.id)){
				mDownloadManager.addTask(info);
			}
			break;
		case 5: // 重新启动任务
			// A missing "id" extra reads as 0.
			int gameIdforContinue = intent.getIntExtra("id", 0);
			if (mDownloadManager.containTask(gameIdforContinue)) {
				mDownloadManager.continueTask(gameIdforContinue);
			}
			break;
		case 11: // 暂停所有任务
			System.out.println("PUASE ALLL");
			mDownloadManager.pauseAllTask();
		   	break;
		case 3: // 暂停任务
			int gameIdforPause = intent.getIntExtra("id", 0);
			if (mDownloadManager.containTask(gameIdforPause)) {
				mDownloadManager.pauseTask(gameIdforPause);
			}
			break;
		case 4: // 删除任务
			int gameIdforRemove = intent.getIntExtra("id", 0);
			if (mDownloadManager.containTask(gameIdforRemove)) {
				mDownloadManager.removeTask(gameIdforRemove);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Binding is not supported, so null is returned.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}
}

/*
 * Runs a background thread that schedules downloads kept in a map keyed by id, each with a status
 * of 0 waiting, 1 downloading or 2 paused. About once a second the loop checks the network type
 * and, when no task is downloading, starts one waiting task on a single-thread executor. Every
 * status change is broadcast and saved through DownloadConfig, and task callbacks come back
 * through a listener built in newDownloadTask. The static helpers send intents with a numeric
 * "type" to the service, which calls the matching instance method on the singleton. Pausing or
 * requeueing swaps in a new task object built from the same info rather than reusing the cancelled
 * one.
 */
package com.baidu.bvideoviewsample2.dl.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.dl.utils.StorageUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理器
 * 任务状态: 0 等待, 1 下载中, 2 暂停
 */
public class DownloadManager extends Thread{
	/**
	 * Used as the intent action; the service ignores intents whose action differs.
	 */
	public static final String SERVICE_NAME = "com.baidu.bvideoviewsample2.dl.services.DownloadService";
	/**
	 * Action of every broadcast; each one carries an int "type" and a serialized "info".
	 */
	public static final String BROADCAST_ADDR = "com.baidu.bvideoviewsample2.download.broadcast.addr"; // 下载管理广播地址
	public static final String BROADCAST_UPDATE = "com.baidu.bvideoviewsample2.download.broadcast.updata"; // 下载管理广播地址
	/**
	 * Checked only in addTask(DownloadInfo), so tasks added while the list is already full are
	 * dropped.
	 */
	private static final int MAX_TASK_COUNT = 800; // 最大个数
	/**
	 * The run loop starts nothing while this many tasks have status 1, so downloads run one at a
	 * time.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 1;
	/**
	 * One worker thread shared by every task started through executeOnExecutor.
	 */
	private static ExecutorService exec = Executors.newFixedThreadPool(1); // 线程池
	/**
	 * Bitmask of NETWORK_* flags; -1 allows every network type whatever its flag.
	 */
	private int allowedNetworkTypes = -1;// all allowed
	/**
	 * Fetched lazily on the first network check.
	 */
	private transient ConnectivityManager connectivityManager;
	
	private static DownloadManager instance = null;
	
	/**
	 * When set, the run loop stops the service once every task in the map is paused.
	 */
	private static boolean bEagleStop = false;
	private Context mContext;
	private Map<Integer, DownloadTask> mMapTasks; // 所有下载队列
	private DownloadConfig downloadConfig; // 下载配置器
	/**
	 * Exit condition of the run loop; cleared by close and when the loop ends.
	 */
	private Boolean isRunning = false; // 是否正常启动
	
	/// network flags
	public static final int NETWORK_MOBILE = 0x01;
	/**
	 * Flags combine as a mask, e.g. NETWORK_MOBILE | NETWORK_WIFI is 3.
	 */
	public static final int NETWORK_WIFI = 0x01 << 1;

	/**
	 * 私有构造器
	 * @param context
	 */
	private DownloadManager(Context context) {
		mContext = context;
		downloadConfig = DownloadConfig.getInstance(context);
		// A concurrent map lets the loop thread iterate while service calls add, replace or remove
		// tasks.
		mMapTasks = new ConcurrentHashMap<Integer, DownloadTask>();
	}

	/**
	 * 单例模式
	 * @param context
	 * @return
	 */
	public static DownloadManager getInstance(Context context) {
		// Lazy singleton without locking; the context given on the first call is kept for its
		// lifetime.
		if (instance == null)
			instance = new DownloadManager(context);
		return instance;
	}
	
	/**
	 * 启动下载管理
	 */
	public void startManage() {
		// Set before start() so the loop does not see false and exit at once.
		isRunning = true;
		Log.i("dl.start", "");
		start();
		// Stored unfinished downloads are rebuilt into tasks and put back in the map.
		checkUncompleteTasks();// 检查未完成下载任务
	}

	/**
	 * 取消所有下载任务
	 */
	private synchronized void cancelAllDownloadingTask(){
		for (Integer v : mMapTasks.keySet()) {
			DownloadTask task = mMapTasks.get(v);
			// Only running tasks are cancelled; waiting and paused tasks stay in the map
			// unchanged.
			if (task.getDLStatus() == 1){ // 下载中
				task.onCancelled();
			} else {
				continue;
			}
		}
	}
	
	/**
	 * 销毁
	 */
	public void close(){
		Log.i("dl.close", "start");

		// Clearing the flag lets the loop leave at its next check, and join waits for that,
		// usually within one sleep of about a second.
		isRunning = false;
		try {
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// cancel all downloading task
		cancelAllDownloadingTask();
		// The process kill that follows ends this process, so nothing after close runs in it.
		Log.i("dl.close", "stop");
		
		// notice: kill all process
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public boolean isRunning() {
		return isRunning;
	}
	
	/**
	 * 自循环等待
	 */
	private void waiting(){
		// Fixed one-second pause the loop takes whenever it cannot start a task.
		try {
			// 1 second
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 正在等待下载的任务
	 * @return
	 */
	private DownloadTask getNextWaitingTask(){
		DownloadTask task = null;
		// Returns the first waiting task in the map's iteration order, which ConcurrentHashMap
		// does not tie to insertion order.
		for (Integer v : mMapTasks.keySet()) {
			task = mMapTasks.get(v);
			if (task.getDLStatus() == 0){ // 等待
				return task;
			} else {
				continue;
			}
        }
		return null;
	}
	
	/**
	 * 取得某些状态数目
	 * @param Status
	 * @return
	 */
	private int getTaskCount(int Status){
		int count = 0;
		// The count is taken over a live map and may already be stale when returned.
		for (Integer v : mMapTasks.keySet()) {
			if (mMapTasks.get(v).getDLStatus() == Status){
				count++;
			} else {
				continue;
			}
        }
		return count;
	}
	
	/**
	 * 取得队列中的任务数目
	 * @return
	 */
	public int getQueueTaskCount(){
		return getTaskCount(0);
	}
	
	/**
	 * 取得暂停中的任务数目
	 * @return
	 */
	public int getPausingTaskCount(){
		return getTaskCount(2);
	}
	
	/**
	 * 取得正在下载的任务数
	 * @return
	 */
	private int getDownloadingTaskCount(){
		return getTaskCount(1);
	}


	@Override
	public void run() {
		super.run();
		while(isRunning){
			int downloadingCount = getDownloadingTaskCount();
			// With the stop flag set this also holds for an empty map (0 == 0); with three tasks,
			// all three must be paused.
			if (bEagleStop && getTaskCount(2) == mMapTasks.size()){
				Log.i("dl.stop", "");
				stopDownloadService(mContext);
				break;
			}

			// While the network type is not allowed, each running task is cancelled and replaced
			// by a waiting copy, so it restarts once the network is allowed again.
			if (!checkIsNetworkTypeAllowed()){
				if (downloadingCount > 0){
					// requeue downloading tasks while the network type is not allowed
					for (Integer v : mMapTasks.keySet()) {
						DownloadTask task = mMapTasks.get(v);
						if (mMapTasks.get(v).getDLStatus() == 1){
							try {
								task.onCancelled();
								// The cancelled task is dropped; a new task built from the same
								// info takes its map slot.
								task = newDownloadTask(task.getDownloadInfo());
								mMapTasks.put(task.getDownloadInfo().id, task);
								changeTaskStatus(task, 0);
							} catch (MalformedURLException e1) {
								e1.printStackTrace();
							}
						} 
					}
				}
				
				waiting();
				continue;
			}
			// With the limit at one, any running download makes the loop wait.
			if (downloadingCount >= MAX_DOWNLOAD_THREAD_COUNT){
				waiting();
				continue;
			}
			
			/// find next queue item
			DownloadTask task = getNextWaitingTask();
			if (task == null){
				waiting();
				continue;
			}
			// A pause or removal since the pick has replaced or dropped the task in the map.
			synchronized (this) {
				if (mMapTasks.get(task.getID()) != task || task.getDLStatus() != 0) {
					continue;
				}
				// Setting status 1 and starting the task under the same lock as the synchronized
				// pause and remove methods keeps them from acting between the check and the start.
				changeTaskStatus(task, 1);
				execTask(task);
			}
		}

		isRunning = false;
	}
	
	/**
	 * A null task is skipped; otherwise each change is broadcast as type 10 and the info is saved.
	 */
	private void changeTaskStatus(DownloadTask task, int status){
		if (task != null){
			task.setDLStatus(status);
			sendBroadcastDownloadInfo(10, task.getDownloadInfo());
			downloadConfig.storeDownloadInfo(task.getDownloadInfo()); 
		}
	}
	
	
	/**
	 * 添加下载任务信息
	 *程序最多加载800个任务
	 *@param dinfo  下载任务的信息包括下载放的位置，url等等
	 */
	public void addTask(DownloadInfo dinfo){
		
		// Checks run in order, and the first that fails shows a toast and drops the info.
		if (!StorageUtils.isSDCardPresent()){
			Toast.makeText(mContext, "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!StorageUtils.isSdCardWritable()){
			Toast.makeText(mContext, "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		
		// With 800 tasks in the map the next add is refused.
		if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_LONG).show();
			return;
		}
	
		try {
			DownloadTask task = newDownloadTask(dinfo);
			addTask(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "下载地址错误", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 下载执行
	 * @param task
	 */
	private void execTask(DownloadTask task){
		Log.i("dl.run", task.getUrl());
		// Above API 10 tasks run on the shared single-thread executor; older versions use
		// execute().
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ){  
			task.executeOnExecutor(exec);
		} else {
			task.execute();
		}
	}
	
	/**
	 * 添加下载任务
	 * 
	 * @param task
	 */
	private void addTask(DownloadTask task) {
		Log.i("dl.add", task.getUrl());
		// A task saved as downloading is reset to waiting so the loop starts it again.
		if (task.getDLStatus() == 1){
			task.setDLStatus(0);
		}
		mMapTasks.put(task.getID(), task);
		// Type 6 tells receivers a task was added.
		sendBroadcastDownloadInfo(6, task.getDownloadInfo());
	}
	

	/**
	 * putExtraDownloadInfo
	 * 
	 * @param intent
	 * @param info
	 */
	private static void putExtraDownloadInfo(Intent intent, DownloadInfo info) {
		// Uses the same "info" bundle key as the broadcasts so the service can read it back.
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtras(bundle);
	}
	
	/**
	 * sendBroadcastDownloadInfo
	 * 
	 * @param type
	 * @param info
	 */
	private void sendBroadcastDownloadInfo(int type, DownloadInfo info) {
		// Type codes used here: 0 progress, 1 complete, 4 removed, 6 added, 9 error, 10 status
		// change.
		Intent intent = new Intent(BROADCAST_ADDR);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", info);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 广播所有任务
	 */
	public void reBroadcastAddAllTask(){
		// Lets a receiver rebuild its task list when the service is started again while already
		// running.
		for (Integer v : mMapTasks.keySet()) {
			sendBroadcastDownloadInfo(6,
					mMapTasks.get(v).getDownloadInfo());
		}
	}

	/**
	 * 是否包含该任务列表
	 * 
	 * @param gameId
	 * @return
	 */
	public synchronized boolean containTask(int gameId) {
		return mMapTasks.containsKey(gameId);
	}

	/**
	 * 取得所有任务列表中任务数目
	 * @return
	 */
	public int getTotalTaskCount(){
		return mMapTasks.size();
	}
	
	/**
	 * getTotalTaskGameID 始终返回 null
	 * @return
	 */
	public int[] getTotalTaskGameID(){
		// Always returns null.
		int[] gameids = null;
		return gameids;
	}
	
	/**
	 * 检查未完成下载任务
	 */
	public void checkUncompleteTasks() {
		List<DownloadInfo> infoList = downloadConfig.getDownloadInfoList();
		for (DownloadInfo v : infoList) {
			addTask(v);
		}
	}


	/**
	 * 暂停任务
	 * 
	 * @param Id
	 */
	public synchronized void pauseTask(int Id) {
		DownloadTask task = mMapTasks.get(Id);
		if (task != null) {
			Log.i("dl.pause", task.getUrl());
			pauseTask(task);
		}
	}
	
	/**
	 * 暂停所有任务
	 */
	public synchronized void pauseAllTask() {
		// Every task is paused whatever its status, so waiting and already paused tasks are also
		// replaced by new paused copies.
		for (Integer v : mMapTasks.keySet()) {
			DownloadTask task = mMapTasks.get(v);
			System.out.println("STOP ALL................");
			pauseTask(task);
		}
	}
	
	/**
	 * 删除任务
	 * 
	 * @param Id
	 */
	public synchronized void removeTask(int Id) {
		// Cancels the task, drops its saved info, removes it from the map and broadcasts type 4.
		DownloadTask task = mMapTasks.get(Id);
		if (task != null) {
			task.onCancelled();
			downloadConfig.removeDownloadInfo(task.getDownloadInfo());			
			mMapTasks.remove(task.getID());
			sendBroadcastDownloadInfo(4, task.getDownloadInfo());
		}
	}

	/**
	 * 继续任务
	 * 
	 * @param Id
	 */
	public synchronized void continueTask(int Id) {
		DownloadTask task = mMapTasks.get(Id);
		if (task != null) {
			continueTask(task);
		}
	}
	
	/**
	 * 暂停任务
	 * 
	 * @param task
	 */
	private synchronized void pauseTask(DownloadTask task) {
		if (task != null){
			// The cancelled object is replaced, so the run loop's identity check sees a different
			// task in the map and will not start the old one.
			task.onCancelled();
			try {
				DownloadTask curTask = newDownloadTask(task.getDownloadInfo());
				// Status is saved and broadcast before the new task is put in the map.
				changeTaskStatus(curTask, 2);
				mMapTasks.put(curTask.getID(), curTask);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 继续任务
	 * @param task
	 */
	private synchronized void continueTask(DownloadTask task) {
		// Only paused tasks go back to waiting; waiting or running tasks are left as they are.
		if (task.getDLStatus() == 2) {
			changeTaskStatus(task, 0);
		}
	}

	/**
	 * 任务完成
	 * 
	 * @param task
	 */
	public synchronized void completeTask(DownloadTask task) {
		// Reached through the listener's finishDownload; saved info, map entry and broadcast type
		// 1 all go.
		downloadConfig.removeDownloadInfo(task.getDownloadInfo());
		mMapTasks.remove(task.getID());
		sendBroadcastDownloadInfo(1,
				task.getDownloadInfo());
	}
	
	
	
	/**
	 * newDownloadTask
	 * 
	 * @param info
	 * @return
	 * @throws MalformedURLException
	 */
	private DownloadTask newDownloadTask(DownloadInfo info)
			throws MalformedURLException {
		// Routes task callbacks to the manager: finishing completes the task, errors delete the
		// partial file and broadcast type 9, and progress broadcasts type 0.
		DownloadTaskListener taskListener = new DownloadTaskListener() {
			@Override
			public void preDownload(DownloadTask task) {

			}

			@Override
			public void finishDownload(DownloadTask task) {
				completeTask(task);
			}

			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				if (error != null){
					Toast.makeText(mContext, "Error: " + error.getMessage() + "info.saveDir:" + task.getDownloadInfo().saveDir, Toast.LENGTH_LONG).show();
				}
				// The partial file sits next to the target path with ".download" appended.
				File errorfile = new File(task.getDownloadInfo().saveDir + ".download");
				deleteFile(errorfile);
				sendBroadcastDownloadInfo(9, task.getDownloadInfo());
			}

			@Override
			public void updateProcess(DownloadTask task) {
				sendBroadcastDownloadInfo(0, task.getDownloadInfo());
			}
		};
		return new DownloadTask(mContext, info, taskListener);
	}
	
	/* 外部调用 */

	/**
	 * 添加任务
	 * 
	 * @param context
	 * @param info
	 */
	public static void addTask(Context context, DownloadInfo info) {
		// Asks the service to add the task, where type 6 leads to addTask.
		Intent downloadIntent = new Intent(SERVICE_NAME);
		downloadIntent.putExtra("type", 6);
		putExtraDownloadInfo(downloadIntent, info);
		context.startService(downloadIntent);
	}
	
	/**
	 * Deletes recursively, children first and then the directory itself; a path that does not
	 * exist is ignored.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}


	/**
	 * 停止任务
	 * 
	 * @param context
	 * @param Id
	 */
	public static void pauseTask(Context context, int Id) {
		// Type 3 makes the service pause the task with this id.
		Intent downloadIntent = new Intent(SERVICE_NAME);
		downloadIntent.putExtra("type", 3);
		downloadIntent.putExtra("id", Id);
		context.startService(downloadIntent);
	}

	/**
	 * 继续任务
	 * 
	 * @param context
	 * @param Id
	 */
	public static void continueTask(Context context, int Id) {
		// Type 5 makes the service move a paused task back to waiting.
		Intent downloadIntent = new Intent(SERVICE_NAME);
		downloadIntent.putExtra("type", 5);
		downloadIntent.putExtra("id", Id);
		context.startService(downloadIntent);
	}

	/**
	 * 删除任务
	 * 
	 * @param context
	 * @param Id
	 */
	public static void removeTask(Context context, int Id) {
		// Type 4 makes the service remove the task and its saved info.
		Intent downloadIntent = new Intent(SERVICE_NAME);
		downloadIntent.putExtra("type", 4);
		downloadIntent.putExtra("id", Id);
		context.startService(downloadIntent);
	}
	
	/**
	 * 暂停所有任务
	 * 
	 * @param context
	 */
	public static void pauseAllTask(Context context) {
		Intent downloadIntent = new Intent(SERVICE_NAME);
		// Type 11 makes the service pause every task.
		downloadIntent.putExtra("type", 11);
		context.startService(downloadIntent);
	}
	
	/**
	 * 启动服务
	 * 
	 * @param context
	 */
	public static void startDownloadService(Context context) {
		Intent downloadIntent = new Intent(SERVICE_NAME);
		// Type 2 starts the manager, or rebroadcasts all tasks if it is already running.
		downloadIntent.putExtra("type", 2);
		context.startService(downloadIntent);
	}

	/**
	 * 停止服务
	 * 
	 * @param context
	 */
	public static void stopDownloadService(Context context) {
		Intent downloadIntent = new Intent(SERVICE_NAME);
		// Type 7 makes the service close the manager.
		downloadIntent.putExtra("type", 7);
		context.startService(downloadIntent);
	}
	
	public static void eagleStop() {
		// Read by the run loop on its next pass.
		bEagleStop = true;
	}
	
	/**
	 * 清除停止标志
	 * 
	 */
	public static void eagleStart() {
		bEagleStop = false;
	}

	/**
	 * 转换下载服务网络类型
	 * 
	 * @param networkType
	 * @return network flag, 0 if unknown
	 */
	private int translateNetworkTypeToApiFlag(int networkType){
		// Types other than mobile and Wi-Fi map to 0, which is allowed only when the mask is -1.
		switch (networkType) {
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_MOBILE;
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_WIFI;
		default:
			return 0;
		}
	}

	public boolean checkIsNetworkTypeAllowed() {
	    // A missing context leaves the manager null, and then every network type counts as
	    // allowed.
	    if (( connectivityManager == null) && (mContext != null))
	        connectivityManager = ( ConnectivityManager )mContext.getSystemService( Context. CONNECTIVITY_SERVICE );
	    
	    if (connectivityManager != null) {
	    	NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
	    	// network off
	    	if (activeInfo == null) {
	    		// With no active network nothing may download.
	    		return false;
	    	}
	    	
	    	// default is all allowed
	    	int intersection = translateNetworkTypeToApiFlag(activeInfo.getType()) & allowedNetworkTypes;
	    	return (allowedNetworkTypes == -1) || (intersection != 0);
	    }
	    return true;
	}


	public int getAllowedNetworkTypes() {
		return allowedNetworkTypes;
	}

	/**
	 * Expects a mask of NETWORK_* flags or -1; the loop uses the new value on its next pass.
	 */
	public void setAllowedNetworkTypes(int allowedNetworkTypes) {
		this.allowedNetworkTypes = allowedNetworkTypes;
	}

}

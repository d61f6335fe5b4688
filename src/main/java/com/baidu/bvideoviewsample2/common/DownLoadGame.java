package com.baidu.bvideoviewsample2.common;

import android.content.Context;

import com.baidu.bvideoviewsample2.apdater.Apdater;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;

public class DownLoadGame {
	private Context mContext;

	public DownLoadGame(Context context) {
		mContext = context;
	}

	/**
	 * Queues the file in the download service, typed with the adapter's folder "/MyTv/" as a
	 * channel list types its own, and redraws the list.
	 */
	public void startload(Pubclass.GameListInfo listInfo, Apdater.MyApdater adapter) {
		DownloadInfo info = new DownloadInfo();
		info.id = listInfo.id;
		info.url = listInfo.downloadpath;
		info.saveDir = listInfo.filepath;
		info.type = "/MyTv/";
		DownloadManager.addTask(mContext, info);
		adapter.notifyDataSetChanged();
	}
}

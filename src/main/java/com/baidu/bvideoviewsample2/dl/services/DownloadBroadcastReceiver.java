/*
 * Abstract Android receiver that listens for the download manager's broadcast action and keeps a
 * local list of DownloadInfo entries. It passes each event to a subclass hook. Each intent carries
 * an int "type" and a serialized DownloadInfo. The list is updated before the matching hook runs,
 * so hooks see the changed list. Registering also starts the download service.
 */
package com.baidu.bvideoviewsample2.dl.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收下载服务发出的广播
 */
public abstract class DownloadBroadcastReceiver extends BroadcastReceiver {

    /**
     * Entries are matched by id. Type 6 adds an entry, type 10 changes its status, and types 1, 9
     * and 4 remove it; progress events leave the list unchanged.
     */
    public List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();

    /**
     * register
     * 
     * @param context
     */
    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.BROADCAST_ADDR);
        // Registration happens before the service starts, so broadcasts sent as soon as it runs
        // are not missed.
        context.registerReceiver(this, intentFilter);

        DownloadManager.startDownloadService(context);
    }

    /**
     * unregister
     * 
     * @param context
     */
    public void unregisterReceiver(Context context) {
        // Must be paired with a registerReceiver on the same context; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(this);
    }

    private void removeDownloadInfo(DownloadInfo info) {
        for (DownloadInfo v : downloadInfoList) {
            if (v.id == info.id) {
                // The break right after remove is required, because continuing a for-each over the
                // changed ArrayList throws ConcurrentModificationException.
                downloadInfoList.remove(v);
                break;
            }
        }
    }

    private void updateDownloadInfoStatus(DownloadInfo info) {
        for (DownloadInfo v : downloadInfoList) {
            if (v.id == info.id) {
                // Only status is copied; other fields of the stored entry keep their earlier
                // values.
                v.status = info.status;
                break;
            }
        }
    }

    public boolean haveDownloadInfo(int id) {
        for (DownloadInfo v : downloadInfoList) {
            if (v.id == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
        } else {
            if (intent.getAction().equals(DownloadManager.BROADCAST_ADDR)) {
                // A missing type yields -1, which reaches the default case and is ignored.
                int type = intent.getIntExtra("type", -1);
                DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
                switch (type) {
                    case 6:// 添加

                        if (info != null) {
                            // A repeated add for the same id does not duplicate the entry, but
                            // addTask still runs each time.
                            if (!haveDownloadInfo(info.id)) {
                                downloadInfoList.add(info);
                            }
                            addTask(info);
                        }
                        break;
                    case 0:// 进度更新
                        if (info != null) {
                            updateProcess(info);
                        }
                        break;
                    case 1:// 完成
                        if (info != null) {
                            removeDownloadInfo(info);
                            completeTask(info);
                        }
                        break;
                    case 9:// 出错
                        if (info != null) {
                            removeDownloadInfo(info);
                            errorTask(info);
                        }
                        break;
                    case 4:// 删除
                        if (info != null) {
                            removeDownloadInfo(info);
                            delTask(info);
                        }
                        break;

                    case 10:// 状态改变
                        if (info != null) {
                            updateDownloadInfoStatus(info);
                            changeStatus(info);
                        }
                        break;
                    case 11:// 全部暂停
                        // Type 11 only logs; no hook is called and the list is untouched.
                        System.out.println("PUASE ALLL...............");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * add task
     * 
     * @param info
     */
    public abstract void addTask(DownloadInfo info);

    /**
     * update download process
     * 
     * @param info
     */
    public abstract void updateProcess(DownloadInfo info);

    /**
     * task complete
     * 
     * @param info
     */
    public abstract void completeTask(DownloadInfo info);

    /**
     * task err
     * 
     * @param info
     */
    public abstract void errorTask(DownloadInfo info);

    /**
     * when task be deleted
     * 
     * @param info
     */
    public abstract void delTask(DownloadInfo info);

    /**
     * download status changed
     * 
     * @param info
     */
    public abstract void changeStatus(DownloadInfo info);
}

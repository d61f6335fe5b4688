/*
 * Lists download tasks and keeps the list in step with broadcasts from the download service. The
 * list starts empty and only the inner receiver fills it. Status-1 tasks are appended, completed
 * or deleted tasks are removed, and progress is copied into the matching entry and pushed to its
 * visible row. Tapping a row asks for confirmation, then removes the task from both the list and
 * DownloadManager. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.bvideoviewsample2.apdater.DownLoadAdapter;
import com.baidu.bvideoviewsample2.common.Pubclass;
import com.baidu.bvideoviewsample2.dl.services.DownloadBroadcastReceiver;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends Activity implements
        AdapterView.OnItemClickListener {
    ListView mListView;
    private DownLoadAdapter mListViewAdapter;
    /**
     * Backing list shared by the adapter and the receiver. Every change to it is followed by
     * notifyDataSetChanged so the ListView matches it.
     */
    List<DownloadInfo> mGameDLInfoList;
    private MyDLReceiver dlReceiver;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.down_list);
        Configuration config = getResources().getConfiguration();
        System.out.println("config.locale..22.333............" + config.locale);

        dlReceiver = new MyDLReceiver();
        dlReceiver.registerReceiver(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so broadcasts stop reaching this
        // destroyed activity.
        dlReceiver.unregisterReceiver(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.size_ordered_list);
        emptyView = (TextView) findViewById(R.id.empty);
        mGameDLInfoList = new ArrayList<DownloadInfo>();
        // Always true here because the list was just created, so the empty view shows until the
        // first task arrives.
        if (mGameDLInfoList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        mListViewAdapter = new DownLoadAdapter(this, mGameDLInfoList);
        mListView.setAdapter(mListViewAdapter);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Item chosen by the last tap, read later by the dialog's confirm handler. A second tap before
     * confirming replaces it.
     */
    private DownloadInfo info;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        info = mGameDLInfoList.get(position);
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_tip))
                .setMessage(getString(R.string.str_tipcontent))
                .setPositiveButton(getString(R.string.str_tipok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mGameDLInfoList.remove(info);

                        System.out.println("info id22  = " + info.id);
                        System.out.println("info info.url  = " + info.url);

                        mListViewAdapter.notifyDataSetChanged();
                        // The local list is updated first, so the row vanishes at once. The
                        // service is then told to drop the task by id.
                        DownloadManager.removeTask(getApplicationContext(), info.id);

                    }
                })
                .setNegativeButton(getString(R.string.str_tipcancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    public class MyDLReceiver extends DownloadBroadcastReceiver {

        @Override
        public void addTask(DownloadInfo info) {
            emptyView.setVisibility(View.GONE);
            System.out.println("lailailai add task addtask.......................");
            // Only tasks with status 1 are listed, although the empty view is hidden for every
            // added task.
            if (info.status == 1) {
                mGameDLInfoList.add(info);
                mListViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void delTask(DownloadInfo info) {
            for (DownloadInfo v : mGameDLInfoList) {
                // Stops after the first match, because continuing a for-each over an ArrayList
                // after removing from it throws ConcurrentModificationException.
                if (v.id == info.id) {
                    mGameDLInfoList.remove(v);
                    break;
                }
            }
            if (mGameDLInfoList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            mListViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void completeTask(DownloadInfo info) {
            // A completed task is handled as a removal.
            delTask(info);
        }

        @Override
        public void errorTask(DownloadInfo info) {

        }

        @Override
        public void changeStatus(DownloadInfo info) {
            Log.i("dl.status1", "" + info.status);
            for (DownloadInfo v : mGameDLInfoList) {
                // Any status change resets the stored speed to 0. The visible row is also redrawn
                // below with speed 0.
                if (v.id == info.id) {
                    v.status = info.status;
                    v.dlSpeed = 0;
                    break;
                }
            }
            // A task that turns to status 1 and is not yet listed is appended here.
            if (info.status == 1 && !DownLoadActivity.this.haveDownloadInfo(info.id)) {
                mGameDLInfoList.add(info);
                mListViewAdapter.notifyDataSetChanged();
            }

            Pubclass.GameDownLoadMember item = getItemViewByGameID(info.id);
            if (item != null) {
                Log.i("dl.status2", "" + info.status);
                item.updateDLStatus(info.status);
                item.updateProcess(0, info.dlSize, info.totalSize);
            }
        }

        @Override
        public void updateProcess(DownloadInfo info) {
            for (DownloadInfo v : mGameDLInfoList) {
                if (v.id == info.id) {
                    v.dlSize = info.dlSize;
                    v.dlSpeed = info.dlSpeed;
                    v.totalSize = info.totalSize;
                    break;
                }
            }
            Pubclass.GameDownLoadMember item = getItemViewByGameID(info.id);
            if (item != null) {
                item.updateProcess(info.dlSpeed, info.dlSize, info.totalSize);
            }
        }
    }

    private boolean haveDownloadInfo(int gameid) {
        for (DownloadInfo info : mGameDLInfoList) {
            if (info.id == gameid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the visible row whose tag equals the id, which is boxed to an Integer and compared
     * with equals. The result is null when no such row is on screen, in which case only the list
     * data changes.
     */
    private Pubclass.GameDownLoadMember getItemViewByGameID(int id) {
        Pubclass.GameDownLoadMember item = null;
        View view = mListView.findViewWithTag(id);
        if (view != null) {
            item = mListViewAdapter.getItemView(view);
        }
        return item;
    }

}

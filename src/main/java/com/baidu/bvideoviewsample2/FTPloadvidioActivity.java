/*
 * Lists the files at the root of an FTP server as download entries, then starts a download into
 * the public MyTv folder. onCreate checks for a network connection and starts LoadListThread. That
 * thread stores the listing in myfiles, substitutes an empty array when none came back, and posts
 * message 1. The handler runs initView on the main thread. initView turns each file name into an
 * ItemContext with a checked save path and keeps the entries not yet known to DownloadManager. It
 * then attaches the adapter, hides the loading layout and starts a background FTP download.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.apdater.FTPDownLoadAdapter;
import com.baidu.bvideoviewsample2.common.NetWorkTool;
import com.baidu.bvideoviewsample2.common.Pubclass;
import com.baidu.bvideoviewsample2.dl.ftp.FTP;
import com.baidu.bvideoviewsample2.dl.services.DownloadBroadcastReceiver;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;
import com.baidu.bvideoviewsample2.pub_pkg.PubClass;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class FTPloadvidioActivity extends Activity
{
    ListView mListView;
    private FTPDownLoadAdapter mListViewAdapter;
    List<DownloadInfo> mGameDLInfoList;
    private MyDLReceiver dlReceiver;
    TextView emptyView;
    /**
     * Written by the loader thread and read in initView. Sending the handler message after the
     * write orders the two.
     */
    FTPFile[] myfiles;
    LinearLayout loadlayout = null;

    String TAG = "FTPloadvidioActivity";
    /**
     * Created while the activity is being constructed on the main thread, so handleMessage, and
     * therefore initView, runs on the UI thread.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    initView();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    class LoadListThread extends Thread
    {
        @Override
        public void run()
        {
            loadlayout.setVisibility(View.VISIBLE);
            try {
                FTP ftp = new FTP();
                // Any failure while listing is only logged; message 1 is still sent below, with
                // an empty listing.
                myfiles = ftp.initftp("/", new FTP.DownLoadProgressListener() {
                    @Override
                    public void onDownLoadProgress(String currentStep, long downProcess, File mFile) {
                        Log.d(TAG, currentStep);
                        if (currentStep.equals("ftp文件下载成功")) {
                            Log.d(TAG, "-----xiazai--successful");
                        } else if (currentStep.equals("ftp文件正在下载")) {
                            Log.d(TAG, "-----xiazai---" + downProcess + "%");

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ensures initView can read myfiles.length even when the listing failed.
            if (myfiles == null) {
                myfiles = new FTPFile[0];
            }
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.down_list);
        Configuration config = getResources().getConfiguration();
        System.out.println("config.locale..22.333............" + config.locale);


        loadlayout=(LinearLayout)findViewById(R.id.ftploading_layout);
        // Either connection check is enough. With neither, only a toast is shown and no listing is
        // loaded.
        if(NetWorkTool.isConnectInternet(this)||NetWorkTool.isConnectwifi(this))//联网
        {
            // 加载数据
            loadlayout.setVisibility(View.VISIBLE);
            Thread t=new LoadListThread();
            t.start();
        }
        else {
            Toast.makeText(this, "no network", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    // get item context
    private void initView() {

        File folder =
                Environment.getExternalStoragePublicDirectory("/MyTv/");
        // One entry per listed file, with the file's index in myfiles as its id; for example, the
        // third file gets id 2.
        List<PubClass.ItemContext> m_lItemContext = new ArrayList<PubClass.ItemContext>();
        for (int i = 0; i < myfiles.length; i++) {
            PubClass.ItemContext cxt = new PubClass.ItemContext();
            cxt.url = myfiles[i].getName();
            cxt.id = i;
            // savepath is null when the name is null or would resolve outside MyTv, and the loop
            // below skips such entries.
            cxt.savepath = resolveSavePath(Environment.getExternalStoragePublicDirectory("/MyTv/"), cxt.url);
            m_lItemContext.add(cxt);
            System.out.println("url  = " + cxt.url);
        }

        mGameDLInfoList = new ArrayList<DownloadInfo>();

        // only items not yet queued in the DownloadManager
        for (int k = 1; k < myfiles.length; k++) {
            if (m_lItemContext.get(k).savepath == null) {
                continue;
            }
            // DownloadManager is queried with the same index-based id, so a file that is already
            // queued is left out of the list.
            if (!DownloadManager.getInstance(this).containTask(m_lItemContext.get(k).id))
            {
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.id = m_lItemContext.get(k).id;
                downloadInfo.url = m_lItemContext.get(k).url;
                downloadInfo.saveDir = m_lItemContext.get(k).savepath;
                downloadInfo.status = 0;
                mGameDLInfoList.add(downloadInfo);
            }
        }

        mListView = (ListView) findViewById(R.id.size_ordered_list);
        emptyView = (TextView) findViewById(R.id.empty);
        mListViewAdapter = new FTPDownLoadAdapter(this, mGameDLInfoList);
        mListView.setAdapter(mListViewAdapter);
        // The loading indicator is hidden only once the listing has been turned into list entries.
        loadlayout.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FTP ftp = new FTP();
                    // The transfer runs on its own thread so it does not block the UI. Failures
                    // are only printed.
                    ftp.downloadSingleFile("/", folder.toString(), new FTP.DownLoadProgressListener() {
                        @Override
                        public void onDownLoadProgress(String currentStep, long downProcess, File mFile) {
                            Log.d(TAG, currentStep);
                            if (currentStep.equals("ftp文件下载成功")) {
                                Log.d(TAG, "-----xiazai--successful");
                            } else if (currentStep.equals("ftp文件正在下载")) {
                                Log.d(TAG, "-----xiazai---" + downProcess + "%");

                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns folder + "/" + name only when name, resolved canonically inside folder, stays below
     * folder. For a folder D, "a.mp4" gives D/a.mp4, while "../a.mp4" resolves beside D and ""
     * resolves to D itself, so both give null. A null name or an IOException also gives null.
     */
    private static String resolveSavePath(File folder, String name) {
        if (name == null) {
            return null;
        }
        try {
            String base = folder.getCanonicalPath();
            String target = new File(folder, name).getCanonicalPath();
            // Appending the separator stops a sibling such as MyTv2 from passing the prefix test.
            if (target.startsWith(base + File.separator)) {
                return folder.toString() + "/" + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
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
     * Same callbacks as in the other download screen, except that addTask appends every task
     * whatever its status, and changeStatus never appends.
     */
    public class MyDLReceiver extends DownloadBroadcastReceiver {

        @Override
        public void addTask(DownloadInfo info) {
            System.out.println("lailailai add task addtask.......................");
            mGameDLInfoList.add(info);
            mListViewAdapter.notifyDataSetChanged();
        }

        @Override
        public void delTask(DownloadInfo info) {
            for (DownloadInfo v : mGameDLInfoList) {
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
            delTask(info);
        }

        @Override
        public void errorTask(DownloadInfo info) {

        }

        @Override
        public void changeStatus(DownloadInfo info) {

            for (DownloadInfo v : mGameDLInfoList) {
                if (v.id == info.id) {
                    v.status = info.status;
                    v.dlSpeed = 0;
                    break;
                }
            }

            Pubclass.GameDownLoadMember item = getItemViewByGameID(info.id);
            if (item != null) {
                Log.i("dl.status",""+info.status);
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
     * Returns the visible row tagged with this id, or null when no such row is on screen.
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

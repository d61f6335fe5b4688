/*
 * Lists DownloadInfo records with a name, progress, speed and status per row, and lets the user
 * delete a task or pause and resume it. getView inflates tv_download rows and wires their click
 * listeners once per inflated view. On every bind it builds a fresh holder, sets it as the tag of
 * the two clickable views, and pushes the record's speed, sizes and status into it. At click time
 * the listeners read that tag to get the row's position and store the matching record in the
 * shared info field. They then call DownloadManager.
 */
package com.baidu.bvideoviewsample2.apdater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.bvideoviewsample2.R;
import com.baidu.bvideoviewsample2.common.Pubclass;
import com.baidu.bvideoviewsample2.dl.services.DownloadInfo;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;

import java.util.List;

public class DownLoadAdapter extends BaseAdapter {
    Context mContext;
    List<DownloadInfo> mAllDLGameInfo;

    public DownLoadAdapter(Context cxt, List<DownloadInfo> listItemContext) {
        mContext = cxt;
        mAllDLGameInfo = listItemContext;
    }

    @Override
    public int getCount() {
        return mAllDLGameInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up every child view of a row into a newly allocated holder on each call; it sets no
     * tags and no listeners.
     */
    public Pubclass.GameDownLoadMember getItemView(View convertView) {
        Pubclass.GameDownLoadMember listMember = new Pubclass.GameDownLoadMember();
        listMember.name = ((TextView) convertView
                .findViewById(R.id.download_title));
        listMember.ctrlBtn = (ImageView) convertView
                .findViewById(R.id.mygametitle_gameDown);
        listMember.loadstatus = (LinearLayout) convertView
                .findViewById(R.id.gametitle_Download5);

        listMember.downloadimage = (ImageView) convertView
                .findViewById(R.id.download_icon);

        listMember.newgamelayout = (RelativeLayout) convertView
                .findViewById(R.id.other_layout);

        listMember.status_text = (TextView) convertView.findViewById(R.id.status_text);

        listMember.downprogress = (ProgressBar) convertView
                .findViewById(R.id.download_progress);

        listMember.loadsize = (TextView) convertView
                .findViewById(R.id.size_text);

        listMember.gamesize = (TextView) convertView
                .findViewById(R.id.loadgamesize);
        listMember.downloadspeed = (TextView) convertView
                .findViewById(R.id.loadgamespeed);
        listMember.loadprogress = (TextView) convertView
                .findViewById(R.id.tips);
        listMember.gametype = (TextView) convertView
                .findViewById(R.id.loadgametitle_gameEmulator2);
        listMember.gamebar = (RatingBar) convertView
                .findViewById(R.id.loadgametitle_gameLevel);

        return listMember;
    }

    /**
     * Record of the most recently clicked row, written by both listeners; the delete dialog's OK
     * handler reads it when the user confirms, not when the dialog opens.
     */
    DownloadInfo info = null;

    private void initItemViewListen(final Pubclass.GameDownLoadMember item,
                                    int position) {

        // Fixes the progress bar's range at 0 to 100.
        item.downprogress.setMax(100);

        item.newgamelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Pubclass.GameDownLoadMember listMember = (Pubclass.GameDownLoadMember) v
                        .getTag();

                // The position comes from the holder tag set in getView, so it is the row's
                // current position even on a recycled view.
                info = mAllDLGameInfo.get(listMember.position);

                Dialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.str_tip))
                        .setMessage(mContext.getString(R.string.str_tipcontent))
                        .setPositiveButton(
                                mContext.getString(R.string.str_tipok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The entry leaves the list and the view is refreshed
                                        // before DownloadManager is asked to remove the task with
                                        // the same id.
                                        mAllDLGameInfo.remove(info);
                                        System.out.println("info id22  = " + info.id);
                                        System.out.println("info info.url  = " + info.url);
                                        notifyDataSetChanged();
                                        DownloadManager.removeTask(mContext,
                                                info.id);
                                    }
                                })
                        .setNegativeButton(
                                mContext.getString(R.string.str_tipcancle),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.cancel();
                                    }
                                }).create();

                dialog.show();

            }
        });

        item.loadstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Pubclass.GameDownLoadMember itMem = (Pubclass.GameDownLoadMember) v
                        .getTag();

                info = mAllDLGameInfo.get(itMem.position);

                // Status 2 resumes the task and status 1 pauses it; a click on a row with any
                // other status does nothing.
                if (info.status == 2) {
                    DownloadManager.continueTask(mContext, info.id);
                } else if (info.status == 1) {
                    DownloadManager.pauseTask(mContext, info.id);
                }

            }
        });
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Pubclass.GameDownLoadMember itMem;
        // Listeners are attached only when a view is inflated; a recycled view keeps them and
        // finds its row through the tags refreshed below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.tv_download, viewGroup,
                    false);
            itMem = getItemView(convertView);
            initItemViewListen(itMem, position);
        }

        // A new holder is built on every bind, for new and recycled views alike, and set on both
        // clickable views so the listeners see this bind's position.
        itMem = getItemView(convertView);
        itMem.newgamelayout.setTag(itMem);
        itMem.loadstatus.setTag(itMem);

        itMem.position = position;

        DownloadInfo info = mAllDLGameInfo.get(position);
        System.out.println("gameid  ===" + info.id);
        // The shown name is the text after the last slash of saveDir, so '/sdcard/MyTv/a.mp4'
        // gives 'a.mp4'; with no slash, lastIndexOf returns -1 and the whole string is used.
        String apkname = info.saveDir.substring(
                info.saveDir.lastIndexOf("/") + 1, info.saveDir.length());

        itMem.gamebar.setRating(5);


        if (info != null) {
            // The row view is tagged with the task id, replacing any id left from an earlier
            // position; the holders themselves sit on the child views.
            convertView.setTag(info.id);
            itMem.name.setText(apkname);
            System.out.println("info.dlSize = " + info.dlSize);
            System.out.println("info.totalSize = " + info.totalSize);
            // Speed, downloaded size, total size and status are copied from the record at bind
            // time, so the row reflects whatever the record held when it was last bound.
            itMem.updateProcess(info.dlSpeed, info.dlSize, info.totalSize);
            itMem.updateDLStatus(info.status);

        }
        return convertView;
    }
}

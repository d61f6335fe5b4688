/*
 * Shows DownloadInfo records as downloadlist_item rows with no click handling. Each bind looks up
 * the row's child views into a fresh holder. It then sets the name from the last path segment of
 * saveDir, a five-star rating and a fixed '1%' progress text; the record's speed, sizes and status
 * are not displayed.
 */
package com.baidu.bvideoviewsample2.apdater;

import android.content.Context;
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

import java.util.List;

public class FTPDownLoadAdapter extends BaseAdapter {
    Context mContext;
    List<DownloadInfo> mAllDLGameInfo;

    public FTPDownLoadAdapter(Context cxt, List<DownloadInfo> listItemContext) {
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

    DownloadInfo info = null;


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Pubclass.GameDownLoadMember itMem;
        // Unlike DownLoadAdapter, nothing is stored as a tag, so the holder is rebuilt with
        // findViewById on every bind, whether the view is new or recycled.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.downloadlist_item, viewGroup,
                    false);
            itMem = getItemView(convertView);
        }

        itMem = getItemView(convertView);

        DownloadInfo info = mAllDLGameInfo.get(position);
        // The name is everything after the last '/' in saveDir, so '/a/b/clip.mp4' gives
        // 'clip.mp4'; a path with no slash is shown whole.
        String apkname = info.saveDir.substring(
                info.saveDir.lastIndexOf("/") + 1, info.saveDir.length());

        itMem.gamebar.setRating(5);
        itMem.name.setText(apkname);
        // The progress text is the constant '1%' for every row, regardless of the record's sizes.
        itMem.loadprogress.setText("1%");
        return convertView;
    }

    /**
     * Same lookups as DownLoadAdapter.getItemView; any id missing from downloadlist_item leaves
     * that holder field null, since findViewById returns null when no view matches.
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

}

/*
 * Adapts lists of PubClass.ItemContext rows to ListView items in two variants. MyApdater2 fills a
 * plain item2 row with only the message text. MyApdater fills an item row with a number, a
 * favorite checkbox, a message and a download button. It also recomputes each row's download state
 * on every bind, from saved files and DownloadManager tasks. The button starts a download, opens
 * DownLoadActivity, or reports that the file is already loaded. Both adapters keep the caller's
 * list reference rather than a copy, and in MyApdater a row's download task id is its position
 * plus one.
 */
package com.baidu.bvideoviewsample2.apdater;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.DownLoadActivity;
import com.baidu.bvideoviewsample2.R;
import com.baidu.bvideoviewsample2.NewVideoViewPlayingActivity;
import com.baidu.bvideoviewsample2.common.DownLoadGame;
import com.baidu.bvideoviewsample2.common.MyGameInfo;
import com.baidu.bvideoviewsample2.common.Pubclass;
import com.baidu.bvideoviewsample2.dl.services.DownloadManager;
import com.baidu.bvideoviewsample2.dl.services.DownloadTask;
import com.baidu.bvideoviewsample2.pub_pkg.PubClass;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

public class Apdater {

    /**
     * Read-only variant with no click handling and no download state; its holder caches only the
     * two TextViews it looks up.
     */
    public final static class MyApdater2 extends BaseAdapter {
        Context mContext;
        List<PubClass.ItemContext> m_lItemContext;

        public MyApdater2(Context cxt, List<PubClass.ItemContext> listItemContext) {
            mContext = cxt;
            m_lItemContext = listItemContext;
        }

        @Override
        public int getCount() {
            return m_lItemContext.size();
        }

        /**
         * Always null, so AdapterView.getItemAtPosition yields null; rows are reached by position
         * in the shared list instead, with the position doubling as the id.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PubClass.ItemMember itMem;
            // Holder pattern: a freshly inflated row has its views looked up once and stored as
            // its tag, and a recycled row reuses that holder, so only the bound text changes per
            // position.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.item2, parent, false);
                itMem = new PubClass.ItemMember();
                itMem.iv_num = (TextView) convertView.findViewById(R.id.iv_num);
                itMem.iv_msg = (TextView) convertView.findViewById(R.id.iv_msg);

                convertView.setTag(itMem);
            } else
                itMem = (PubClass.ItemMember) convertView.getTag();

            PubClass.ItemContext ctx = m_lItemContext.get(position);
            itMem.iv_msg.setText(ctx.iv_msg);
            return convertView;
        }
    }

    /**
     * Download-aware row adapter; isbutton is fixed at construction and, when true, hides the
     * download button on every row.
     */
    public final static class MyApdater extends BaseAdapter {
        Context mContext;
        List<PubClass.ItemContext> m_lItemContext;
        boolean isbutton = false;
        private PubClass.Threathe mThreathe = new PubClass.Threathe();

        public MyApdater(Context cxt, List<PubClass.ItemContext> listItemContext) {
            mContext = cxt;
            m_lItemContext = listItemContext;
        }

        public MyApdater(Context cxt, List<PubClass.ItemContext> listItemContext, boolean isbt) {
            mContext = cxt;
            m_lItemContext = listItemContext;
            isbutton = isbt;
        }

        @Override
        public int getCount() {
            return m_lItemContext.size();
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
         * Builds the holder for a freshly inflated row and attaches the download listener once;
         * the position argument is not stored here because the same view is later rebound to other
         * positions.
         */
        private PubClass.ItemMember getNewGameListmember(View convertView, int position) {
            PubClass.ItemMember itMem = new PubClass.ItemMember();
            itMem.iv_num = (TextView) convertView.findViewById(R.id.iv_num);
            itMem.iv_chk_box = (CheckBox) convertView.findViewById(R.id.checkBox);
            itMem.iv_msg = (TextView) convertView.findViewById(R.id.iv_msg);

            itMem.iv_download = (Button) convertView.findViewById(R.id.download);

            itMem.iv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The holder is read back from the button's tag at click time, because getView
                    // retags it on each bind; this yields the row's current position rather than
                    // the one at inflation.
                    PubClass.ItemMember listMember = (PubClass.ItemMember) view.getTag();
                    PubClass.ItemContext mylistInfo = m_lItemContext.get(listMember.position);

                    // Three-way switch on gameStatus, which getView refreshes on each bind:
                    // NoDownLoad starts a download, Downloading opens the download list, and any
                    // other state shows a toast.
                    if (mylistInfo.gameStatus == PubClass.ItemContext.GameStatus.NoDownLoad) {
                        // The state is switched and shown before the load starts, so a second tap
                        // on this row takes the Downloading branch and opens DownLoadActivity
                        // instead of starting another load.
                        mylistInfo.gameStatus = PubClass.ItemContext.GameStatus.Downloading;
                        listMember.updateDownloadStatus(mylistInfo.gameStatus);
                        DownLoadGame mloadgame = new DownLoadGame(mContext);
                        Pubclass.GameListInfo listInfo = new Pubclass.GameListInfo();
                        // The task id is position + 1, the same value getView passes to
                        // containTask; row 0 maps to id 1 and row 4 to id 5, so reordering the
                        // list changes which task a row matches.
                        listInfo.id = listMember.position + 1;
                        listInfo.downloadpath = m_lItemContext.get(listMember.position).url;
                        System.out.println("downloadpath 11122  = " + m_lItemContext.get(listMember.position).url);
                        // Files go under the public external storage directory MyTv, which mkdirs
                        // creates when it is absent; its return value is not checked.
                        File folder = Environment.getExternalStoragePublicDirectory("/MyTv/");
                        if (!folder.exists() || !folder.isDirectory()) {
                            folder.mkdirs();
                        }

                        try {
                            // File path is folder + "/" + name taken from the URL. If the URL is
                            // malformed, the trace is printed and startload still runs.
                            listInfo.filepath = (folder.toString() + "/"
                                    + DownloadTask
                                    .getFileName(listInfo.downloadpath));
                            System.out.println("savefile =filepath   ="
                                    + listInfo.filepath);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        mloadgame.startload(listInfo, MyApdater.this);
                    } else if (mylistInfo.gameStatus == PubClass.ItemContext.GameStatus.Downloading) {
                        Intent in = new Intent();
                        in.setClass(mContext, DownLoadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "down");
                        in.putExtras(bundle);
                        mContext.startActivity(in);
                    } else {
                        Toast toast = Toast
                                .makeText(mContext,
                                        "the video already loaddowned",
                                        Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            });
            return itMem;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PubClass.ItemMember itMem;
            // A new row gets its holder and click listener built once, and a recycled row reuses
            // both through its tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.item, parent, false);
                itMem = getNewGameListmember(convertView, position);
                convertView.setTag(itMem);
            } else
                itMem = (PubClass.ItemMember) convertView.getTag();

            PubClass.ItemContext ctx = m_lItemContext.get(position);
            // Position and the button tag must be refreshed on every bind, recycled rows included,
            // because the click listener finds its row through them.
            itMem.position = position;
            itMem.iv_download.setTag(itMem);

            // The button is only ever hidden, never made visible again; that works because
            // isbutton is the same for every row of one adapter.
            if (isbutton) {
                itMem.iv_download.setVisibility(View.GONE);
            }

            itMem.iv_num.setText(ctx.iv_num);

            itMem.iv_chk_box.setChecked(ctx.iv_favorite);
            itMem.iv_chk_box.setText("Favorite");

            itMem.iv_msg.setText(ctx.iv_msg);

            // State is recomputed on each bind and written back into the shared ItemContext, in
            // priority order: a saved file at savepath wins, then a live task with id position +
            // 1, else NoDownLoad. A row whose file exists therefore shows Downloaded even while a
            // task is still registered.
            if (MyGameInfo.getInstance(mContext).isHaveGame(ctx.savepath)) {
                System.out.println("yijingxiazaile ..............................");
                ctx.gameStatus = PubClass.ItemContext.GameStatus.Downloaded;
                itMem.updateDownloadStatus(ctx.gameStatus);
            } else if (DownloadManager.getInstance(mContext).containTask(itMem.position + 1)) {
                System.out.println("containTask.....................................");
                ctx.gameStatus = PubClass.ItemContext.GameStatus.Downloading;
                itMem.updateDownloadStatus(ctx.gameStatus);
            } else {
                ctx.gameStatus = PubClass.ItemContext.GameStatus.NoDownLoad;
                itMem.updateDownloadStatus(ctx.gameStatus);
            }

            System.out.println("ctx.ivmsg =" + ctx.iv_msg);
            return convertView;
        }

        /**
         * Assumes mContext is a NewVideoViewPlayingActivity; any other context throws
         * ClassCastException.
         */
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            NewVideoViewPlayingActivity main = (NewVideoViewPlayingActivity) mContext;
            return main.onKeyDown(keyCode, event);
        }
    }
}

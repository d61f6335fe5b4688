/*
 * Plain holders for playlist rows: ItemContext is one row's data, starting as NoDownLoad, and
 * ItemMember keeps that row's views, with updateDownloadStatus writing the matching label on its
 * download button. Threathe has no members.
 */
package com.baidu.bvideoviewsample2.pub_pkg;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class PubClass {

	public static class Threathe {
	}

	public static class ItemContext {
		public enum GameStatus {
			NoDownLoad, Downloading, Downloaded
		}

		public String url;
		public String savepath;
		public String iv_num;
		public String iv_msg;
		public boolean iv_favorite;
		public String type;
		public int id;
		public GameStatus gameStatus = GameStatus.NoDownLoad;
	}

	public static class ItemMember {
		public TextView iv_num;
		public TextView iv_msg;
		public CheckBox iv_chk_box;
		public Button iv_download;
		public int position;

		public void updateDownloadStatus(ItemContext.GameStatus status) {
			// Switching on a null status throws NullPointerException.
			switch (status) {
			case NoDownLoad:
				iv_download.setText("Download");
				break;
			case Downloading:
				iv_download.setText("Downloading");
				break;
			case Downloaded:
				iv_download.setText("Downloaded");
				break;
			}
		}
	}
}

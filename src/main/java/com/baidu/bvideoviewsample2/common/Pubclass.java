/*
 * Holds two plain classes: GameDownLoadMember keeps the views of one download row and writes
 * status and progress into them, and GameListInfo carries a download's id, address and save path.
 */
package com.baidu.bvideoviewsample2.common;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Pubclass {

	/**
	 * The views of one download row. Status: 0 waiting, 1 downloading, 2 paused.
	 */
	public static class GameDownLoadMember {
		public RelativeLayout downloaditem;
		public TextView name;
		public ImageView ctrlBtn;
		public LinearLayout loadstatus;
		public ImageView downloadimage;
		public RelativeLayout newgamelayout;
		public TextView status_text;
		public ProgressBar downprogress;
		public TextView loadsize;
		public TextView gamesize;
		public TextView downloadspeed;
		public TextView loadprogress;
		public TextView gametype;
		public RatingBar gamebar;
		public int position;

		public void updateDLStatus(int status) {
			// Any status other than 0, 1 or 2 leaves the text unchanged.
			switch (status) {
			case 0:
				status_text.setText("waiting");
				break;
			case 1:
				status_text.setText("downloading");
				break;
			case 2:
				status_text.setText("paused");
				break;
			default:
				break;
			}
		}

		public void updateProcess(long speed, long dlSize, long totalSize) {
			// Example: 512,000 of 1,024,000 bytes at 2,048 bytes/s shows 50%, 500K/, 1000K and
			// 2K/s; a total of zero or less shows 0%.
			int percent = totalSize > 0 ? (int) (dlSize * 100 / totalSize) : 0;
			downprogress.setProgress(percent);
			loadprogress.setText(percent + "%");
			loadsize.setText(dlSize / 1024 + "K/");
			gamesize.setText(totalSize / 1024 + "K");
			downloadspeed.setText(speed / 1024 + "K/s");
		}
	}

	public static class GameListInfo {
		public int id;
		public String downloadpath;
		public String filepath;
	}
}

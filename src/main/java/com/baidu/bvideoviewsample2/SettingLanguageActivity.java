/*
 * Shows a single-choice dialog of eleven areas and returns the chosen report address to the
 * caller. Each selection sends an analytics event through MobclickAgent and ActivityTracker and
 * stores the matching address in conData. The positive button finishes with RESULT_OK and conData
 * in the result intent. The negative button and Back finish without setting a result.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.bvideoviewsample2.common.ActivityTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingLanguageActivity extends Activity {
	/**
	 * Returned as is if Yes is pressed before any item is chosen.
	 */
	String conData = "SDSD";// 传递的数据值
	// 弹出对话框 选择按钮事件
	DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
		// This listener is attached only to the Yes and No buttons, so only the positive and
		// negative cases are reached from the shown code.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// 带结果返回
				finishWithResult();
				System.out.println("BUTTON_POSITIVE......");
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				System.out.println("CANCEL......");
				SettingLanguageActivity.this.finish();
				break;

			case DialogInterface.BUTTON_NEUTRAL:
				SettingLanguageActivity.this.finish();
				break;
			default:// 默认执行此条代码
				SettingLanguageActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final CharSequence[] items = new CharSequence[] {
				getString(R.string.str_one), getString(R.string.str_two),
				getString(R.string.str_three), getString(R.string.str_four),
				getString(R.string.str_five), getString(R.string.str_six),
				getString(R.string.str_seven), getString(R.string.str_eight),
				getString(R.string.str_nine), getString(R.string.str_ten),
				getString(R.string.str_eleven)
				
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Setting Area");
		// -1 leaves no item checked at start. Picking an item only records it; Yes or No closes
		// the dialog.
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						
						// Every tap reports the label to both trackers, so changing the choice
						// several times sends several events.
						Map<String, String> map_ekv = new HashMap<String, String>();
						map_ekv.put("city", items[item].toString());
					
						System.out.println("city == " +items[item].toString());
						
						MobclickAgent.onEvent(
								   getApplicationContext(),
								   "citytype", map_ekv
								);  
						ActivityTracker.sendEvent(getApplicationContext(), "citytype", "run", items[item]
								.toString(), 0L);
						// item is the index into items, so case k matches the (k+1)th string
						// resource. An index without a case leaves conData at its previous value.
						switch (item) {
						case 0:
							conData = "http://times.example/report.php?vdata=run_prt&decal=0";

							break;
						case 1:
							conData = "http://times.example/report.php?vdata=run_san&decal=0";

							break;
						case 2:
							conData = "http://times.example/report.php?vdata=run_sbn&decal=0";

							break;
						case 3:
							conData = "http://times.example/report.php?vdata=run_sdn&decal=0";
							break;
						case 4:
							conData = "http://times.example/report.php?vdata=run_spl&decal=0";
							break;
						case 5:
							conData = "http://times.example/report.php?vdata=run_spr&decal=0";
							break;
						case 6:
							conData = "http://times.example/report.php?vdata=run_tmp&decal=0";
							break;
						case 7:
							conData = "http://times.example/report.php?vdata=fra_par&decal=0";
							break;
						case 8:
							conData = "http://times.example/report.php?vdata=mad_tnr&decal=0";
							break;
						case 9:
							conData = "http://times.example/report.php?vdata=mru_prl&decal=0";
							break;
						case 10:
							conData = "http://times.example/report.php?vdata=myt_dza&decal=0";
							break;

						}
					}
				}).setPositiveButton(getString(R.string.str_Yes), onclick)
				.setNegativeButton(getString(R.string.str_No), onclick);

		//设置监听，判断Activity是否退出
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					System.out.println("laile..................");
					SettingLanguageActivity.this.finish();

				}
				
				// Returning false lets the dialog go on handling the key as usual.
				return false;
			}
		});
		

		AlertDialog alert = builder.create();
		// A touch outside would close the dialog and leave this screen empty; Back finishes it.
		alert.setCanceledOnTouchOutside(false);
	
		alert.show();
	}

	private void finishWithResult() {

		Intent it = new Intent();
		// The address travels in the intent's type field, so the caller reads it back with
		// getType.
		it.setType(conData);
		setResult(RESULT_OK, it);
		finish();
	}

}

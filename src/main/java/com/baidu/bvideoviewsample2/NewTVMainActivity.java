/*
 * Runs a full-screen TV page that shows the app version, two scrolling text banners and a
 * prayer-times panel, and plays a sound at three of those times. Each onResume restarts a daily
 * scheduler that opens an update screen at 01:00. When a network is up, onResume also runs update
 * checks and starts worker threads that download the banners and the prayer-times page. The
 * workers only fill fields and post message codes to mHandler, which updates the views on the main
 * thread and, for the times, cancels and reschedules the sound tasks. A settings screen can return
 * a new prayer-times address, which is stored and used on later resumes.
 */
package com.baidu.bvideoviewsample2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.common.NetWorkTool;
import com.baidu.bvideoviewsample2.dl.utils.MarqueeText;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewTVMainActivity extends Activity implements
		View.OnClickListener {
	TextView versionmessage;
	/**
	 * Plain-text source of the first banner, read by getmessageRunnable.
	 */
	private  String messageUrl = "http://messages.example/APK/message.txt";
	/**
	 * Plain-text source of the second banner, read by gettwomessageRunnable.
	 */
	private  String messagetwoUrl = "http://messages.example/APK/messagetwo.txt";
	private final String TAG = "NewTVMainActivity";
	TVItem item1;
	/**
	 * Written by the first banner worker just before it posts code 1.
	 */
	String newmessage=" ";
	String newtwomessage=" ";
	MarqueeText messageView;
	MarqueeText messagetwoView;
	TextView dayView;
	TextView Areatextview;
	TextView fajrView;
	TextView leverView;
	TextView zohrView;
	TextView coucherView;
	TextView maghribView;
	TextView mytimetextview;
	String mytime;
	String myarea;
	boolean isscroll=true;
	/**
	 * Filled by Gethttptime on a worker thread and shown on code 2; fajrTime, zohrTime and
	 * maghribTime also drive the sound schedule.
	 */
	String fajrTime;
	String leverTime;
	String zohrTime;
	String coucherTime;
	String maghribTime;
	String dayTime;
	/**
	 * Request code for the settings screen; onActivityResult does not compare against it.
	 */
	private static final int REQUEST_EX = 1;
	/**
	 * Address that Gethttptime fetches; replaced by the address saved under time_info or returned
	 * by the settings screen.
	 */
	String newhttpnet="http://prayertimes.example/post_it.php?vdata=run_prt&decal=0";
   private int TIME=100000;
   private boolean firstbt=true;
   private boolean twobt=true;
private boolean threebt=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.zuixintvlayout);
		try
		{
			// The version name comes from the package's own PackageInfo; if the lookup fails, the
			// version label keeps its layout text.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			String text = "Version: " + info.versionName;
			Log.i("info", "info.versionCode:" + info.versionCode);
			Log.i("info", "info.versionName:" + info.versionName);
			versionmessage=(TextView) this.findViewById(R.id.versionmessage1);
			versionmessage.setText(text);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Analytics is set up here so that onResume and onPause can report page start and end
		// under TAG.
		initUmengStatic();
		item1 =(TVItem)this.findViewById(R.id.TVItem1);
		messageView=(MarqueeText)this.findViewById(R.id.messagetext);
		messagetwoView=(MarqueeText)this.findViewById(R.id.messagetexttwo);
		messageView.setText("loading...");
		 dayView=(TextView) this.findViewById(R.id.messagetext1);
		Areatextview=(TextView) this.findViewById(R.id.messagearea);//area message
		 fajrView=(TextView) this.findViewById(R.id.messagetext2);//fajr time
		 leverView=(TextView) this.findViewById(R.id.messagetext3);//lever time
		 zohrView=(TextView) this.findViewById(R.id.messagetext4);//zohr time
		 coucherView=(TextView) this.findViewById(R.id.messagetext5);//coucher time
		 maghribView=(TextView) this.findViewById(R.id.messagetext6);//maghrib time
		 mytimetextview=(TextView) this.findViewById(R.id.mytimetext);//mytime
		 
		 Button setlanguagebt=(Button) this.findViewById(R.id.settingbt);
		 setlanguagebt.setOnClickListener(this);
		 mp3 = new MediaPlayer();
		 // The player starts out holding the sky sound, unplayed, so the first playmusic has a
		 // player to stop and release.
		 mp3 = MediaPlayer.create(this, R.raw.sky);
	}
	 
	//umeng statistics
			public void initUmengStatic() {
				MobclickAgent.setDebugMode(true);
				MobclickAgent.openActivityDurationTrack(false);
				MobclickAgent.updateOnlineConfig(this);
			}
			
			@Override
			public void onPause()
			{
				Log.w(TAG, "Activity1.onPause()");
				super.onPause();
				MobclickAgent.onPageEnd(TAG);
				MobclickAgent.onPause(this);
			}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean ret = true; 
          // Back only toggles both marquees and is consumed, so it never leaves this screen.
          // isscroll is true while they are visible.
          if(keyCode==KeyEvent.KEYCODE_BACK)
          {
		if(isscroll)
		{
			messageView.setVisibility(View.INVISIBLE);
			messagetwoView.setVisibility(View.INVISIBLE);
			isscroll=false;
		}else {
			isscroll=true;
			messageView.setVisibility(View.VISIBLE);
			messagetwoView.setVisibility(View.VISIBLE);
		}
		
          }else {
		  // Every other key gets the default Activity handling.
		  ret = super.onKeyDown(keyCode, event); 
		
		} 
	    return ret; 
	}
	 MediaPlayer mp3;
	/**
	 * Synchronized on the activity. It stops and releases the current player, then replaces it with
	 * a new one holding the prayer call. onDestroy releases only whichever player is current at
	 * that point.
	 */
	void playmusic(){
		synchronized(this)
		{
			mp3.stop();
			mp3.release();
			mp3 = MediaPlayer.create(this, R.raw.prayer_call);
			mp3.start();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Pending prayer calls and the daily scheduler are stopped before the player is released,
		// so their tasks stop posting new messages.
		shutdownschedules();
		if(dailyexecutor != null){
			dailyexecutor.shutdownNow();
		}
		if(mp3 != null){
			mp3.release();
		}
		super.onDestroy();
	}
	@Override
	 protected void onResume() {
	  super.onResume();
	  MobclickAgent.onPageStart(TAG); //統計畫面
	  MobclickAgent.onResume(this);
		System.out.println("onResume.......laile...........fanghui。。返回会调用...");
		// Runs before the network check, so the 01:00 task is set up even offline.
		executeOneAtNightPerDay();
	// Either kind of connection counts; with none, the first banner shows a hint and nothing is
	// downloaded.
	if(NetWorkTool.isConnectInternet(NewTVMainActivity.this)
				||NetWorkTool.isConnectwifi(NewTVMainActivity.this))
		{
			UpdateManager manager = new UpdateManager(NewTVMainActivity.this,true);
			manager.checkUpdateInfo();
			isourupdate();
			getmessageText();
			getmessagetwoText();
			getTimeUpdate();
		
	}else
		{
		   int mysettime=2;
		   messageView.setText("no network,please connect network.");
		   System.out.println("mysettime....................."+mysettime);
		   SharedPreferences updatetime = getSharedPreferences("ourproject", MODE_PRIVATE);
		   updatetime.edit().putInt("settime", mysettime).commit();
		}
	  super.onResume();
	}
	
	 /**
	  * Each call creates its own single-thread scheduler and is made from every onResume. The one
	  * that an earlier resume made is shut down first, so one daily schedule posts message 3.
	  */
	 public void executeOneAtNightPerDay() {
			 ScheduledExecutorService executor = Executors.newScheduledThreadPool(1); 
			 if(dailyexecutor != null){
				 dailyexecutor.shutdownNow();
			 }
			 dailyexecutor = executor;
		
	      // delay until the next 01:00:00, then repeat once a day
	      long delayTimeofday = getTimeMillis("01:00:00") - System.currentTimeMillis();  
	      // Example: at 14:00 getTimeMillis gives today's 01:00, 13 hours back, so the delay
	      // becomes -13 h + 24 h = 11 h.
	      if(delayTimeofday <= 0){
	    	  delayTimeofday += 1000 * 60 * 60 * 24;
	      }
	      // The first run comes after that delay and later runs every 24 hours, until shutdownNow
	      // on the next resume or in onDestroy.
	      executor.scheduleAtFixedRate(new DailyUpdateTask(), delayTimeofday, 1000 * 60 * 60 * 24, TimeUnit.MILLISECONDS);  
	  }
	 
	 /**
	  * Scheduler from the latest executeOneAtNightPerDay call; null until the first resume.
	  */
	 ScheduledExecutorService dailyexecutor;
	 /**
	  * Holds one scheduler per executeMusicPlayAt call since the last shutdownschedules, so they
	  * can be stopped together.
	  */
	 List<ScheduledExecutorService> musicexecutors = new ArrayList<ScheduledExecutorService>();

	 /**
	  * Shuts down the prayer calls still pending.
	  */
	 void shutdownschedules() {
		 for (ScheduledExecutorService executor : musicexecutors) {
			 executor.shutdownNow();
		 }
		 // Cleared so the list only holds schedulers created after this call.
		 musicexecutors.clear();
	 }

	 /**
	  * Called once for each of fajrTime, zohrTime and maghribTime every time the prayer times
	  * arrive. Each call may schedule one prayer call on a new single-thread scheduler, whose
	  * thread ends once the call is posted.
	  */
	 public void executeMusicPlayAt(String mytime) {
		 ScheduledExecutorService executor = Executors.newScheduledThreadPool(1); 
		 // Recorded before the time is checked, so a scheduler that gets no task is also stopped
		 // by shutdownschedules.
		 musicexecutors.add(executor);
	
		// mytime looks like "5h30"; it is turned into "05:30:00" and the prayer call is played once at that time today
		if(mytime != null && mytime.trim().matches("\\d+h\\d+"))
		{
		  	   	  
  	    		// mytime is digits, an 'h' and digits; a time in any other form is not scheduled.
  	    		String[] thstrarray = mytime.split("h");
  	        	for(int i = 0;i<thstrarray.length;i++)
  	        	{
  	        		System.out.println("thstrarray "+i+"="+thstrarray[i]);
  	        	}
  	        	String newtime;
  	        	// Example: "5h30" splits into "5" and "30"; 5 is not above 10, so a zero is added
  	        	// and newtime is "05:30:00", while "13h05" gives "13:05:00".
  	        	if(Integer.valueOf(thstrarray[0].trim())>10)
  	        	{
  	        		 newtime=thstrarray[0].trim()+":"+thstrarray[1].trim()+":00";
  	        	}else {
  	        		newtime="0"+thstrarray[0].trim()+":"+thstrarray[1].trim()+":00";
  					
  				}
  	        		
  	  	          System.out.println("newtime ="+newtime);
	   			// getTimeMillis places the time on today's date, so the difference is how long
	   			// remains until it comes today.
	   			long delayTime = getTimeMillis(newtime)-System.currentTimeMillis();
	     
	   			// A time that has already passed today gets no call; its scheduler is stopped at
	   			// once and the time waits for the next delivery of code 2.
	   			if(delayTime>0)
	   			{
		   			   if(delayTime <= 0){
			   				delayTime += 1000 * 60 *60*24;
			   			      }
		   			    executor.schedule(new PrayerCallTask(),delayTime, TimeUnit.MILLISECONDS);
		   			    // Under the default policy of ScheduledThreadPoolExecutor, shutdown still
		   			    // lets the delayed task run and refuses new ones.
		   			    executor.shutdown();
	   			}else {
	   				executor.shutdownNow();
	   			}
	    
		 
	 }
		}
	 /**
	  * Turns an "HH:mm:ss" string into epoch milliseconds for that clock time on today's local
	  * date by formatting today as yy-MM-dd and parsing it back with the time appended. For
	  * "01:00:00" it gives 01:00 today. A string that does not parse yields 0.
	  */
	 private static long getTimeMillis(String time) {  
	      long time1=0;
		try {
	        DateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss");  
	        DateFormat dayFormat = new SimpleDateFormat("yy-MM-dd");  
	        Date curDate = dateFormat.parse(dayFormat.format(new Date()) + " " + time);  
	         time1 = curDate.getTime();
	        return time1;  
	    } catch (ParseException e) {  
	        e.printStackTrace();  
	    }   
	    return time1;  
	}  
	 
	 /**
	  * Prints the current date and time fields to standard output; Calendar.MONTH counts from 0
	  * and HOUR is the 12-hour value.
	  */
	 public void  testtime(){
	 Calendar ca=Calendar.getInstance();
	 int year=ca.get(Calendar.YEAR);
	 int month=ca.get(Calendar.MONTH);//获取月份
	 int day=ca.get(Calendar.DATE);//获取日
	 int minute=ca.get(Calendar.MINUTE);//分
	 int hour= ca.get(Calendar.HOUR);//小时
	 int second=ca.get(Calendar.SECOND);//秒
	 int dayOfWeek= ca.get(Calendar.DAY_OF_WEEK);
	 System.out.println("用Calendar.getInstance().getTime()方式显示时间: "+ca.getTime());
	 System.out.println("用Calendar获得日期是："+year+"年"+month+"月"+day+"日");
	 System.out.println("用Calendar获得时间是："+hour+"时"+minute+"分"+second+"秒");
	 System.out.println(dayOfWeek);
	}
	 
	/**
	 * Runs the update check only when more than settime has passed since the stored curtime. It
	 * first stores one day as settime, and after a check it records the current time as the new
	 * curtime. With no curtime stored it reads 0, so the first call always checks.
	 */
	public  void istestupdate() {
		 long mysettime=1000 * 60*60*24;
			 SharedPreferences updatetime = getSharedPreferences("update_info", MODE_PRIVATE);
		   updatetime.edit().putLong("settime", mysettime).commit();
		   updatetime = getSharedPreferences("update_info", MODE_PRIVATE);
		   long uptime=updatetime.getLong("curtime", 0);
		   long settime=updatetime.getLong("settime", 0);
		   System.out.println("uptime ============"+uptime);
		   System.out.println("uptime currentTimeMillis============"+(System.currentTimeMillis()-uptime));
		   if((System.currentTimeMillis()-uptime)>settime){
			   System.out.println("settime ============"+settime);
			    UpdateManager manager = new UpdateManager(NewTVMainActivity.this,true);
				manager.checkUpdateInfo();
				long curtime=System.currentTimeMillis();
				SharedPreferences updateif = getSharedPreferences("update_info", MODE_PRIVATE);
				  updateif.edit().putLong("curtime", curtime).commit();
		   }
	}
	
	/**
	 * Unlike istestupdate, it has no time limit and runs on every resume that has a network.
	 */
	public  void isourupdate() {
			    UpdateManager manager = new UpdateManager(NewTVMainActivity.this,true);
				manager.checkourUpdateInfo();
	}
	
	/**
	 * Each call starts a new thread; the shared Runnable keeps no state of its own between runs,
	 * since its buffer is local.
	 */
	public  void getmessageText() {
		Thread downLoadThread = new Thread(getmessageRunnable);
		downLoadThread.start();
	}
	public  void getmessagetwoText() {
		Thread downLoadThread = new Thread(gettwomessageRunnable);
		downLoadThread.start();
	}
	
	
    /**
     * The fetch runs once on a new thread; a stored address also replaces newhttpnet for later
     * fetches.
     */
    public  void getTimeUpdate() {
	   SharedPreferences updatetime = getSharedPreferences("time_info", MODE_PRIVATE);
	   String alltimeurl=updatetime.getString("timeurl", "");
	   if(!alltimeurl.isEmpty())//if empty, keep using the default url
	   {
		   newhttpnet=alltimeurl;
		   System.out.println("MYTIMEsssss======="+newhttpnet);
	   } 
			Thread t  = new UpdateLoadTimeThread();      		   	 		    	 
		    t.start();
	}
	
	/**
	 * Switches to the address from the settings screen and fetches at once.
	 */
	private void initype(String filepath) {
		newhttpnet=filepath;
			Thread t  = new UpdateLoadTimeThread();      		   	 		    	 
		    t.start();
			
			
		}
	
	
	
	
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

	        System.out.println("filepath =/..........");
	        // Any request code is handled; only an OK result carries an address.
	        if (resultCode == RESULT_OK)
	        {
	                // the settings screen returns the time url in the intent type
	                String filepath = intent.getType();

	                // The address is used now and also saved, because onResume follows this
	                // callback, reads time_info and fetches again.
	                initype(filepath);
	                System.out.println("filepath = "+filepath);	  
	                SharedPreferences time_info = getSharedPreferences("time_info", MODE_PRIVATE);
				       time_info.edit().putString("timeurl", filepath).commit();
	        }
	}
	
	
	
	 /**
	  * Created while the activity is constructed on the main thread, so it runs there and every
	  * view update happens on that thread. Codes 1 and 5 are the banners, 2 the prayer panel, 3
	  * and 4 start other screens, and 6 plays the sound.
	  */
	 public Handler mHandler = new Handler() 
     {
   	 @Override
   	 public void handleMessage(Message msg) 
     {
	   	    	  
   	        switch (msg.what)
   	        {
   	        case 1:
   	        	messageView.setText(newmessage);
   	        	System.out.print("newmessage == "+newmessage);
   	        	// Keeps the banner text on one unwrapped line.
   	        	messageView.setHorizontallyScrolling(true); 
   	        	messageView.setSelected(true);
   	        	break;
   	        case 2:
   	        	dayView.setText(dayTime);
   	        	mytimetextview.setText(mytime);
   	        	Areatextview.setText(myarea);
   	        	fajrView.setText("           Fajr :"+fajrTime);
   	        	leverView.setText("        Lever :"+leverTime);
   	        	zohrView.setText("        Zohr :"+zohrTime);
   	        	coucherView.setText("       Coucher:"+coucherTime);
   	        	maghribView.setText("      Maghrib:"+maghribTime);
   	        	// Each delivery of message 2 cancels the calls still pending and schedules the
   	        	// Fajr, Zohr and Maghrib calls again.
   	        	shutdownschedules();
   	        	executeMusicPlayAt(fajrTime);
   	        	executeMusicPlayAt(zohrTime);
   	        	executeMusicPlayAt(maghribTime);
   	        	break;
   	        case 3://update the tv player
   	        		// Sent only by DailyUpdateTask, on its 01:00 run.
   	        		Toast.makeText(NewTVMainActivity.this.getApplicationContext(), "01:00:00 start auto tv download", Toast.LENGTH_SHORT).show();
   	        	String source = "http://public-updates.example/";
   	        	// tv 接口
   				Intent intent = new Intent();
   				// The update screen receives the source address as its data Uri.
   				intent.setClass(NewTVMainActivity.this.getApplicationContext(), NewUpdateActivity.class);
   				intent.setData(Uri.parse(source));
   				startActivity(intent);
   	        	break;
   	        case 4:
   	        	Toast.makeText(NewTVMainActivity.this.getApplicationContext(),"04:00:00 start auto music download",Toast.LENGTH_SHORT).show();
   				Intent mIntent = new Intent();
   				// Starts an activity of another package by explicit component; the new-task flag
   				// is needed because the start goes through the application context rather than
   				// this activity.
   				ComponentName comp = new ComponentName("com.baidu.bvideoviewsample1", "com.baidu.bvideoviewsample1.Myactivity");
   				mIntent.setComponent(comp);
   				mIntent.setAction("android.intent.action.VIEW");
   				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   				NewTVMainActivity.this.getApplicationContext().startActivity(mIntent);
   	        	break;
   	        case 5:
   	        	System.out.print("newtwomessage = "+newtwomessage);
   	        	// Same steps as code 1, for the second banner.
   	        	messagetwoView.setText(newtwomessage);
   	        	messagetwoView.setHorizontallyScrolling(true); 
   	        	messagetwoView.setSelected(true);
   	        	break;
   	        case 6:
   	        	System.out.print("newtwomessage bofang = "+newtwomessage);
   	        	// A call posted after onDestroy would find the player released.
   	        	if(!isDestroyed()) {
   	        		playmusic();
   	        	}
   	        	break;
   	        default:
   	        	break;
   			}
   	 }
     
     };
     
     /**
      * Runs on the daily scheduler's thread and only posts code 3, so the screen change happens on
      * the main thread; an interrupted pause is printed and the message is still sent.
      */
     class DailyUpdateTask implements Runnable{//daily 01:00 update
    	 @Override
    	 public void run() {
    		 try {
    			Thread.sleep(50);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    			 mHandler.sendEmptyMessage(3);
    	 }
     }
     
     /**
      * Runs on a prayer-call scheduler's thread and posts code 6, so playmusic runs on the main
      * thread; an interrupted pause is printed and the message is still sent.
      */
     class PrayerCallTask implements Runnable{//音乐提示
    	 @Override
    	 public void run() {
    		 try {
    			Thread.sleep(50);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		
    			 mHandler.sendEmptyMessage(6);
    		
     
    	 }
     }
	 
	
	 
		/**
		 * Downloads the first banner on a worker thread and reads the body as ISO-8859-1, so each
		 * byte maps to one character. It then stores the text in newmessage and posts code 1. On
		 * any I/O failure nothing is posted and the banner keeps its last text.
		 */
		private Runnable getmessageRunnable = new Runnable() {
			
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				
				try {
					URL url = new URL(messageUrl);
					HttpURLConnection  connt = (HttpURLConnection)url.openConnection();
					    connt.connect();
					    connt.getContentLength();
					    InputStream is = connt.getInputStream();
		                InputStreamReader isr = new InputStreamReader(is, "ISO-8859-1");
		                char[] isbuf = new char[1024];
		                int len = 0;

		                while ((len = isr.read(isbuf)) != -1) {
		                    String mystring = new String(isbuf, 0, len);
		                    sb.append(mystring);
		                }
		                newmessage=sb.toString();
		            	mHandler.sendEmptyMessage(1);
		              is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		
       
		
		/**
		 * Works like getmessageRunnable for the second banner, storing newtwomessage and posting
		 * code 5.
		 */
		private Runnable gettwomessageRunnable = new Runnable() {
			
			@Override
			public void run() {
				StringBuffer sb = new StringBuffer();
				
				try {
					URL url = new URL(messagetwoUrl);
					HttpURLConnection  connt = (HttpURLConnection)url.openConnection();
					    connt.connect();
					    connt.getContentLength();
					    InputStream is = connt.getInputStream();
		                InputStreamReader isr = new InputStreamReader(is, "ISO-8859-1");
		                char[] isbuf = new char[1024];
		                int len = 0;

		                while ((len = isr.read(isbuf)) != -1) {
		                    String mystring = new String(isbuf, 0, len);
		                    sb.append(mystring);
		                }
		                newtwomessage=sb.toString();
		            	mHandler.sendEmptyMessage(5);
		              is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * Reads a stream to its end in 1024-byte chunks and returns all its bytes; it closes the
		 * input stream itself, and read errors propagate to the caller.
		 */
		public static byte[] readStream(InputStream inputStream) throws Exception {
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			byteArrayOutputStream.close();
			return byteArrayOutputStream.toByteArray();
			}
		
		
		/**
		 * Fetches the prayer-times page in an endless loop about every 31 seconds (a 1 s pause,
		 * the fetch, a 30 s pause); interrupts are printed and do not end the loop.
		 */
		class LoadTimeThread extends Thread{
			@Override
			public void run() {
				while(true){				
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Gethttptime();	
				   
				 	try {
						sleep(30*1000);     		   	 		    	 
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}		    
		}
     
		/**
		 * A single fetch, started by getTimeUpdate and initype.
		 */
		class UpdateLoadTimeThread extends Thread{
			@Override
			public void run() {
				Gethttptime();	
			}		    
		}

    /**
     * Downloads newhttpnet with the Apache client, turns the HTML into plain text and reads the
     * panel fields from fixed lines of it. Index 2 of the newline split gives the day, index 3 the
     * clock text, and index 4 the area plus five times separated by ':'.
     */
    private void Gethttptime() {
    	
    	StringBuffer sb = new StringBuffer();
    	String realhtml=null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(newhttpnet);
		try
		{
			HttpResponse rsp = httpClient.execute(httpGet);
			int code = rsp.getStatusLine().getStatusCode();
			// A non-200 status skips parsing but still posts code 2, so the panel redraws with the
			// values the fields already hold.
			if (code == HttpStatus.SC_OK)
			{
				HttpEntity entity = rsp.getEntity();
				InputStream is = entity.getContent();
				InputStreamReader isr = new InputStreamReader(is, "ISO-8859-1");
				char[] isbuf = new char[1024];
				int len = 0;
				
				while ((len = isr.read(isbuf)) != -1)
				{
					String mystring=new String(isbuf, 0, len);
					sb.append(mystring);
				}
				
				// Html.fromHtml renders line breaks as newlines and images as the U+FFFC object
				// character, which the splits below depend on.
				realhtml=Html.fromHtml(sb.toString()).toString();
				String[] strarray=realhtml.split("\u00a0\ufffc");
				// The body splits the whole text, not strarray[i], so each pass sets the same
				// fields.
				for(int i=0;i<strarray.length;i++)
				{
					System.out.println(strarray[i]);
					String[] mystrarray=realhtml.split("\n");
					System.out.println("mystrarraylength = "+mystrarray.length);
					System.out.println(mystrarray[4]);
					String[] thstrarray=mystrarray[4].split(":");
					System.out.println("thstrarraylength = "+thstrarray.length);
					mytime=mystrarray[3];
					// Keeps the area text up to eight characters past its first '-' and then adds
					// ')'; with no '-' the index is -1, so eight characters are kept.
					myarea=thstrarray[0].substring(0, (thstrarray[0].trim().indexOf("-")+9))+")";
					// Each time keeps text up to and including the letter that starts the next
					// label, L, Z, C, M and w in turn; a missing letter gives index -1 and an
					// empty string, which executeMusicPlayAt does not schedule.
					fajrTime=thstrarray[1].substring(0, (thstrarray[1].trim().indexOf("L")+1));
					leverTime=thstrarray[2].substring(0, (thstrarray[2].trim().indexOf("Z")+1));
					zohrTime=thstrarray[3].substring(0, (thstrarray[3].trim().indexOf("C")+1));
					coucherTime=thstrarray[4].substring(0, (thstrarray[4].trim().indexOf("M")+1));
					maghribTime=thstrarray[5].substring(0, (thstrarray[5].trim().indexOf("w")+1));
					// The day is the text after the first U+FFFC on index 2.
					dayTime=mystrarray[2].split("\ufffc")[1];
					System.out.println("mytime = "+mytime);
					System.out.println("myarea = "+myarea);
					System.out.println("fajrTime = "+fajrTime.trim());
					System.out.println("leverTime = "+leverTime);
					System.out.println("zohrTime = "+zohrTime);
					System.out.println("coucherTime = "+coucherTime);
					System.out.println("maghribTime = "+maghribTime);
				}
				
			}
			// An exception, such as too few lines for the fixed indexes, skips this post, so the
			// panel keeps its old values.
			mHandler.sendEmptyMessage(2);
		
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		// Opened for a result so that the chosen address reaches onActivityResult.
		case R.id.settingbt:
			Intent intent2 = new Intent();
			intent2.setClass(NewTVMainActivity.this, SettingLanguageActivity.class);
			startActivityForResult(intent2, REQUEST_EX);
			
			break;
		default:
			break;
		}
		
	}
	
	
	
	
}

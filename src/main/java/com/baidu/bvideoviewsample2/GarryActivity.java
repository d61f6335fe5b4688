/*
 * Lists albums from a remote photo directory page in a grid and opens the photo viewer for the
 * tapped one. onCreate checks the network, starts getmessageRunnable on a new thread and sets up
 * the grid with ImageAdapter, which reads urlList. The runnable turns the page's link texts into
 * album addresses and posts them to the UI thread. There they are appended to urlList, copied into
 * imageUrls, and the grid is refreshed. A tap passes the whole imageUrls array and the tapped
 * position to PhotoTempopen.
 */
package com.baidu.bvideoviewsample2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bvideoviewsample2.common.NetWorkTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class GarryActivity extends AbsListViewBaseActivity{
	
	
	/**
	 * Address of the listing page, and the prefix put before each album name found on it.
	 */
	String testurl = "http://media.example/photo/";
	List<String> mydownloadpath=new ArrayList<String>();
	/**
	 * Album addresses shown by the grid; appended to only on the UI thread, and read by
	 * ImageAdapter for both its count and its labels.
	 */
	ArrayList<String> urlList = new ArrayList<String>();
	GridView Gview;
	volatile boolean bFlag = false;
	boolean iswebload=true;
	List<String> myjpg = new ArrayList<String>();
	
	public Runnable getmessageRunnable = new Runnable() {
		@Override
		public void run() {
			// The addresses are handed to urlList on the UI thread, which the grid reads there.
			final List<String> found = new ArrayList<String>();
			// iswebload starts true and nothing here changes it, so the Jsoup branch is the one
			// that finds the addresses for urlList.
			if(iswebload){
				Log.d("mydownloadpath.size()","0.0.0.."+mydownloadpath.size());
				StringBuffer sff = new StringBuffer();
				List<Node> nodes = new ArrayList<Node>();
				try {
					// Jsoup fetches and parses the page on this worker thread; a network or parse
					// failure goes to the catch and leaves found empty.
					Document doc = Jsoup.connect(testurl).get();
					Elements links = doc.select("a[href]");
					for(Element link : links) {
						sff.append(link.text()).append(" ");
					}
					String myString =sff.toString() ;
					System.out.println("myString ---=" + myString);
					// Only the text after the first "Directory " is kept; if no link text contains
					// it, arr[1] throws and found stays empty. For link texts "Parent Directory",
					// "a1/" and "a2/", arr[1] is "a1/ a2/ ", which yields the names a1/ and a2/.
					String[] arr = myString.split("Directory ");
					Log.d("arr", "arr++++++++++++++++++++++" + arr[1]);
					String[] strarray = arr[1].split(" ");
					for (int i = 0; i < strarray.length; i++) {
						// An empty link text leaves an empty name, which is no album.
						if (strarray[i].isEmpty()) {
							continue;
						}
						// With the example names this gives testurl + "a1/", the form that
						// ImageAdapter later cuts at each slash.
						String picaddr1 = testurl + strarray[i] ;
						found.add(picaddr1) ;
						Log.d("strarray", "end++++++++++++++++++++++" + found);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				bFlag = true;
			}else{
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(testurl);
					HttpResponse rsp = httpClient.execute(httpGet);
					int code = rsp.getStatusLine().getStatusCode();
					if (code == HttpStatus.SC_OK) {
						HttpEntity entity = rsp.getEntity();
						InputStream is = entity.getContent();
						byte[] data = readStream(is);
						String html = new String(data);
						String realhtml = Html.fromHtml(html).toString();
						// Html.fromHtml renders the page as plain text, which is cut at each
						// non-breaking space followed by an object replacement character. Each
						// piece that contains "jpg" keeps its text up to the first "jpg", so
						// "a.jpg 3K" becomes "a.jpg".
						String[] strarray = realhtml.split("\u00A0\uFFFC");
						Log.d("picture","picture"+strarray);
		                for(int i=0;i<strarray.length;i++){
		                	if(strarray[i].contains("jpg")){
		                		String[] newarray = strarray[i].split("jpg");
		                		myjpg.add(newarray[0]+"jpg");
		                    } 	                	
		                }
		                System.out.println("SIZE = " + myjpg.size());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
					            
				}
			// Both branches reach this line, including after a caught failure, so the grid is
			// always given what was found.
			bFlag = true;
			// Because this is called from the worker thread, runOnUiThread queues it behind
			// onCreate, so Gview and its adapter are already set when it runs. imageUrls is
			// rebuilt here so that later taps pass the loaded addresses.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					urlList.addAll(found);
					imageUrls = urlList.toArray(new String[urlList.size()]);
					((BaseAdapter) Gview.getAdapter()).notifyDataSetChanged();
				}
			});
			}
		
	};
	
	DisplayImageOptions ImageOps; 
	String[] imageUrls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_garry);
		if (!NetWorkTool.isConnectInternet(this)
				&& !NetWorkTool.isConnectwifi(this)) {
			Toast.makeText(this, "no network", Toast.LENGTH_LONG).show();
			// no loader thread is started, so the grid stays empty
			bFlag = true;
		} else {
			getmessageText();
		}
		
		// The loader thread fills urlList later, on this thread; until then the grid is empty.
		imageUrls =  new String[urlList.size()];
		for(int i = 0; i < urlList.size(); i++){
			imageUrls[i] = urlList.get(i);
		}
		bFlag = false;		
		
		// Image loader options: stub, empty-address and failure drawables, caching in memory and
		// on disc, and RGB_565 decoding at two bytes per pixel rather than four.
		ImageOps = new DisplayImageOptions.Builder()
				   .showStubImage(R.drawable.ic_stub)
				   .showImageForEmptyUri(R.drawable.ic_empty)
				   .showImageOnFail(R.drawable.ic_error)
				   .cacheInMemory(true)
				   .cacheOnDisc(true)
				   .bitmapConfig(Bitmap.Config.RGB_565)
				   .build();
		Gview = (GridView) findViewById(R.id.gridview);
		Log.d("gridview", "gridview...................");
		Gview.setAdapter(new ImageAdapter(this));
		Log.d("ImageAdapter", "ImageAdapter...................");

		Gview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startPhotoTempopen(position);
				Log.d(" startPhotoTempopen", " startPhotoTempopen...................");
			}
			
		});
		
	}

	/**
	 * Reads the stream in 1024-byte chunks until read returns -1, closes it and returns every byte
	 * read; an empty stream gives an empty array.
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
	public void getmessageText() {
		Thread downLoadThread = new Thread(getmessageRunnable);
		downLoadThread.start();		
	}
	
	private void startPhotoTempopen(int position) {
		Intent intent = new Intent(GarryActivity.this, PhotoTempopen.class);
		intent.putExtra("ImageUrlopen", imageUrls);
		intent.putExtra("ImagePosopen", position);
		startActivity(intent);
	}
	
	/**
	 * Grid adapter backed directly by urlList, so its size follows what the loader has appended;
	 * getItem returns null and the item id is the position.
	 */
	public class ImageAdapter extends BaseAdapter{

		private Context mContext;
		TextView picturename;
		ViewHolder viewHolder = null;
		public ImageAdapter(Context c) {

			this.mContext = c;
		}
	
		
		@Override
		public int getCount() {
			Log.v("zch", "......getsize....."+urlList.size());
			return urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			Log.v("zch", "......getItemId....."+pos);
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			
			// A cell is inflated only when no recycled view is offered. Its views are found once
			// and kept as a ViewHolder tag, and a recycled cell takes them back from that tag.
			if(convertView==null)
			{
				viewHolder = new ViewHolder();
				
				convertView = View.inflate(mContext, R.layout.item_grid_image, null);
				
				viewHolder.picture =(ImageView) convertView.findViewById(R.id.image);
				viewHolder.picture.setScaleType(ImageView.ScaleType.FIT_CENTER);

				viewHolder.picturetext=(TextView)convertView.findViewById(R.id.text);

				convertView.setTag(viewHolder); //bind two 
			}else
			{
				Log.v("zch", "......getView..not..null...");
				viewHolder=(ViewHolder) convertView.getTag();
			}
			Log.v("zch", "......getView..url."+urlList.get(pos));
			
			viewHolder.picture.setImageResource(R.drawable.picture_temp1);
			String picname=urlList.get(pos);
			// Splitting testurl + "a1/" at "/" gives "http:", "", "media.example", "photo", "a1",
			// with the trailing empty piece dropped, so parts[4] is the album name used as the
			// label.
			String[] parts = picname.split("/");
			Log.v("picname", "......a[5]..picname."+parts[4]);
			viewHolder.picturetext.setText(parts[4]);

			return convertView;
		}
		class ViewHolder{
			
			private ImageView picture;
			private TextView picturetext;

		}


	}


}

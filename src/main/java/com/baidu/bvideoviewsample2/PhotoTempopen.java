/*
 * Shows a grid of images whose addresses are scraped from a directory listing page. onCreate
 * checks connectivity and starts a background thread. That thread takes the page address from the
 * launching intent, collects link texts with jsoup and turns each name into a full address. It
 * posts the result to the UI thread, which appends to urlList, rebuilds imageUrls and refreshes
 * the adapter. The adapter draws each cell through imageLoader with ImageOps, and a tap opens
 * ImagePagerActivity at that position.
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
import org.jsoup.select.Elements;

public class PhotoTempopen extends AbsListViewBaseActivity {

	GridView Gview;
	DisplayImageOptions ImageOps;
	/**
	 * Grid data source, appended to only on the UI thread by the download callback; its size is
	 * the adapter's count.
	 */
	ArrayList<String> urlList = new ArrayList<String>();
	String[] imageUrls;
	// 由下载线程置位
	volatile boolean bFlag = false;
	/**
	 * True takes the jsoup branch, which finds the addresses for urlList; the other branch fills
	 * myjpg, which the grid never reads.
	 */
	boolean iswebload = true;

	/**
	 * Filled only by the HttpClient branch; the UI callback never copies it into urlList.
	 */
	List<String> myjpg = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, since the framework rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_garry);

		// Only when both checks fail is bFlag set here, and the grid stays empty.
		if ((!NetWorkTool.isConnectInternet(this))
				&& (!NetWorkTool.isConnectwifi(this))) {
			Toast.makeText(this, "no network", Toast.LENGTH_LONG).show();
			bFlag = true;
		} else {
			getmessageText();
		}

		// The download thread fills urlList later, on this thread. imageUrls mirrors urlList index
		// for index. The adapter and the pager both index into it by grid position.
		imageUrls = new String[urlList.size()];

		for (int i = 0; i < urlList.size(); i++) {
			imageUrls[i] = urlList.get(i);
		}
		bFlag = false;

		// Shows a stub while loading and fixed drawables for an empty address or a failed load.
		// Images are cached in memory and on disc and decoded as RGB_565, two bytes per pixel
		// instead of four.
		ImageOps = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 实例化对象
		Gview = (GridView) findViewById(R.id.gridview);
		Log.d("gridview", "gridview...................");
		// The adapter reads urlList directly, so cells appear only after the background thread
		// posts its results and notifyDataSetChanged runs.
		Gview.setAdapter(new ImageAdapter(this));
		Log.d("ImageAdapter", "ImageAdapter...................");
		Gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes imageUrls, which lines up with the grid because both are built
				// from urlList.
				startImagePagerActivity(position);
				Log.d("startImagePagerActivity",
						"startImagePagerActivity...................");

			}
		});
	}
	
	/**
	 * Copies the stream into a byte array in 1024-byte chunks until read returns -1, then closes
	 * the input. Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
	 * data. A read failure propagates before the input is closed.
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

	// 获取解析后的图片地址列表
	public Runnable getmessageRunnable = new Runnable() {
		public void run() {
			// The addresses are handed to urlList on the UI thread, which the grid reads there.
			final List<String> found = new ArrayList<String>();
			// Expects a String array under ImageUrlopen. ImagePosopen defaults to 0 when absent,
			// and the chosen entry is the directory page to scan.
			Bundle mybundle = getIntent().getExtras();
			String[] imageUrlsopen = mybundle.getStringArray("ImageUrlopen");
			int pagerPositionopen = mybundle.getInt("ImagePosopen", 0);
			String pictempaddress = imageUrlsopen[pagerPositionopen];

			Log.d("imageUrls", "imageUrlsopen++++++" + imageUrlsopen[pagerPositionopen]);

			if (iswebload) {
				StringBuffer sff = new StringBuffer();
				ArrayList<String> m_arraylist = new ArrayList<String>();

				try {
					// Link texts of every a element with an href are joined with single spaces, so
					// a name containing a space ends up as two entries below.
					Document doc = Jsoup.connect(pictempaddress).get();
					Elements links = doc.select("a[href]");

					for (Element link : links) {
						sff.append(link.text()).append(" ");
					}
					String myString = sff.toString();
					System.out.println("myString ---=" + myString);
					// Everything after the first "Directory " is taken as the file list. For
					// example, texts "Parent Directory", "a.jpg", "b.jpg" give arr[1] = "a.jpg
					// b.jpg ", which splits into a.jpg and b.jpg. Without that text, arr has one
					// element, arr[1] throws, and the catch leaves found empty.
					String[] arr = myString.split("Directory ");
					Log.d("arr", "arr++++++++++++++++++++++" + arr[1]);

					String[] strarray = arr[1].split(" ");

					for (int i = 0; i < strarray.length; i++) {
						// An empty link text leaves an empty name, which is no photo.
						if (strarray[i].isEmpty()) {
							continue;
						}
						String picaddr1 = pictempaddress + strarray[i];
						found.add(picaddr1);
						Log.d("strarray", "end++++++++++++++++++++++" + found);
					}
				} catch (Exception e) {
					e.getMessage();
					e.printStackTrace();
				}
				// bFlag is set again at the end of run, in both branches, with or without results.
				bFlag = true;

			}
			else {
				try {
					// On status 200 the body is decoded with the platform default charset and
					// reduced to plain text by Html.fromHtml. The text is then split on a no-break
					// space followed by U+FFFC, the object-replacement character.
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(imageUrlsopen[pagerPositionopen]);

					HttpResponse rsp = httpClient.execute(httpGet);
					int code = rsp.getStatusLine().getStatusCode();

					if (code == HttpStatus.SC_OK) {

						HttpEntity entity = rsp.getEntity();
						InputStream is = entity.getContent();

						byte[] data = readStream(is);

						String html = new String(data);
						String realhtml = Html.fromHtml(html).toString();
						String[] strarray = realhtml.split("\u00a0\ufffc");
						Log.d("picture", "picture" + strarray);

						for (int i = 0; i < strarray.length; i++) {
							if (strarray[i].contains("jpg")) {
								// Keeps only the text before the first "jpg" in each chunk. "a.jpg
								// b.jpg" splits into "a.", " b." and "", so "a.jpg" is stored and
								// b.jpg is dropped.
								String[] newarray = strarray[i].split("jpg");
								myjpg.add(newarray[0] + "jpg");
							}
						}
						System.out.println("SIZE = " + myjpg.size());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			bFlag = true;
			// urlList and imageUrls change together inside this one UI-thread step, so getCount
			// and the array the loader reads stay the same length.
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

	// 下载更新线程
	public void getmessageText() {
		// Each call starts a new thread; onCreate calls this once.
		Thread downLoadThread = new Thread(getmessageRunnable);
		downLoadThread.start();
	}

	/**
	 * Counts urlList but loads images from imageUrls. The two agree because imageUrls is built
	 * from urlList each time urlList changes.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Shared by all cells and reassigned in every getView, so it only refers to the cell
		 * currently being bound.
		 */
		ViewHolder viewHolder = null;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		// 项的个数
		public int getCount() {
			Log.v("zch", "......getsize....." + urlList.size());
			return urlList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; the click handler works from the position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			Log.v("zch", "......getItemId....." + position);
			return position;
		}

		// 创建新的图片
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Inflates and looks up children only for a new cell; a recycled cell reuses the
			// holder stored in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.item_grid_image, null);
				viewHolder.picture = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.picture
						.setScaleType(ImageView.ScaleType.FIT_CENTER);
				viewHolder.picturetext = (TextView) convertView
						.findViewById(R.id.text);

				convertView.setTag(viewHolder);
			} else {
				Log.v("zch", "......getView..not..null...");
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 显示图片
			Log.v("zch", "......getView..url." + urlList.get(position));
			String[] parts = urlList.get(position).split("/");
			String picname = parts[5];
			Log.v("picname", "......a[5]..picname." + picname);
			viewHolder.picturetext.setText(picname);

			// Loads asynchronously with ImageOps and no listener; the stub drawable shows until
			// the image arrives.
			imageLoader.displayImage(imageUrls[position],
					viewHolder.picture, ImageOps, null);

			return convertView;
		}

		class ViewHolder {
			private ImageView picture;
			private TextView picturetext;
		}

	}

	private void startImagePagerActivity(int position) {
		// Passes the full address array under ImageUrl and the tapped index under ImagePos.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("ImageUrl", imageUrls);
		intent.putExtra("ImagePos", position);

		startActivity(intent);
	}

}

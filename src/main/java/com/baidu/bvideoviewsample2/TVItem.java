/*
 * Compound tile view configured from layout XML attributes. The constructor reads package,
 * activity and app names plus an istvitem flag into an AppInfo, inflates one of two layouts
 * depending on whether istvitem is set, and then sets the tile's label and icon from the app name.
 * Clicking the tile asks the current AppInfo to start its activity with the stored context.
 * setAppInfo can later swap in a different AppInfo and refresh the label and icon from that app's
 * own drawable. The init methods fill the shared mContext, mTextView, mImageView and mImageViewBg
 * fields, so one of them must run before either update method.
 */
package com.baidu.bvideoviewsample2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TVItem extends RelativeLayout {
	
	private AppInfo mAppinfo = new AppInfo();
	private Context mContext;
	private ImageView mImageView;
	private ImageView mImageViewBg;
	private TextView mTextView;

	public TVItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes missing from the XML come back as null, and the TypedArray has to be recycled
		// after reading, as it is below.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TVItem);
		mAppinfo.packageName=ta.getString(R.styleable.TVItem_packageName);
		mAppinfo.activityName=ta.getString(R.styleable.TVItem_activityName);
		mAppinfo.appName=ta.getString(R.styleable.TVItem_appName);
		mAppinfo.istvitem=ta.getString(R.styleable.TVItem_istvitem);
		ta.recycle();
		// If the istvitem attribute is absent, the tvsecitemlayout variant is used and the icon
		// takes the click; any value selects the newmaintvsecitemlayout variant, where the
		// background image takes the click.
		if(mAppinfo.istvitem==null){
			System.out.println("diaole11111111111111111111111111100000000000000000000011");
			initNewSecTvItem(context);
			updateMainItem();
		}else{
			initMainSecTvItem(context);
			updateMainItem();
		}
	}

	private void initTvItem(Context context) {
		mContext = context;
		mAppinfo = new AppInfo();
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.tvitemlayout, null);
		mTextView = (TextView) view.findViewById(R.id.m_textView);
		mImageView = (ImageView) view.findViewById(R.id.m_imageView);
		mImageViewBg = (ImageView) view.findViewById(R.id.m_imageViewBg);
		addView(view);
		setPadding(3, 3, 3, 3);//3-px
	}
	
	private void initNewSecTvItem(Context context){
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.tvsecitemlayout, null);
		mTextView = (TextView) view.findViewById(R.id.m_textView);
		mImageView = (ImageView) view.findViewById(R.id.m_imageView);
		mImageViewBg = (ImageView) view.findViewById(R.id.m_imageViewBg);
		addView(view);
		setPadding(3, 3, 3, 3);//3-px
		// The listener reads the mAppinfo field when the click happens, so an AppInfo set later
		// through setAppInfo is the one that gets launched.
		mImageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mAppinfo.startActivity(mContext);
			}});
	}
	
	private void updateMainItem(){
		// The appName read from XML is replaced by whatever getAppName returns; a null result
		// shows the text Add and the default tvlitem icon.
		mAppinfo.appName = mAppinfo.getAppName(mContext);
		if (mAppinfo.appName != null) {
			mTextView.setText(mAppinfo.appName);
		} else {
			mTextView.setText("Add");
		}
		// Icons are chosen by exact, case-sensitive match on the app name, first against string
		// resources and then against literal names; for example ENGLISH picks khojatv3, and any
		// name that matches nothing falls back to tvlitem.
		if(mAppinfo.appName == null){
			mImageView.setImageResource(R.drawable.tvlitem);
		}else if(mAppinfo.appName.equals(mContext.getString(R.string.app_name2))){
			mImageView.setImageResource(R.drawable.mmsssa);
		}else if(mAppinfo.appName.equals(mContext.getString(R.string.app_nameradio))){
			mImageView.setImageResource(R.drawable.khojaradio1);
		}else if(mAppinfo.appName.equals(mContext.getString(R.string.app_nametv))){
			mImageView.setImageResource(R.drawable.webtv1);
		}else if(mAppinfo.appName.equals(mContext.getString(R.string.app_namelines))){
			mImageView.setImageResource(R.drawable.liens7links);
		}else if(mAppinfo.appName.equals(mContext.getString(R.string.webpicture))){
			mImageView.setImageResource(R.drawable.photopic);
		}else if(mAppinfo.appName.equals("KHOJATV1")){
			mImageView.setImageResource(R.drawable.khojatv1);
		}else if(mAppinfo.appName.equals("FRANCAIS")){
			mImageView.setImageResource(R.drawable.khojatv2);
		}else if(mAppinfo.appName.equals("ENGLISH")){
			mImageView.setImageResource(R.drawable.khojatv3);
		}else if(mAppinfo.appName.equals("ENFANTS-KIDS")){
			mImageView.setImageResource(R.drawable.khojatv4);
		}else if(mAppinfo.appName.equals("RECETTE-RECIPE")){
			mImageView.setImageResource(R.drawable.khojatv5);
		}else {
			mImageView.setImageResource(R.drawable.tvlitem);
		}
	}
	
	private void initMainSecTvItem(Context context){
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.newmaintvsecitemlayout, null);
		mTextView = (TextView) view.findViewById(R.id.m_textView);
		mImageView = (ImageView) view.findViewById(R.id.m_imageView);
		mImageViewBg = (ImageView) view.findViewById(R.id.m_imageViewBg);
		// Making the background focusable and clickable lets it, rather than the icon, receive
		// focus and clicks in this variant.
		mImageViewBg.setFocusable(true);
		mImageViewBg.setClickable(true);
		addView(view);
		setPadding(3, 3, 3, 3);//3-px
		mImageViewBg.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mAppinfo.startActivity(mContext);
			}});
	}
	
	private void initSecTvItem(Context context){
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.newtvsecitemlayout, null);
		mTextView = (TextView) view.findViewById(R.id.m_textView);
		mImageView = (ImageView) view.findViewById(R.id.m_imageView);
		mImageViewBg = (ImageView) view.findViewById(R.id.m_imageViewBg);
		mImageViewBg.setFocusable(true);
		mImageViewBg.setClickable(true);
		addView(view);
		setPadding(3, 3, 3, 3);//3-px
		mImageViewBg.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mAppinfo.startActivity(mContext);
			}});
	}
	private void updateItem() {
		mAppinfo.appName = mAppinfo.getAppName(mContext);
		if (mAppinfo.appName != null) {
			mTextView.setText(mAppinfo.appName);
		} else {
			mTextView.setText("Add");
		}
		// Unlike updateMainItem, the icon comes from the app's own drawable, with the add image
		// shown when none is returned; getAppDrawable is called twice here.
		if (mAppinfo.getAppDrawable(mContext) != null) {
			mImageView.setImageDrawable(mAppinfo.getAppDrawable(mContext));
		} else {
			mImageView.setImageResource(R.drawable.add);
		}
	}

	/**
	 * Replaces the AppInfo built from XML and refreshes the text and icon through updateItem
	 * rather than updateMainItem.
	 */
	public void setAppInfo(AppInfo appInfo) {
		this.mAppinfo = appInfo;
		System.out.println("mAppinfo.packageName= "+ mAppinfo.packageName);
		updateItem();
	}
}

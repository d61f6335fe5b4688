/*
 * Reads the image address array and a start index from the intent, shows that image fitted inside
 * a single ImageView, and on D-pad right or left moves the index by one and reloads the image
 * through the shared image loader.
 */
package com.baidu.bvideoviewsample2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

/**
 * Shows one image of the album full size; the remote's right and left keys move to the next and
 * the previous one.
 */
public class ImagePagerActivity extends AbsListViewBaseActivity {
	String[] imageUrls;
	int pagerPosition;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrls = getIntent().getStringArrayExtra("ImageUrl");
		pagerPosition = getIntent().getIntExtra("ImagePos", 0);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView);
		showImage();
	}

	private void showImage() {
		imageLoader.displayImage(imageUrls[pagerPosition], imageView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are consumed only while the move stays in range: with three images at index 2,
		// right falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && pagerPosition < imageUrls.length - 1) {
			pagerPosition++;
			showImage();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && pagerPosition > 0) {
			pagerPosition--;
			showImage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

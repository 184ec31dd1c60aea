/*
 * Shows one image whose location arrives in the intent under IMAGE_PATH. A path containing "http"
 * is loaded through UtilityImageLoader, which is given the progress layout. Any other path is
 * decoded from a local file by AppUtil, and the progress layout is hidden at once.
 */
package com.prilarix.calrevio.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppUtil;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.calrevio.giggle.R;

public class ShowImageActivity extends CalreVioActivity {
	private ImageView mIvPhoto;
	private LinearLayout mPbProgressBar;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this);
		mContext = this;
		setContentView(R.layout.activity_show_image_layout);
		initUIComponents();
		getData();

	}

	private void initUIComponents() {
		mIvPhoto = (ImageView) findViewById(R.id.iv_photo);
		mPbProgressBar = (LinearLayout) findViewById(R.id.ll_progress_bar);
	}

	/**
	 * This method getData from Intent and display on UI
	 */
	public void getData() {
		if (getIntent() != null) {
			path = getIntent().getStringExtra(AppParams.IMAGE_PATH.getKey());
			// A substring check, so any path containing "http" anywhere is treated as remote.
			if (path.contains("http")) {
				onLoadProfile(path, mIvPhoto);
			} else {
				// Local decoding happens at once on this thread, so the progress layout is hidden
				// before the bitmap is set.
				mPbProgressBar.setVisibility(View.GONE);
				Bitmap bmp = AppUtil.decodeAdjustedFileHD(path);
				mIvPhoto.setImageBitmap(bmp);
			}
		}
	}

	// display the images
	public void onLoadProfile(String path, ImageView mIvImage) {
		UtilityImageLoader.showImageWithProgressBar(mIvImage, path,
				mPbProgressBar);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

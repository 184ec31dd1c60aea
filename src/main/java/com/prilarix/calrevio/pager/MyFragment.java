package com.prilarix.calrevio.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.utility.UtilityImage;
import com.prilarix.calrevio.utility.UtilityImageLoader;
import com.prilarix.calrevio.utils.AQProgressBar;
import com.prilarix.calrevio.utils.AQProgressWheel;
import com.calrevio.giggle.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * Pager fragment for play details.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	/**
	 * The context given to the most recent newInstance call is kept here. The pages use the
	 * activity they are attached to instead, since a page re-created by the framework never
	 * passes through newInstance.
	 */
	private static Context mContext;
	public static Fragment newInstance(Context context, int pos,
			float scale, boolean IsBlured, String pathResponse, String pathUser) {
		mContext = context;
		Bundle b = new Bundle();
		b.putInt("pos", pos);
		b.putFloat("scale", scale);
		b.putBoolean("IsBlured", IsBlured);
		b.putString("pathResponse", pathResponse);
		b.putString("pathUser", pathUser);
		// Arguments go through a Bundle so the fragment can be re-created by the framework with
		// the same values.
		return Fragment.instantiate(context, MyFragment.class.getName(), b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// With no container the fragment is not attached to a visible parent, so no view is built.
		if (container == null) {
			return null;
		}

		LinearLayout row = (LinearLayout) inflater.inflate(
				R.layout.pager_layout, container, false);
		AQProgressWheel mCenterProgressVideo2 = (AQProgressWheel) row.findViewById(R.id.rpost_center_progress_video2);
		AQProgressBar mCenterProgressVideoInvisible2 = (AQProgressBar) row.findViewById(R.id.rpost_center_progress_video_invisible2);
		ImageView mIvThumb2 = (ImageView) row.findViewById(R.id.iv_thumb);
		ImageView mIvUserThumb = (ImageView) row.findViewById(R.id.iv_user);
		ImageView mIvPlay = (ImageView) row.findViewById(R.id.iv_img);
		MyLinearLayout root = (MyLinearLayout) row.findViewById(R.id.root);
		root.setOnClickListener(this);
		
		float scale = getArguments().getFloat("scale");
		boolean isBlured = getArguments().getBoolean("IsBlured");
		String pathUser  = getArguments().getString("pathUser");
		String pathResponse = getArguments().getString("pathResponse");
		// The thumbnail fetch uses the fragment's own activity, which a re-created page is
		// attached to as well.
		UtilityImage.fetchThumbnail(mIvThumb2, mIvPlay, pathResponse, mCenterProgressVideoInvisible2, getActivity(), null, 
				mCenterProgressVideo2,false,false ,false);
				
		onLoadProfile(mIvUserThumb, pathUser);
		// The scale is applied on every creation; the blur state only adds the alpha and rotation
		// on top of it.
		root.setScaleBoth(scale);
		// Pages created as not-current start at the adapter's minimum alpha and rotation so they
		// match their neighbours before any swipe.
		if (isBlured) {
			ViewHelper.setAlpha(root, MyPagerAdapter.getMinAlpha());
			ViewHelper.setRotationY(root, MyPagerAdapter.getMinDegree());
		}
		return row;
	}
	
	

	public void onLoadProfile(ImageView userThumbnail, String path) {
		UtilityImageLoader.showRoundedImageWithNoBackground(userThumbnail, path);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A tap anywhere on the root forwards to the activity the page is attached to; the cast
		// assumes it is a ChatActivity.
		case R.id.root:
			((ChatActivity) getActivity())
			.onPlay();
			break;
		default:
			break;
		}

	}

}

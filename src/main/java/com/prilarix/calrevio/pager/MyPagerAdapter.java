package com.prilarix.calrevio.pager;

import java.util.ArrayList;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.prilarix.calrevio.activity.ChatActivity;
import com.prilarix.calrevio.model.UserResponse;
import com.calrevio.giggle.R;
import com.nineoldandroids.view.ViewHelper;

/**
 * Pager adapter for the responses of a conversation: one MyFragment page per UserResponse,
 * showing the response's thumbnail and the responder's photo.
 * <p>
 * It also listens to the pager's scrolling and gives the pages a carousel look: the current
 * page is at full size and opacity, facing the viewer; the others are at
 * {@link ChatActivity#SMALL_SCALE}, {@link #getMinAlpha()} and turned by {@link #getMinDegree()}
 * (away to the right, or the other way on the left). A page moving between the two changes
 * in proportion to the scroll.
 */
public class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	/** Opacity of a page that is not the current one. */
	private static final float MIN_ALPHA = 0.6f;
	/** Y rotation, in degrees, of a page to the right of the current one. */
	private static final float MIN_DEGREE = 30f;

	private Context mContext;
	private ArrayList<UserResponse> mResponses;
	/** The pages the pager holds at the moment, by position. */
	private SparseArray<Fragment> mPages = new SparseArray<Fragment>();

	public MyPagerAdapter(Context context, FragmentManager fm, ArrayList<UserResponse> responses) {
		super(fm);
		mContext = context;
		mResponses = responses;
	}

	public static float getMinAlpha() {
		return MIN_ALPHA;
	}

	public static float getMinDegree() {
		return MIN_DEGREE;
	}

	@Override
	public int getCount() {
		return mResponses.size();
	}

	/**
	 * The pager opens on {@link ChatActivity#FIRST_PAGE}, so that page starts big and clear and
	 * every other page starts small and faded.
	 */
	@Override
	public Fragment getItem(int position) {
		UserResponse item = mResponses.get(position);
		boolean isCurrent = position == ChatActivity.FIRST_PAGE;
		return MyFragment.newInstance(mContext, position,
				isCurrent ? ChatActivity.BIG_SCALE : ChatActivity.SMALL_SCALE, !isCurrent,
				item.getResponse().getMedia_thumbnail_url(), item.getUser().getImage_path());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment page = (Fragment) super.instantiateItem(container, position);
		mPages.put(position, page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	/**
	 * Sets every held page from its distance to the scroll position: position is the page at the
	 * left edge and offset how far the pager has moved on towards the next one, so with position 2
	 * and offset 0.25 page 2 is a quarter of the way to the small state and page 3 three quarters
	 * of the way to the big one.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		for (int i = 0; i < mPages.size(); i++) {
			View view = mPages.valueAt(i).getView();
			if (view == null) {
				// Page added but its view not created yet; it starts in the state its
				// arguments give it.
				continue;
			}
			float distance = Math.max(-1f, Math.min(1f, mPages.keyAt(i) - (position + positionOffset)));
			MyLinearLayout root = (MyLinearLayout) view.findViewById(R.id.root);
			root.setScaleBoth(ChatActivity.BIG_SCALE - ChatActivity.DIFF_SCALE * Math.abs(distance));
			ViewHelper.setAlpha(root, 1f - (1f - MIN_ALPHA) * Math.abs(distance));
			ViewHelper.setRotationY(root, MIN_DEGREE * distance);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The look of the pages follows the scroll alone, in onPageScrolled.
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// As in onPageSelected.
	}
}

/*
 * Shows a user's profile with three tabs: posts, following and followers. Each tab has a clickable
 * header, an underline view, a label and a content panel. A header click is sent through onClick
 * to showPosts, showFollowing or showFollowers, and each of these makes that tab's underline and
 * panel visible, selects its label, and hides or deselects the other two. initComponents must run
 * before setClickListner, because the listeners are attached to the views it looks up. No tab is
 * chosen in onCreate, so the layout's own visibility settings hold until the first click.
 */
package com.prilarix.calrevio.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.calrevio.giggle.R;

public class ProfileViewActivity extends CalreVioActivity implements View.OnClickListener
{

	/**
	 * The three tab headers take clicks; mLlFollowing and mLlFollowers, together with mLlPosts
	 * below, are the content panels that the show methods switch.
	 */
	private LinearLayout mLlPostTab, mLlFollowingTab, mLlFollowersTab, mLlFollowing, mLlFollowers;
	/**
	 * The underline views mark the active tab. After any show call exactly one underline and one
	 * panel are visible.
	 */
	private View mLlPosts, mViewPosts, mViewFollowing, mViewFollowers;
	/**
	 * The labels' selected state lets the layout style the active tab's label.
	 */
	private TextView mTvPost, mTvFollowing, mTvFollowers;
	private ImageView mIvUser;
	private TextView mTvName, mTvUserName;

	/**
	 * Message codes matched against msg.what in the handler below.
	 */
	private final int UPDATE_UI = 1;
	private final int ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, this, "");
		setContentView(R.layout.activity_profile_view);
		initComponents();
		setClickListner(this);

	}

	public void initComponents()
	{
		// Sets the shared context field from the base activity to this activity.
		mContext = this;

		mLlPostTab = (LinearLayout) findViewById(R.id.ll_post);
		mLlFollowingTab = (LinearLayout) findViewById(R.id.ll_following);
		mLlFollowersTab = (LinearLayout) findViewById(R.id.ll_followers);

		mLlPosts = findViewById(R.id.ll_post_view);
		mLlFollowing = (LinearLayout) findViewById(R.id.ll_following_view);
		mLlFollowers = (LinearLayout) findViewById(R.id.ll_followers_view);

		mViewPosts = findViewById(R.id.v_posts);
		mViewFollowing = findViewById(R.id.v_following);
		mViewFollowers = findViewById(R.id.v_followers);

		mTvPost = (TextView) findViewById(R.id.tv_post);
		mTvFollowing = (TextView) findViewById(R.id.tv_following);
		mTvFollowers = (TextView) findViewById(R.id.tv_followers);

		mIvUser = (ImageView) findViewById(R.id.ui_user_photo);

		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvUserName = (TextView) findViewById(R.id.tv_username);
	}

	public void setClickListner(View.OnClickListener onclick)
	{
		mLlPostTab.setOnClickListener(onclick);
		mLlFollowingTab.setOnClickListener(onclick);
		mLlFollowersTab.setOnClickListener(onclick);

	}

	@Override
	public void onClick(View v)
	{
		// The switch matches the header ids that setClickListner registered; clicks on any other
		// view fall through it.
		switch (v.getId())
		{

		case R.id.ll_post:
		{
			showPosts();

			break;
		}

		case R.id.ll_following:
		{
			showFollowing();
			break;
		}

		case R.id.ll_followers:
		{
			showFollowers();
			break;
		}
		}

	}

	/**
	 * Created during field initialisation on the main thread, so it runs messages on the main
	 * thread's looper and can touch views.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{

			case UPDATE_UI:
			{
				break;
			}

			case ERROR:
			{
				break;
			}
			}
		}
	};

	/**
	 * Shows the posts tab: its underline and content are visible, the other two are hidden, and
	 * only its label is selected. showFollowing and showFollowers do the same for their own tabs.
	 */
	private void showPosts()
	{
		mViewPosts.setVisibility(View.VISIBLE);
		mViewFollowing.setVisibility(View.GONE);
		mViewFollowers.setVisibility(View.GONE);
		mTvPost.setSelected(true);
		mTvFollowing.setSelected(false);
		mTvFollowers.setSelected(false);
		mLlPosts.setVisibility(View.VISIBLE);
		mLlFollowing.setVisibility(View.GONE);
		mLlFollowers.setVisibility(View.GONE);
	}

	private void showFollowing()
	{
		mViewPosts.setVisibility(View.GONE);
		mViewFollowing.setVisibility(View.VISIBLE);
		mViewFollowers.setVisibility(View.GONE);
		mTvPost.setSelected(false);
		mTvFollowing.setSelected(true);
		mTvFollowers.setSelected(false);
		mLlPosts.setVisibility(View.GONE);
		mLlFollowing.setVisibility(View.VISIBLE);
		mLlFollowers.setVisibility(View.GONE);
	}

	private void showFollowers()
	{
		mViewPosts.setVisibility(View.GONE);
		mViewFollowing.setVisibility(View.GONE);
		mViewFollowers.setVisibility(View.VISIBLE);
		mTvPost.setSelected(false);
		mTvFollowing.setSelected(false);
		mTvFollowers.setSelected(true);
		mLlPosts.setVisibility(View.GONE);
		mLlFollowing.setVisibility(View.GONE);
		mLlFollowers.setVisibility(View.VISIBLE);
	}
}

/*
 * Shows the splash layout with a 3-second fade-in, then routes the user and finishes itself. It
 * opens the home screen only when the logged-in flag is set and a cached User exists; otherwise it
 * opens LandingScreen. A set flag with no cached user is reset to false, so later launches go
 * straight to the landing screen. The login and sign-up buttons get this activity as their
 * listener, but its onClick handles no ids.
 */
package com.prilarix.calrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.crashlytics.android.answers.Answers;
import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.model.User;
import com.prilarix.calrevio.utility.ACache;
import com.prilarix.calrevio.utility.AppParams;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends CalreVioActivity implements
		View.OnClickListener {

	private String ACTIVITY_TITLE = "Splash";

	private Button mBtnLogin;
	private Button mBtnSignup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the base class overload that also takes the activity and a title.
		super.onCreate(savedInstanceState, SplashActivity.this, ACTIVITY_TITLE);
		Fabric.with(this, new Answers());

		setContentView(R.layout.activity_splash);
		initComponents();
		setClickListner(this);
		hideActionBar();
		animateView();
	}

	public void initComponents() {
		mContext = this;
		mBtnLogin = (Button) findViewById(R.id.btn_log_in);
		mBtnSignup = (Button) findViewById(R.id.btn_create);
	}

	public void setClickListner(View.OnClickListener onclick) {
		mBtnLogin.setOnClickListener(onclick);
		mBtnSignup.setOnClickListener(onclick);
	}

	public void hideActionBar() {
		getSupportActionBar().hide();
	}

	public void animateView() {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.custom_fadein_translation);
		// 3000 ms overrides whatever duration the animation resource defines.
		int animatedTime = 3000;
		fadeInAnimation.setDuration(animatedTime);
		findViewById(R.id.rl_root_splash).startAnimation(fadeInAnimation);

		// Registered right after startAnimation, which only schedules the animation, so
		// onAnimationEnd still fires.
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A set flag alone is not enough; the cached user must also exist.
				if (AppPreference.getSavedData(SplashActivity.this, "logedin")) {
					User user = (User) ACache.get(mContext).getAsObject(
							AppParams.USER.getKey());
					if (user == null) {
						AppPreference.saveData(mContext, false, "logedin");
						Intent intent = new Intent(SplashActivity.this,
								LandingScreen.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SplashActivity.this,
								SlidingHomeActivity.class);
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(SplashActivity.this,
							LandingScreen.class);
					startActivity(intent);
				}
				// Finishing removes the splash, so Back from the next screen does not return to
				// it.
				finish();

			}

		});

	}

	/**
	 * Opens the given activity and finishes the splash.
	 */
	public void callIntent(Context c, Class<?> cls) {
		Intent intent = new Intent(c, cls);
		startActivity(intent);
		finish();
	}

	/**
	 * Adds no intent flags despite its name; it opens the home screen and finishes.
	 */
	public void callIntentWithFlag() {
		Intent intent = new Intent();
		intent = new Intent(mContext, SlidingHomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {

		// No ids are handled, so button taps have no effect here.
		switch (v.getId()) {
		default:
			break;
		}
	}
}

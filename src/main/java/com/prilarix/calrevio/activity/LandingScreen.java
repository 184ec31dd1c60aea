/*
 * The signed-out start screen: the splash layout with its Log in and Sign up buttons, which open
 * LoginActivity and SignUpActivity. SplashActivity routes here when no user is logged in, and
 * logout returns here.
 */
package com.prilarix.calrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.calrevio.giggle.R;

public class LandingScreen extends CalreVioActivity implements
		View.OnClickListener {

	private String ACTIVITY_TITLE = "Welcome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, LandingScreen.this, ACTIVITY_TITLE);
		setContentView(R.layout.activity_splash);
		mContext = this;
		findViewById(R.id.btn_log_in).setOnClickListener(this);
		findViewById(R.id.btn_create).setOnClickListener(this);
		getSupportActionBar().hide();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_log_in:
			startActivity(new Intent(mContext, LoginActivity.class));
			break;
		case R.id.btn_create:
			startActivity(new Intent(mContext, SignUpActivity.class));
			break;
		}
	}
}

/*
 * Shows the profile screen by placing a ProfileFragment in the right-hand frame on first creation.
 * getData copies the launching intent's extras into the bundle field, and showProfile then passes
 * that bundle to the fragment as its arguments. When there are no extras, it builds a new bundle
 * holding only the saved X-API-AUTHID preference value. The fragment is added under the tag
 * "PROFILE" and recorded on the back stack.
 */
package com.prilarix.calrevio.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.prilarix.calrevio.base.CalreVioActivity;
import com.prilarix.calrevio.fragment.ProfileFragment;
import com.prilarix.calrevio.utility.AppPreference;
import com.calrevio.giggle.R;

public class ProfileActivity extends CalreVioActivity implements View.OnClickListener
{
	/**
	 * Used both as the fragment's tag and as the back-stack entry name.
	 */
	public static String TAG_PROFILE = "PROFILE";

	public ProfileFragment profileFragment;
	public Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, this, "");
		setContentView(R.layout.activity_profile);
		initComponents();
		setClickListner(this);
		getData();

		// On recreation the fragment manager restores the fragment itself, so adding it again here
		// would stack a second copy.
		if (savedInstanceState == null)
		{
			showProfile();
		}

	}

	public void initComponents()
	{

	}

	public void setClickListner(View.OnClickListener onclick)
	{

	}

	public void getData()
	{
		if (getIntent() != null)
		{
			// getExtras can be null when the intent has no extras; showProfile then builds its own
			// bundle.
			bundle = getIntent().getExtras();
		}
	}

	@Override
	public void onClick(View v)
	{

	}

	public void showProfile()
	{
		profileFragment = new ProfileFragment();
		if (bundle != null)
		{
			profileFragment.setArguments(bundle);
		}
		else
		{
			bundle = new Bundle();
			bundle.putString("X-API-AUTHID", AppPreference.getValue(mContext, "X-API-AUTHID"));
			profileFragment.setArguments(bundle);

		}
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.framelayout_right, profileFragment, TAG_PROFILE);
		// Because the transaction is on the back stack, Back pops the fragment before it finishes
		// the activity.
		fragmentTransaction.addToBackStack(TAG_PROFILE);
		fragmentTransaction.commit();

	}

}

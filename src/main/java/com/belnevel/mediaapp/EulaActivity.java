/*
 * Hosts the agreement screen in its own activity. show stores the calling MainActivity in a static
 * field and puts its arguments into intent extras. onCreate reads them back, sets the matching
 * layout and runs Eula with a null root, so Eula uses this activity's views and finishes the
 * activity on hide.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kz.tele2.tv.R;

public class EulaActivity extends Activity
{
	private static MainActivity mLastMainActivity;
	private static EulaActivity mLastEulaActivity;
	
	private long mCppPointer = 0;
	private EulaCallback mEulaCallback;
	private boolean mIsPhone = false;
	private boolean mAlreadyAgreed = false;
	private String mEulaLink;
	
	private Eula mEula;
	
	public static void show(MainActivity mainActivity, long cppPointer, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String eulaLink)
	{
		mLastMainActivity = mainActivity;
		Intent intent = new Intent(mLastMainActivity, EulaActivity.class);
		// The values are boxed here and unboxed by the casts in onCreate, so a missing extra would
		// make that unboxing throw.
		intent.putExtra("CppPointer", new Long(cppPointer));
		intent.putExtra("EulaCallback", eulaCallback);
		intent.putExtra("IsPhone", new Boolean(isPhone));
		intent.putExtra("AlreadyAgreed", new Boolean(alreadyAgreed));
		intent.putExtra("EulaLink", eulaLink);
		mLastMainActivity.startActivity(intent);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        mCppPointer = (Long)getIntent().getSerializableExtra("CppPointer");
        mEulaCallback = (EulaCallback)getIntent().getSerializableExtra("EulaCallback");
        mIsPhone = (Boolean)getIntent().getSerializableExtra("IsPhone");
        mAlreadyAgreed = (Boolean)getIntent().getSerializableExtra("AlreadyAgreed");
        mEulaLink = (String)getIntent().getSerializableExtra("EulaLink");
        // The layout must be set before Eula runs, because with a null root it looks up its views
        // in this activity.
        if (mIsPhone)
            setContentView(R.layout.com_tangible_games_eula_phone);
        else
            setContentView(R.layout.com_tangible_games_eula);
        // The static MainActivity comes from the latest show call and is used for localized
        // strings, so show must run before this activity is created.
        mEula = new Eula(this, mLastMainActivity);
        mEula.show(null, mEulaCallback, mIsPhone, mAlreadyAgreed, mEulaLink);
	}
}

/*
 * Shows an agreement screen with a localized header, a WebView that loads the given link, and
 * agree and cancel buttons. The screen is either inflated into a caller-supplied ViewGroup or
 * found in the activity's own content view when the root is null. show and hide toggle mIsShown,
 * so a second show is refused until hide runs. A button click notifies the callback first and then
 * hides the screen, which removes the inflated view or, when there is no root, finishes the
 * activity.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import kz.tele2.tv.R;

class Eula implements View.OnClickListener
{
	private Activity mActivity;
	private MainActivity mMainActivity;
	
	private boolean mIsShown = false;
	private ViewGroup mRoot = null;
	private View mMainView = null;
	private TextView mEulaHeaderText = null;
	private WebView mWebView = null;
	private Button mAgreeButton = null;
	private Button mCancelButton = null;
	private EulaCallback mEulaCallback = null;
	
	public Eula(Activity activity, MainActivity mainActivity)
	{
		mActivity = activity;
		mMainActivity = mainActivity;
	}

	public boolean show(ViewGroup root, EulaCallback eulaCallback, boolean isPhone, boolean alreadyAgreed, String eulaLink)
	{
		if (mIsShown)
			return false;
		mRoot = root;
		mEulaCallback = eulaCallback;
		if (mRoot != null)
		{
			LayoutInflater inflater = mActivity.getLayoutInflater();
			// The view is inflated once and reused, so isPhone chooses the layout only on the
			// first show with a root.
			if (mMainView == null)
			{
				if (isPhone)
				{
					mMainView = inflater.inflate(R.layout.com_tangible_games_eula_phone, null);
				}
				else
				{
					mMainView = inflater.inflate(R.layout.com_tangible_games_eula, null);
				}
			}
		}
		if (mRoot != null)
		{
			mRoot.addView(mMainView);
		}
		// With a null root, every lookup relies on the activity having set one of the agreement
		// layouts as its content view first, as EulaActivity does.
		if (mRoot != null)
			mEulaHeaderText = (TextView)mMainView.findViewById(R.id.com_tangible_games_eula_header_text);
		else
			mEulaHeaderText = (TextView)mActivity.findViewById(R.id.com_tangible_games_eula_header_text);
		if (mEulaHeaderText != null)
		{
			mEulaHeaderText.setText(mMainActivity.getLocalizedString("subscription_rules_title"));
		}
		if (mRoot != null)
			mWebView = (WebView)mMainView.findViewById(R.id.com_tangible_games_eula_web_view);
		else
			mWebView = (WebView)mActivity.findViewById(R.id.com_tangible_games_eula_web_view);
		if (mWebView != null)
		{
		    WebViewClient webViewClient = new WebViewClient()
		    {
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        // Links clicked inside the page load in this same WebView instead of being
			        // handed to another app.
			        view.loadUrl(url);
			        return true;
			    }
		    };
		    mWebView.setWebViewClient(webViewClient);
		    mWebView.loadUrl(eulaLink);
		}
		if (mRoot != null)
			mAgreeButton = (Button)mMainView.findViewById(R.id.com_tangible_games_eula_agree);
		else
			mAgreeButton = (Button)mActivity.findViewById(R.id.com_tangible_games_eula_agree);
		if (mAgreeButton != null)
		{
			mAgreeButton.setText(mMainActivity.getLocalizedString("subscription_rules_agree"));
			mAgreeButton.setOnClickListener(this);
		}
		if (mRoot != null)
			mCancelButton = (Button)mMainView.findViewById(R.id.com_tangible_games_eula_cancel);
		else
			mCancelButton = (Button)mActivity.findViewById(R.id.com_tangible_games_eula_cancel);
		if (mCancelButton != null)
		{
			// When the user has already agreed, the cancel button acts as a close button. The
			// agree button is hidden just below.
			if (alreadyAgreed)
				mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_close"));
			else
				mCancelButton.setText(mMainActivity.getLocalizedString("subscription_rules_cancel"));
			mCancelButton.setOnClickListener(this);
		}
		if (alreadyAgreed && mAgreeButton != null)
			mAgreeButton.setVisibility(View.GONE);
		// Focus goes to the only button left visible, or to agree when both are shown.
		if (alreadyAgreed)
		{
			if (mCancelButton != null)
				mCancelButton.requestFocus();
		}
		else if (mAgreeButton != null)
			mAgreeButton.requestFocus();
		mIsShown = true;
		return true;
	}
	
	public void hide()
	{
		if (!mIsShown)
			return;
		if (mRoot != null)
		{
			mRoot.removeView(mMainView);
		}
		else
		{
			mActivity.finish();
		}
		mIsShown = false;
	}

	@Override
	public void onClick(View v)
	{
		// Buttons are matched by identity against the stored references, and clicks from any other
		// view are ignored.
		if (v == mAgreeButton)
		{
			if (mEulaCallback != null)
				mEulaCallback.onEulaAgree();
			hide();
		}
		else if (v == mCancelButton)
		{
			if (mEulaCallback != null)
				mEulaCallback.onEulaCancel();
			hide();
		}
	}

}

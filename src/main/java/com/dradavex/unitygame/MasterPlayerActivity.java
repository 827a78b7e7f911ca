/*
 * Unity player activity that hands each lifecycle callback to a proxy helper, which forwards it to
 * the static handlers of classes listed in the manifest. The helper is built and filled in
 * onCreate after the superclass has run; every later callback uses it.
 */
package com.dradavex.unitygame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class MasterPlayerActivity extends UnityPlayerActivity
{
	private ActivityProxyObjectHelper _proxyHelper;
	
	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		
		try {
			// A failure while building the helper is logged instead of stopping activity creation.
			_proxyHelper = new ActivityProxyObjectHelper(this);
			_proxyHelper.onCreate(b);
		}
		catch(Exception e) {
			Log.i("MasterActivity", "Failed to create proxyHelper: " + e.getMessage());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Each forwarding callback runs the superclass step before the proxies, except
		// onSaveInstanceState.
		super.onActivityResult(requestCode, resultCode, data);
		_proxyHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		_proxyHelper.onNewIntent(intent);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		_proxyHelper.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		_proxyHelper.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		_proxyHelper.onDestroy();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		_proxyHelper.onRestart();
	}
	
    @Override
    public void onPause()
    {
        super.onPause();
		_proxyHelper.onPause();
    }

	@Override
    public void onResume()
    {
        super.onResume();
		_proxyHelper.onResume();
    }

	@Override
	public void onBackPressed()
	{
		// a proxy that handles the back press keeps the activity
		if(!_proxyHelper.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Proxies write into the bundle before the superclass adds its own saved state.
		_proxyHelper.onSaveInstanceState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		_proxyHelper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		_proxyHelper.onConfigurationChanged(newConfig);
	}

}

/*
 * Runs as a sticky background service that turns off the standard keyguard while it is alive and
 * listens for screen on/off and boot broadcasts through a CheckStatusChangesReceiver. onCreate
 * gets the KeyguardManager, makes a keyguard lock, disables the keyguard and registers the
 * receiver. onDestroy unregisters the receiver and re-enables the keyguard. The running instance
 * is published in a static field, and onFinish unregisters the receiver and clears that field.
 */
package com.zalvabex.newos12.services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zalvabex.newos12.receivers.CheckStatusChangesReceiver;

public class LockScreenService extends Service {
private SharedPreferences sharedPreferences;
private boolean ISLOCK;
private KeyguardManager mKeyManager = null;
private KeyguardManager.KeyguardLock mKeyLock = null;
private BroadcastReceiver mLockscreenReceiver;
/**
 * Set in onCreate and cleared only in onFinish, so getInstance returns null before creation and
 * after onFinish.
 */
public static LockScreenService mLockScreenService;
public static LockScreenService getInstance()
{
	return mLockScreenService;
}
/**
 * When false, the receiver is unregistered and the field nulled, so a second call, such as
 * onFinish followed by onDestroy, does nothing.
 */
private void checkStateScreen(boolean isStartRecever)
{
	
	if(isStartRecever){
		IntentFilter	intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
		registerReceiver(mLockscreenReceiver, intentFilter);
	}
	else
	{
		
		if(mLockscreenReceiver!=null){
		unregisterReceiver(mLockscreenReceiver);
		mLockscreenReceiver = null;
		}
	}
	
}
@Override
public void onCreate() {

  sharedPreferences=getSharedPreferences("pre_lock",Context.MODE_PRIVATE);
 mLockscreenReceiver = new CheckStatusChangesReceiver();
 mLockScreenService = this;
 initKeyguardService();
 
 // Must run after initKeyguardService, because it acts on the keyguard lock created there.
 setStandardKeyguardState(false);
   checkStateScreen(true);
  super.onCreate();
}

private void initKeyguardService()
{
    if (mKeyManager != null) {
        mKeyManager = null ;
    }
    mKeyManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE) ;
	 if (mKeyManager != null) {
	        if (mKeyLock != null) {
	            mKeyLock = null ;
	        }
	        // reenableKeyguard in onDestroy acts on this same lock object, so it must not be
	        // replaced while the keyguard is disabled.
	        mKeyLock = mKeyManager.newKeyguardLock("IN") ;
	    }
}

/**
 * Set keyguard standard state, 
 * available:  activated(true) | deactivated(false);
 * */
private void setStandardKeyguardState(boolean isStart)
{
	if (isStart) {
		if (mKeyLock != null) {
			mKeyLock.reenableKeyguard() ;
		}
	}
	else {
		if (mKeyManager != null) {
				mKeyLock.disableKeyguard() ;
				}
	}
}
@Override
public void onDestroy() {

 checkStateScreen(false);
 setStandardKeyguardState(true);
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {

	// START_STICKY asks the system to recreate the service after it is killed, so onCreate runs
	// again and disables the keyguard again.
	return START_STICKY;
}

@Override
public void onStart(Intent intent, int startId) {
  super.onStart(intent, startId);
  
}


@Override
@Nullable
public IBinder onBind(Intent intent) {
  return null;
}


public void onFinish() {
  checkStateScreen(false);
  mLockScreenService = null;
}
}

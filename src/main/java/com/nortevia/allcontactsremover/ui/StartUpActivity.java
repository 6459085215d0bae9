/*
 * Splash screen that starts a StartUpTimer and checks seven network, storage, contacts and account
 * permissions before moving to ContactsActivity. onResume starts the timer only while
 * shouldStartTimer is set, which happens on creation and again after the user is sent to the app's
 * settings page. Missing permissions are requested in one batch. The result then opens
 * ContactsActivity, offers a retry dialog whose positive button repeats the request, or, when a
 * permission can no longer be asked for, shows a dialog about settings. Screen orientation is
 * relocked on focus and configuration changes.
 */
package com.nortevia.allcontactsremover.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.contacts.AppDataManager;

import com.nortevia.allcontactsremover.R;
import com.nortevia.allcontactsremover.custom.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StartUpActivity  extends Activity  implements DialogInterface.OnClickListener{
	 CountDownTimer splashTimer;
 	private boolean shouldStartTimer;
	private AppDataManager appController; 
	boolean isTablet;
	/**
	 * Sent with the request; onRequestPermissionsResult does not compare against it.
	 */
	private final int permissionRequestCode=1111;			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);		 		 		  
		initController();
	} 

	private void initController(){
		appController = AppDataManager.getInstance();		
		 shouldStartTimer=true;					
	}
 
	/**
	 * Finishing here keeps the splash screen out of the back stack.
	 */
	final void openContactsActivity(){
		Intent intent = new Intent();
		intent.setClass(StartUpActivity.this, ContactsActivity.class);				
		startActivity(intent); 
		finish();	
	}
	
	final void openAppSettings(){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivity(intent);			
	  
		 // Set so that returning from the settings screen through onResume starts a new timer.
		 shouldStartTimer=true;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	final void requestMissingPermissions(){
		// Checks against the app context held by AppDataManager, not this activity.
		Context context=AppDataManager.getInstance().getAppContext();
		ArrayList<String> missingPermissions =new ArrayList<String>();
		String[] permissions={Manifest.permission.INTERNET,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS,Manifest.permission.GET_ACCOUNTS};
		for(String permission:permissions){
				if(ContextCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
						missingPermissions.add(permission);
				}
			}		
		// Only missing permissions are requested, in a single call. With none missing, the
		// contacts screen opens at once.
		if(missingPermissions.size()>0){
			String[] permissionArray=new String[missingPermissions.size()];
			requestPermissions(missingPermissions.toArray(permissionArray),permissionRequestCode);
		}else{
			openContactsActivity();
		}
	}		
 
 	@Override
	protected void onResume() {	 
		super.onResume(); 
		
		 if(shouldStartTimer)	{	
			 DebugLog.log("In OnResume : " );
		// Runs 1500 ms in total with 100 ms ticks. The flag is cleared so that ordinary resumes do
		// not start a second timer.
		splashTimer=new StartUpTimer(StartUpActivity.this, 1500, 100).start();	
		shouldStartTimer=false;
		 }		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		 
		appController.lockScreenOrientation(StartUpActivity.this);
	} 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		isTablet=AppDataManager.getInstance().isTablet(); 		 
		appController.lockScreenOrientation(StartUpActivity.this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive (retry) button acts; any other button leaves the user on the splash
		// screen.
		if(which==DialogInterface.BUTTON_POSITIVE){
				 requestMissingPermissions();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		DebugLog.log("In onRequestPermissionsResult : "+requestCode+" : "+ permissions.length+" : "+grantResults.length);
		// Results are keyed by permission, so the loop below follows the HashMap's iteration
		// order, not the request order.
		HashMap<String,Integer> permissionWithResult=new HashMap<String,Integer>();
		for (int i = 0; i < permissions.length; i++) {
			permissionWithResult.put(permissions[i], grantResults[i]);	
		}
		// Stays true only if no denied permission still allows a rationale. With empty result
		// arrays, nothing changes it and the contacts screen opens.
		boolean hasPermissionDeniedOnceMissed=true;
		boolean isNeverAskAgain=false;
		Iterator<String> permissionsInfo=permissionWithResult.keySet().iterator();
		while(permissionsInfo.hasNext()){
			String permission=permissionsInfo.next();			 
			if(permissionWithResult.get(permission)==PackageManager.PERMISSION_GRANTED){
				DebugLog.log("Permission & result In onRequestPermissionsResult : GRANTED : "+permission);
			}else{				
				// A denied permission with no rationale to show is taken as refused for good, and
				// the loop stops there.
				if(shouldShowRequestPermissionRationale(permission)){
					DebugLog.log("Permission & result In onRequestPermissionsResult : DENIED : "+permission);
					hasPermissionDeniedOnceMissed=false;
				}else{
					isNeverAskAgain=true;
					break;								
				}
			}
		}
		DebugLog.log("isNeverAskAgain In onRequestPermissionsResult : "+isNeverAskAgain);
		// Permanent refusal is checked first, so it wins over any ordinary denial seen earlier.
		// For example, READ_CONTACTS denied with a rationale plus WRITE_CONTACTS refused for good
		// gives the settings alert.
		if (isNeverAskAgain) {
						if(!isFinishing())
							appController.showAlertDialog(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_settings_permission),new StartUpDialogListener(this) );
		}else{
				if(hasPermissionDeniedOnceMissed){
					openContactsActivity();
		}else{
			// Retry and cancel both report to onClick, where only retry asks again.
			appController.showConfirmDialog(this, getString(R.string.alert_title_msg), getString(R.string.alert_body_permission_not_granted), getString(R.string.btn_retry), getString(R.string.btn_cancel), this, this);
		}
	}
}
}

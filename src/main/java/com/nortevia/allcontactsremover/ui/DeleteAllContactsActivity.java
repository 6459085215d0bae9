/*
 * Shows one contact account with its contact count and deletes all of its contacts once the user
 * confirms. The account comes from AppDataManager, looked up by an id and a permanent-delete flag
 * passed in the starting intent; if none matches, the activity finishes at once. Deletion runs in
 * DeleteContactsTask, and while it runs the deleting flag blocks a second start and any exit
 * through finishIfIdle. The activity also listens for banner visibility and handles clicks for
 * both the delete confirmation and the rating dialog, telling the two apart in onClick.
 */
package com.nortevia.allcontactsremover.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.contacts.AppDataManager;
import app.contacts.ContactAccount;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nortevia.allcontactsremover.R;
import com.nortevia.allcontactsremover.custom.AdListenerAdapter;
import com.nortevia.allcontactsremover.custom.AdVisibilityListener;
import com.nortevia.allcontactsremover.custom.DebugLog;

public class DeleteAllContactsActivity extends AppCompatActivity implements AdVisibilityListener,DialogInterface.OnClickListener{
	private AdView bannerAd;
	InterstitialAd interstitialAd;
	private ImageView loadingCircle;
	private ImageView accountIcon;
	private TextView accountName;
	private TextView contactCount;
	private ContactAccount contactAccount;
	private boolean permanentDelete;
	private boolean deleting=false;
	private Toolbar toolbar;

	private AlertDialog ratingDialog;
	AppDataManager appController; 

	private ProgressDialog progressDialog;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delete_all_contacts);
		
		// The account views are looked up before loadContactAccount, because its bindAccountInfo
		// fills them.
		accountIcon=findViewById(R.id.accountIcon);
		accountName=findViewById(R.id.accountNameTxt);
		contactCount=findViewById(R.id.contactCount);
		loadContactAccount();	
		// Runs even when no account was found and finish() was called. bannerAd was already looked
		// up before that check.
		setupBannerAd();
	}
	

	private void loadContactAccount(){
		 		appController=AppDataManager.getInstance();
		appController.lockScreenOrientation(DeleteAllContactsActivity.this);
		// Clears the shared busy flag. DeleteContactsTask sets it again only when contacts were
		// actually deleted, and ContactsActivity reads it on resume to refresh its tabs.
		appController.setBusy(false);
		toolbar =findViewById(R.id.toolbar);
		bannerAd=findViewById(R.id.adView);
		loadingCircle=findViewById(R.id.circle);
				
		// -1 is used when the intent has no id. Any id without a matching account makes
		// getContactAccountById return null, and the activity finishes.
		int id=getIntent().getIntExtra("id", -1);
		permanentDelete=getIntent().getBooleanExtra("isPermanantDelete", false);
		DebugLog.log("isPermanentDelete :"+permanentDelete);
		contactAccount=appController.getContactAccountById(id,permanentDelete);
		if(contactAccount==null){
			finish();
			return;
		}else{
			DebugLog.log("Selected contactAccount :"+contactAccount.getDisplayName());
			bindAccountInfo();
			setupToolbar();	 
		}
		 
	}
	
	private void setupBannerAd(){	
		AdRequest adRequest = new AdRequest.Builder()
		   .build();		   
		// AdListenerAdapter calls back into setAdVisible, so the banner appears only after a load
		// succeeds and hides when a load fails.
		bannerAd.setAdListener(new AdListenerAdapter(this));
		bannerAd.loadAd(adRequest);
	}
	
	private void setupInterstitialAd(){
				// Each call creates and loads a new InterstitialAd, whose events go to
				// InterstitialAdListener.
				interstitialAd=new InterstitialAd(this);		 
				interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
				interstitialAd.setAdListener(new InterstitialAdListener(this));
		
		AdRequest adRequest = new AdRequest.Builder()
		   .build();
		interstitialAd.loadAd(adRequest);
	}
	
	final void checkAppRateDialog() {
		int noOfTimesAppOpened=appController.getNoOfTimesAppOpened();
		boolean allowRatingDialog=appController.getContactStore().isRatingDialogAllowed();
		
		DebugLog.log("noOfTimesAppOpened In checkForAppRateDialog : " + allowRatingDialog+" : "+noOfTimesAppOpened);
		// -1 means the user chose rate or never in onClick. The prompt is then skipped for good,
		// and the activity just finishes if idle.
		if(noOfTimesAppOpened==-1){
			finishIfIdle();
			return;
		}
		noOfTimesAppOpened++;
		appController.setNoOfTimesAppOpened(noOfTimesAppOpened);
		getString(R.string.app_name);
		// n % 1 is 0 for every int, so only allowRatingDialog decides whether the dialog shows.
		// For example, a stored 4 becomes 5 and the prompt still appears.
		if (allowRatingDialog == true && noOfTimesAppOpened%1==0) {
			 ratingDialog = new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(getString(R.string.alert_title_msg))
					.setMessage(getString(R.string.alert_body_rating_dialog))
					.setPositiveButton(getString(R.string.btn_rate) , this)
					.setNegativeButton(getString(R.string.btn_later),this)
					.setNeutralButton(getString(R.string.btn_never), this).create();
			 // A dialog shown from a finishing activity can fail to attach its window, so the
			 // dialog is dropped in that case.
			 if(isFinishing()) return;
			if(ratingDialog!=null){
				ratingDialog.show();
			}

		}else{
			finishIfIdle();
		}
	} 
	
	private void openPlayStore(){
		try {
			// Tries the store app's market scheme first. If no activity handles it, the web
			// listing opens instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ getPackageName())));
			
		} catch (android.content.ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}
	}
	
	private void bindAccountInfo(){
		accountIcon.setImageDrawable(contactAccount.getIcon());
		accountName.setText(contactAccount.getAccountName());
		contactCount.setText(Integer.toString(contactAccount.getContactCount()));
	}

	private void setupToolbar() {
		setSupportActionBar(this.toolbar);
		getSupportActionBar().setTitle(R.string.title_delete_contacts_activity);
		this.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_txt_color));
		Drawable backArrowDrawable=ContextCompat.getDrawable(this, R.drawable.back_btn_white);
		backArrowDrawable.setColorFilter(ContextCompat.getColor(this, R.color.toolbar_menu_btn_color), PorterDuff.Mode.SRC_ATOP);
		toolbar.setNavigationIcon(backArrowDrawable);
		
		// Navigation clicks go to DeleteButtonListener.
		toolbar.setNavigationOnClickListener(new DeleteButtonListener(this));
	}

	final void showInterstitial() {
	// Shows the ad if one has finished loading. Otherwise it shows a wait dialog and starts a
	// fresh load.
	if(interstitialAd!=null && interstitialAd.isLoaded()){
			interstitialAd.show();
	}else{
			showProgress(getResources().getString(R.string.alert_body_wait), "");
		setupInterstitialAd();
	}
	}
	
	public void deleteContactsClicked(View view){
		// Does nothing while a deletion runs or when the account has no contacts. The confirm
		// dialog reports its buttons to onClick here.
		if (deleting==false) {
			if(contactAccount.getContactCount()>0){					
				appController.showConfirmDialog(DeleteAllContactsActivity.this, getString(R.string.alert_title_msg), getString(R.string.alert_body_delete_msg), getString(R.string.btn_ok), getString(R.string.btn_cancel), this, null);				
			}
		}
	}
	
	/**
	 * An inner class, so it reads the activity's account, flags and views directly. onPreExecute
	 * and onPostExecute run on the UI thread; doInBackground runs on a worker thread.
	 */
	class DeleteContactsTask extends AsyncTask<Void, Void, Void>{
		final DeleteAllContactsActivity activity = DeleteAllContactsActivity.this;

		private DeleteContactsTask() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			int deletedContacts=appController.deleteContactAccount(contactAccount, permanentDelete);
			if(deletedContacts>0){
				// busy stays false when nothing was deleted, so ContactsActivity skips its
				// refresh.
				appController.setBusy(true);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {		
			// The shown count becomes 0 whatever number was deleted.
			contactAccount.setContactCount(0);			 
			bindAccountInfo();			 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			loadingCircle.clearAnimation();
			// If the activity is finishing, deleting stays true and no success dialog appears.
			if(isFinishing()) return;
			deleting=false;
			appController.showAlertDialog(DeleteAllContactsActivity.this, getString(R.string.alert_title_msg), getString(R.string.alert_body_successfully_contacts_deleted), new DeleteConfirmListener(this));
		}
	 @Override
	protected void onPreExecute() {
		 // Set before the background work starts, so a second confirm, a back press or a rating
		 // choice cannot start another task or finish the activity mid-delete.
		 deleting = true;
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}
	}

 	private void showProgress(String title,	String message){	    	 
		if(isFinishing())return;
		// Only one dialog exists at a time. A second call while one is open keeps the first title
		// and message.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, message);
			progressDialog.setCancelable(false);
		}
	}
	
	final void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared so that the next showProgress builds a new dialog.
			progressDialog = null;
		}
	}	
	
	/**
	 * Codes 0 to 3 map to fixed texts; any other code gives an empty string.
	 */
	String messageForCode(int errorCode) {
		switch (errorCode) {
		case 0:
			return "Internal error";
		case 1:
			return "Invalid request";
		case 2:
			return "Network Error";
		case 3:
			return "No fill";
		default:
			return "";
		}
	}
	
  	@Override
	protected void onDestroy() {
	  	// Dismisses an open progress dialog before the window goes away.
	  	hideProgress();
		super.onDestroy();
	}
 
  	final void finishIfIdle(){
  		// Back presses and rating choices arrive here, and they do nothing while deleting is true.
  		if(!deleting){
  			finish();
  		}
	}
  	
	@Override
	public void onBackPressed() {
		finishIfIdle();
	}

	@Override
	public void setAdVisible(boolean visibility) {
		if (visibility == true) {
			bannerAd.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so a failed banner takes no layout space.
			bannerAd.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {		
		// The rating dialog and the delete confirmation both use this listener. The rating dialog
		// is recognized by equality with ratingDialog, and any other dialog is treated as the
		// delete confirmation.
		if(dialog.equals(ratingDialog)){
			if (which == AlertDialog.BUTTON_POSITIVE) {
				appController.setNoOfTimesAppOpened(-1);
				openPlayStore();
				
			}else if (which == AlertDialog.BUTTON_NEGATIVE) {
				// Later resets the counter to 0, so the next checkAppRateDialog stores 1. Rate and
				// never store -1, which checkAppRateDialog treats as never ask again.
				appController.setNoOfTimesAppOpened(0);
			}else{
				appController.setNoOfTimesAppOpened(-1);
			}
			finishIfIdle();
		}else if(which == AlertDialog.BUTTON_POSITIVE){ 
			Animation rotateanimation = AnimationUtils.loadAnimation(DeleteAllContactsActivity.this, R.anim.rotate_animation);
			// A repeat count of 1 plays the rotation twice in total; onPostExecute clears it.
			rotateanimation.setRepeatCount(1);
			loadingCircle.startAnimation(rotateanimation);
			new DeleteContactsTask().execute();
		}		 
	}
}

/*
 * Hosts two contact-deletion fragments in a tabbed pager under a toolbar with language, info and
 * rating menu actions. onCreate looks up the views, then initViews builds the rest in this order:
 * toolbar, shared AppDataManager and orientation lock, alert overlay, fragments, and finally the
 * pager adapter. selectedTab is kept current by the tab callbacks and decides both the overlay's
 * info text and which fragment is notified or reloaded. The back key closes the overlay first and
 * finishes the activity only when the overlay is already hidden.
 */
package com.nortevia.allcontactsremover.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.contacts.AppDataManager;

import com.google.android.material.tabs.TabLayout;
import com.nortevia.allcontactsremover.R;
import com.nortevia.allcontactsremover.custom.CustomViewPager;
import com.nortevia.allcontactsremover.custom.DebugLog;

import java.util.ArrayList;
import java.util.List;

 public class ContactsActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

	private Toolbar toolbar;
	private TabLayout tabLayout;
	private CustomViewPager viewPager;
	private RelativeLayout alertView;
	private TextView alertMessage;
	
	private MenuItem languageItem;
	private MenuItem infoItem;
	private MenuItem ratingItem;
				
	private NormalContactsDeleteFragment normalTab;
	private AdvancedContactsDeleteFragment advancedTab;		
	private TabPagerAdapter tabPagerAdapter;
			
	private AlertDialog.Builder languageDialog;
	
	/**
	 * Tab position: 0 is the normal tab and 1 the advanced tab, matching the order in which
	 * setupTabs adds the fragments.
	 */
	private int selectedTab;

	AppDataManager appController; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		toolbar = findViewById(R.id.toolbar);
		tabLayout = findViewById(R.id.tabs);
		viewPager = findViewById(R.id.viewPager);
			
		// initViews needs the toolbar, tabs and pager found just above; calling it earlier would
		// hand null views to setupToolbar and setupTabs.
		initViews();
	
	}	

	private void initViews() {
		setupToolbar();
		appController=AppDataManager.getInstance();
		appController.lockScreenOrientation(this);
		selectedTab = 0;
		alertView = findViewById(R.id.alertView);		
		alertMessage=findViewById(R.id.alertMsg);

		initBanner();
		// The fragments must exist before setupTabs adds them, or the adapter would hold nulls.
		createTabContents();
		setupTabs();
		initExtras();
	}

	private void createTabContents() {
				normalTab = new NormalContactsDeleteFragment();
				advancedTab = new AdvancedContactsDeleteFragment();		 
	 }

 private void initExtras() {

	}
			
	private void initBanner(){	  	
		   
	}

	/**
	 * A back press first hides a visible info overlay. Only a press made while the overlay is gone
	 * finishes the activity.
	 */
	public void closeAlertOrFinish() {
		if (alertView.getVisibility() == View.VISIBLE) {
			DebugLog.log("alertView Visible :");
			alertView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	private void setupToolbar(){	    
		setSupportActionBar(this.toolbar);   
	    // getSupportActionBar returns the toolbar only after setSupportActionBar above has
	    // installed it.
	    getSupportActionBar().setTitle(R.string.app_name);  
	    this.toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_txt_color));
	}
	
	private void setupTabs(){
			tabPagerAdapter=new TabPagerAdapter(getSupportFragmentManager());   	
    	// Insertion order sets the page positions, normal at 0 and advanced at 1. selectedTab and
    	// the switch statements below rely on that order.
    	tabPagerAdapter.addFragment(normalTab,getString(R.string.tab_title_normal_contacts_delete));
			tabPagerAdapter.addFragment(advancedTab,getString(R.string.tab_title_advanced_contacts_delete));    	 
    	viewPager.setAdapter(tabPagerAdapter);   	
    	tabLayout.setupWithViewPager(viewPager);
    	tabLayout.setOnTabSelectedListener(this);
    	 
	}
	
	private void showAlertMessage(){
		alertView.setVisibility(View.VISIBLE);
		// Positions other than 0 or 1 leave the previous message text in place.
		if(selectedTab==0){
			alertMessage.setText(getString(R.string.msg_tab_normal));
		}else if(selectedTab==1){
			alertMessage.setText(getString(R.string.msg_tab_advanced));
		}
	}
	
	/**
	 * Hides the overlay without finishing, unlike closeAlertOrFinish. The View parameter is not
	 * used.
	 */
	public void backPressed(View view){
		alertView.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	 
	}
	
	private void openPlayStore(){
		try{
			// Opens the store's web listing for this package. A failure to start it is only
			// logged.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(marketIntent);
	    }catch (Exception e) {
	    	e.printStackTrace();
	    	DebugLog.log("Exception in openCurrentVersionOnPlayStore : "+e.getLocalizedMessage());
		}
	}
	
	private void showLanguageDialog(){
				// The builder is made once and reused, while each call creates and shows a fresh
				// dialog from it.
				if(languageDialog==null){
					languageDialog = new AlertDialog.Builder(ContactsActivity.this);
					languageDialog.setTitle(R.string.msg_select_language);			
					languageDialog.setNegativeButton(getString(R.string.btn_cancel),null);		 
					languageDialog.setCancelable(true);
					String[] languagesCodes=getResources().getStringArray(R.array.language_codes_list);
					String[] languages=getResources().getStringArray(R.array.language_list);
					// The listener gets both arrays, so a picked name's index must point to its
					// code in language_codes_list. The two arrays need the same order and length.
					languageDialog.setItems(languages,new LanguageDialogListener(this,languages,languagesCodes));
				}
					languageDialog.create().show();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contacts_screen, menu);
		// Items are taken by index, so menu_contacts_screen must list language, info and rating in
		// that order. Only the first two icons are tinted.
		languageItem = menu.getItem(0);
		infoItem = menu.getItem(1);
		ratingItem = menu.getItem(2);
				
		infoItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.toolbar_menu_btn_color), PorterDuff.Mode.SRC_ATOP);
		languageItem.getIcon().setColorFilter(ContextCompat.getColor(this, R.color.toolbar_menu_btn_color), PorterDuff.Mode.SRC_ATOP);		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {   
		case R.id.action_change_language:
			showLanguageDialog();
				return false;
		case R.id.action_info:
			showAlertMessage();
				return false;		 
		case R.id.action_rating:
			openPlayStore();
				return false;	 
		}		 
		return false;
	}
	
	@Override
	protected void onResume() {
		 super.onResume();
		 DebugLog.log("In onResume of MainACtivity : ");
		 	// Returning to the advanced tab lets it reload. DeleteAllContactsActivity sets isBusy
		 	// true after a deletion removes contacts, and then both tabs refresh. With tab 1
		 	// selected, the advanced reload can therefore be requested twice.
		 	if(selectedTab==1){
				 DebugLog.log("In onResume of MainACtivity : "+selectedTab);
				 advancedTab.reloadIfNeeded();
		 }
		 	if(appController.isBusy()){
		 		normalTab.onResume();
		 		advancedTab.reloadIfNeeded();
		 	}
	}
			
	public void restartApp(){
		Intent restartIntent = getBaseContext().getPackageManager()
		.getLaunchIntentForPackage( getBaseContext().getPackageName() );
		// Restarts from the package's launch intent. CLEAR_TOP removes activities above an
		// existing launch activity in the task, and this activity then finishes itself.
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
		finish();
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {}

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		handleTabSelected(tab);
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
		handleTabUnselected(tab);
	} 

	private void handleTabSelected(TabLayout.Tab tab) {		
		int position=tab.getPosition();		 
		selectedTab = position;
		 // The overlay text follows the newly selected tab, so an open overlay or the next
		 // showAlertMessage matches it.
		 if(selectedTab==0){
   	     	alertMessage.setText(getString(R.string.msg_tab_normal));
		}else if(selectedTab==1){
	   		alertMessage.setText(getString(R.string.msg_tab_advanced));
   	}
		 DebugLog.log("In tabChanged : "+selectedTab);
		 switch (selectedTab) {
		 case 0:			
		 	normalTab.tabChanged();			 
			 break;
		 case 1:
		 	advancedTab.tabChanged();
			 break;		 
		}
		 viewPager.setCurrentItem(position, true);
	}
	
	private void handleTabUnselected(TabLayout.Tab tab) {	
		// TabLayout reports the tab being left before the new one. selectedTab therefore holds the
		// old position briefly, until handleTabSelected overwrites it.
		selectedTab=tab.getPosition();
		DebugLog.log("In tabUnSelected : "+selectedTab);
		switch (selectedTab) {
		case 0:			
			normalTab.onTabHidden();
			 break;
		case 1:
			advancedTab.onTabHidden();
		 	break;
	   	}	
	}
	
	@Override
	public void onBackPressed() {
		closeAlertOrFinish();
	}
 
/**
 * Pager adapter over two lists that addFragment keeps parallel, so position n gives fragment n and
 * title n. getItem returns the instances built in createTabContents rather than new ones.
 */
class TabPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(
			 Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}						 
}
 }

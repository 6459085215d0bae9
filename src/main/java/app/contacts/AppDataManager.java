/*
 * Keeps app-wide state for a contact-removal screen as a lazily created singleton that, on first
 * use, takes the application context, prepares storage folders, seeds preferences and applies the
 * saved language. Account data flows from loadContactAccounts, which fills allAccounts with a
 * synthetic all-contacts entry plus each device account, into readContactAccountWise, which counts
 * each account's raw contacts and copies those with contacts into either visibleAccounts or
 * deletedAccounts. deleteContactAccount then removes raw contacts for one of those entries, where
 * id 9999 means every account. Preferences, dialogs, orientation and storage checks are helpers
 * around this flow.
 */
package app.contacts;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import app.store.ContactStore;

import application.DeleteAllContacts;

import com.nortevia.allcontactsremover.R;
import com.nortevia.allcontactsremover.custom.DebugLog;
import com.nortevia.allcontactsremover.custom.ReadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Class to manage application level data.
 */
@SuppressLint("SimpleDateFormat")
public class AppDataManager {
	/**
	 * Default shared preferences, assigned by loadPreferenceDefaults during initialize;
	 * ensurePreferences guards each accessor in case the field is still null.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Rebuilt by loadContactAccounts: position 0 is the all-contacts entry, then one entry per
	 * device account in AccountManager order. Loading only appends, so callers clear it first.
	 */
	private ArrayList<ContactAccount> allAccounts;
	/**
	 * Accounts having at least one raw contact not flagged deleted, filled by
	 * readContactAccountWise with the flag false.
	 */
	private ArrayList<ContactAccount> visibleAccounts;
	/**
	 * Accounts having at least one raw contact flagged DELETED=1, filled by readContactAccountWise
	 * with the flag true.
	 */
	private ArrayList<ContactAccount> deletedAccounts;

	
	private ContactStore contactStore;
	

	/**
	 * Created and initialized by the first getInstance call, then returned by every later call.
	 */
	private static AppDataManager instance;
	private boolean started;
	private boolean busy;
	private File appExternalDirectory;
	private File imageDirectory;
	Context appContext;

	private AppDataManager() {
	}

	/**
	 * Finds the authenticator whose type equals the account type and takes the icon and label from
	 * the package that registered it, storing both on the account itself; the return value is
	 * always null. If the package is not found, the exception is logged and the account keeps its
	 * current display name and icon.
	 */
	private Drawable fillAccountDetails(ContactAccount user) {
		
		AccountManager accountManager = AccountManager.get(appContext);
		
		AuthenticatorDescription[] accountTypes = accountManager.getAuthenticatorTypes();

		for (int i = 0; i < accountTypes.length; i++) {
			AuthenticatorDescription authenticatorDescription = accountTypes[i];

			if (authenticatorDescription.type.equals(user.getAccountType())) {

				PackageManager packageManager = getAppContext()
						.getPackageManager();

				Drawable icon = null;
				String label = null;
				try {

					ApplicationInfo applicationInfo = getAppContext()
							.getPackageManager().getApplicationInfo(
									authenticatorDescription.packageName, 0);

					icon = packageManager.getDrawable(authenticatorDescription.packageName
							, authenticatorDescription.iconId, null);
					label = packageManager.getApplicationLabel(applicationInfo).toString();
					user.setIcon(icon);

					// A label with a space is cut to its first word, e.g. "Acme Sync" becomes
					// "Acme"; only a one-word label is replaced by the phone or SIM string, when
					// the account name is PHONE, SIM1 or SIM2 in any letter case.
					if (label.contains(" ")) {
						label = label.substring(0, label
								.indexOf(" "));
					} else if (user.getAccountName().equalsIgnoreCase("PHONE")) {
						label = getAppContext().getString(
                                R.string.phone_account_display_name);
					} else if (user.getAccountName().equalsIgnoreCase("SIM1")
							|| user.getAccountName().equalsIgnoreCase("SIM2")) {
						label = getAppContext().getString(
								R.string.sim_account_display_name);
					}

					user.setDisplayName(label);
				} catch (PackageManager.NameNotFoundException e) {
					DebugLog.log("Exception in setContactAccountDetails : "+e.getLocalizedMessage());
					e.printStackTrace();
				}
				
			}
		}

		return null;
	}



	/**
	 * Deletes raw contacts through the contacts provider in one delete call with no selection. A
	 * non-null account adds ACCOUNT_NAME and ACCOUNT_TYPE query parameters, limiting the delete to
	 * that account; null leaves the URI unfiltered, so raw contacts of every account are targeted.
	 * Any exception is logged and 0 is returned.
	 */
	private int deleteContacts(ContactAccount contactAccount, boolean isPermanentDelete) {
		DebugLog.log("In deleteContacts : " + contactAccount + " : " + isPermanentDelete);
		int rowsAffected = 0;

		try {

			 ContentResolver contentResolver = appContext.getContentResolver();

			    Uri.Builder rowContactUri = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
			if (contactAccount != null) {
				rowContactUri = rowContactUri
				.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, contactAccount.getAccountName())
				.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, contactAccount.getAccountType());
			}
			// As a caller flagged as sync adapter, the provider removes rows outright instead of
			// only flagging them DELETED=1 for a later sync.
			if(isPermanentDelete) {
				rowContactUri = rowContactUri.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
        }
        rowsAffected = contentResolver.delete(rowContactUri.build(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("Exception in deleteContacts :"+e.getLocalizedMessage());
		}
		DebugLog.log("rowsAffected :"+rowsAffected);
		return rowsAffected;
	}

	/**
	 * The first call builds the instance and runs initialize, which depends on
	 * DeleteAllContacts.getAppContext() already returning a context.
	 */
	public static AppDataManager getInstance() {
		if (instance == null) {
			instance = new AppDataManager();
			instance.initialize();
		}
		return instance;
	}

	private void ensurePreferences() {
		if (preferences == null)
			preferences = PreferenceManager
					.getDefaultSharedPreferences(appContext);
	}

	

	/**
	 * Called by loadContactAccounts before any device account is added, so the all-contacts entry
	 * always sits first in allAccounts.
	 */
	private void addAllContactsToAll() {
		ContactAccount account = createAllContactsAccount();

		allAccounts.add(account);
	}

	/**
	 * Uses the app-specific external folder DeleteAllContacts and its Images subfolder when
	 * external storage is mounted writable, and otherwise points both fields at the same internal
	 * files folder. getExternalFilesDir can return null, hence the null checks; missing folders
	 * are created with mkdirs.
	 */
	private void createDirectories() {


		DebugLog.log("ExternalStorageState in createDirectory : "+isExternalStorageReadable()+" : "+isExternalStorageWritable());

		appExternalDirectory = isExternalStorageWritable() ? appContext.getExternalFilesDir("DeleteAllContacts")
				: appContext.getFilesDir();
		
		if (appExternalDirectory!= null && !appExternalDirectory.exists())
			DebugLog.log("appExternalDirectory Created : " + appExternalDirectory.mkdirs());

		if (appExternalDirectory != null) {
			DebugLog.log("appExternalDirectory path : " + appExternalDirectory.exists() + " : "
					+ appExternalDirectory.getAbsolutePath());
		}

		String dir = "DeleteAllContacts" + File.separator
				+ "Images";
		imageDirectory = isExternalStorageWritable() ? appContext.getExternalFilesDir(dir)
				: appContext.getFilesDir();

		if (imageDirectory != null && !imageDirectory.exists())
			DebugLog.log("imageDirectory Created : " + imageDirectory.mkdirs());

		if (imageDirectory != null) {
			DebugLog.log("imageDirectory path : " + imageDirectory.exists()
					+ " : " + imageDirectory.getAbsolutePath());
		}

		

	}

	/**
	 * Builds the synthetic entry meaning every contact: id 9999 is the marker that
	 * deleteContactAccount and readContactAccountWise test, and type, name and display name all
	 * use the same label string. A new object is made on each call.
	 */
	private ContactAccount createAllContactsAccount() {
		ContactAccount account = new ContactAccount();
		account.setId(9999);
		account.setAccountType(appContext.getResources().getString(
                R.string.all_contacts_lbl));
		account.setAccountName(appContext.getResources().getString(
                R.string.all_contacts_lbl));
		account.setDisplayName(appContext.getResources().getString(
                R.string.all_contacts_lbl));
		account.setIcon(ContextCompat.getDrawable(
				appContext, R.drawable.all_user_account_icon));
		return account;
	}

	private String getDeviceLocale(){
		String defaultLocale = Locale.getDefault().getLanguage();
		DebugLog.log("Locale in getDeviceDefaultLocale : " + defaultLocale);
		return defaultLocale;
	}

	/**
	 * Order matters: appContext is set first because the store, folders, preferences and language
	 * steps all read it, and loadPreferenceDefaults must run before applyStartupLanguage reads the
	 * stored language.
	 */
	private void initialize() {

		DebugLog.setVerbose(true);
		DebugLog.setMuted(true);
		appContext = DeleteAllContacts.getAppContext();
		contactStore = new ContactStore(
				appContext);
		allAccounts = new ArrayList<ContactAccount>();
		visibleAccounts = new ArrayList<ContactAccount>();
		deletedAccounts = new ArrayList<ContactAccount>();

		started = true;


		createDirectories();

		loadPreferenceDefaults();
		
		applyStartupLanguage();
		busy = false;
	}

	/**
	 * Reapplies the stored language to the resources; setAppLanguage also writes the same value
	 * back to preferences.
	 */
	private void applyStartupLanguage() {

		String language = getAppLanguage();
		
		DebugLog.log("appLanguage in setAppLanguageAtStartUp of ApplicationData : " + language);
		setAppLanguage(language);
		
		
	}

	/**
	 * An absent language key reads as "en" and is then written as "en", so the key always exists
	 * afterwards, while a stored non-English value is left alone. The open counter is written as 0
	 * when it is missing or already 0.
	 */
	private void loadPreferenceDefaults() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);

		if(preferences.getString("appLanguage", "en")
		.equalsIgnoreCase("en")) {
			preferences.edit().putString("appLanguage", "en").commit();
		}

		if (preferences.getInt("noOfTimesAppOpened", 0) == 0) {
			preferences.edit().putInt("noOfTimesAppOpened", 0).commit();
		}
	}

	/**
	 * @param contactAccount account whose contacts are deleted; the all-contacts entry deletes every contact
	 * @param isPermanentDelete deletes as sync adapter when true
	 * @return number of deleted rows
	 */
	public int deleteContactAccount(ContactAccount contactAccount, boolean isPermanentDelete) {
		DebugLog.log("contactAccount & isPermanentDelete in deleteContactAsPerContactAccount :"+contactAccount.getAccountName()
		+" : "+isPermanentDelete);

		// Id 9999 maps to a null account, which makes deleteContacts target raw contacts of all
		// accounts at once.
		return deleteContacts(contactAccount.getId() == 9999 ? null : contactAccount, isPermanentDelete);
	}

	/**
	 * @param id
	 * @param isRestoredOrPermanentlyDeletedList
	 * @return the matching account, or null
	 */
	public ContactAccount getContactAccountById(int id, boolean isRestoredOrPermanentlyDeletedList) {
		// Searches the list chosen by the flag and returns the first entry with that id; ids are
		// allAccounts positions set by readContactAccountWise, or 9999 for the all-contacts entry.
		// An empty list or no match gives null.
		ContactAccount contactAccount = null;

		ArrayList<ContactAccount> containerArray = isRestoredOrPermanentlyDeletedList ? deletedAccounts : visibleAccounts;

		for (int i = 0; i < containerArray.size(); i++) {

			if (containerArray.size() > i) {

				contactAccount = containerArray.get(i);

				if (contactAccount != null && id == contactAccount.getId()) {
					DebugLog.log("In getContactAccountById : " + i + " : " + id + " : " + contactAccount.getId());
					return contactAccount;
				}
			}
		}

		return null;
	}


	/**
	 * Appends a fresh all-contacts entry without checking for one already present, so repeated
	 * calls add copies.
	 */
	public void addAllContactsToDeleted() {
		ContactAccount account = createAllContactsAccount();
		deletedAccounts.add(account);
	}

	/**
	 * Same as addAllContactsToDeleted, but for the visible list.
	 */
	public void addAllContactsToVisible() {
		ContactAccount account = createAllContactsAccount();
		visibleAccounts.add(account);
	}
	
	/**
	 * @param times
	 */
	public void setNoOfTimesAppOpened(int times) {
		ensurePreferences();
		preferences.edit().putInt("noOfTimesAppOpened", times).commit();
	}

	/**
	 * Large and extra-large screens, per isTablet, follow the sensor in every orientation; all
	 * other screens are held in portrait.
	 */
	@SuppressLint("InlinedApi")
	public void lockScreenOrientation(Activity activity) {
		if (isTablet()) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			return;
		}
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Method to show alert dialog with clickListener
	 * @param activity
	 * @param title
	 * @param message
	 * @param listener
	 */
	public void showAlertDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		// Skips the dialog when the activity is finishing, so no window is shown for an activity
		// that is closing; the dialog is not cancelable, so it closes only through the OK button.
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
					.setPositiveButton(activity.getText(R.string.btn_ok), listener).setCancelable(false).show();
		}
	}

	/**
	 * @param context
	 * @param title
	 * @param message
	 * @param textYesButton
	 * @param textNoButton
	 * @param listener1
	 * @param listener2
	 */
	public void showConfirmDialog(Activity context, String title, String message, String textYesButton,
			String textNoButton, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		// Same finishing guard; not cancelable, so the user must choose one of the two buttons.
		if (!context.isFinishing()) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(textYesButton, listener1).setNegativeButton(textNoButton, listener2)
					.setCancelable(false).show();
		}
	}

	/**
	 * Reloads all accounts and keeps those that have contacts in the visible or deleted list.
	 *
	 * @param callback
	 * @param isRestoredOrPermanentlyDeletedList counts deleted contacts when true
	 */
	public void readContactAccountWise(ReadCallback callback, boolean isRestoredOrPermanentlyDeletedList) {
		(isRestoredOrPermanentlyDeletedList ? deletedAccounts : visibleAccounts).clear();
		// allAccounts is cleared because loadContactAccounts only appends; only the chosen result
		// list was cleared above, so the other list keeps what its last read produced.
		allAccounts.clear();
		loadContactAccounts();
		DebugLog.log("Total contactAccounts in readContactAccountWise : " + allAccounts.size());
		ContentResolver contentResolver = DeleteAllContacts.getAppContext().getContentResolver();

		// Each pass counts one account and copies it into the chosen list when the count is above
		// 0. Example: allAccounts [all-contacts, a@x, PHONE] gives a@x id 1 and PHONE id 2; if
		// only PHONE has matching rows, the list gets the all-contacts entry (when the Contacts
		// table has rows) and PHONE.
		for (int i = 0; i < allAccounts.size(); i++) {
			ContactAccount contactAccount = allAccounts.get(i);
			int count;

			if (contactAccount.getId() == 9999) {
				// The all-contacts entry counts aggregated contacts rather than raw contacts and
				// ignores the DELETED flag, so it gets the same count for both lists.
				String[] projection = {ContactsContract.Contacts._ID};
				Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
				if (cursor != null) {
					count = cursor.getCount();
					cursor.close();
				} else {
					count = 0;
				}
			} else {
				// The id becomes the position in allAccounts, which is what getContactAccountById
				// matches later.
				contactAccount.setId(i);
				Cursor cursor = null;
				count = 0;
				try {
					// DELETED=1 selects raw contacts the provider has flagged but not yet removed,
					// DELETED=0 the live ones. A query failure is logged and leaves the count at
					// 0, so that account is skipped.
					cursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, contactAccount.getAccountName())
							.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, contactAccount.getAccountType()).build(),
							null, ContactsContract.RawContacts.DELETED + (isRestoredOrPermanentlyDeletedList ? "=1" : "=0"), null, null);
					if (cursor != null && cursor.getCount() > 0) {
						DebugLog.log("Account name & count :" + contactAccount.getAccountName() + " : " + cursor.getCount());
						count = cursor.getCount();
						cursor.close();
					}
				} catch (Exception e) {
					DebugLog.log("Exception For Contact Account : " + e.getMessage());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			if (count > 0) {
				contactAccount.setContactCount(count);
				ArrayList<ContactAccount> containerArray = isRestoredOrPermanentlyDeletedList ? deletedAccounts : visibleAccounts;
				// contains compares by identity here, since ContactAccount does not override
				// equals.
				if (!containerArray.contains(contactAccount)) {
					containerArray.add(contactAccount);
				}
			}
		}
	}

	/**
	 * Applies the language to the app resources and stores it.
	 *
	 * @param language
	 */
	public void setAppLanguage(String language) {
		// Builds a Locale from the language code, e.g. "fr", and writes it into the app resources'
		// configuration, so later string lookups through appContext use it; the code is then saved
		// as the app language.
		Locale locale = new Locale(language);
		Resources resources = appContext.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
		saveAppLanguage(language);
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void addAllContactsToVisibleAccounts() {
		visibleAccounts.add(createAllContactsAccount());
	}

	/**
	 * @param language
	 */
	public void saveAppLanguage(String language) {
		ensurePreferences();
		preferences.edit().putString("appLanguage", language).commit();
	}

	/**
	 * Returns the live list, so changes made by callers show up in this manager.
	 */
	public ArrayList<ContactAccount> getDeletedAccounts() {
		return deletedAccounts;
	}

	
	public String getAppLanguage() {
		ensurePreferences();

			String defaultLocale = getDeviceLocale();
			// After initialize the key always exists, so the device language default applies only
			// if the preferences were cleared since.
			return preferences.getString("appLanguage", defaultLocale);
	}

	public ContactStore getContactStore() {
		return contactStore;
	}

	/**
	 * Reads the context from DeleteAllContacts on every call instead of returning the appContext
	 * field.
	 */
	public Context getAppContext() {
		return DeleteAllContacts.getAppContext();
	}

	
	public int getNoOfTimesAppOpened() {
		ensurePreferences();
		return preferences.getInt("noOfTimesAppOpened", 0);
	}

	public ArrayList<ContactAccount> getVisibleAccounts() {


		// Sorts the shared list in place with the most contacts first, per
		// ContactAccount.compareTo, and returns that list rather than a copy.
		if (visibleAccounts != null)
			Collections.sort(visibleAccounts);		

		return visibleAccounts;
	}

	
	

	public boolean isBusy() {
		return busy;
	}

	
	/* Checks if external storage is available to at least read */
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount counts as readable here but not as writable below.
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public boolean isTablet() {
		// Masks the screen size bits and compares with LARGE, so both large and extra-large
		// screens count as tablets.
		return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}


	/**
	 * Without the GET_ACCOUNTS permission it returns before adding anything, leaving allAccounts
	 * empty so readContactAccountWise finds no accounts. Otherwise it appends the all-contacts
	 * entry and one entry per AccountManager account, typed and named from it and decorated by
	 * fillAccountDetails; device entries keep id -1 until readContactAccountWise assigns
	 * positions.
	 */
	public void loadContactAccounts() {

		if(ContextCompat.checkSelfPermission(appContext,Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
			return;

	    	
	    	AccountManager accountmanager = AccountManager.get(getAppContext());	    	
	     
	     addAllContactsToAll();

			final Account[] accounts = accountmanager.getAccounts();
			int count = accounts.length;


			for (int n = 0;n < count; n++) {
				Account account = accounts[n];
				ContactAccount contactAccount = new ContactAccount();
				contactAccount.setAccountType(account.type);
				contactAccount.setAccountName(account.name);
				fillAccountDetails(contactAccount);
				allAccounts.add(contactAccount);
			}
}

}

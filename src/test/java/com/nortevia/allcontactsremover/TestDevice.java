/*
 * Test helpers that set up and read Robolectric's process-wide device state. reset must run before
 * each test: it drops the app's singleton, makes AsyncTask background work run inline and
 * registers a fresh contacts provider. addAccount then fills the account manager, the package
 * manager and that provider together. click, idle, list and rows drive and read the UI after that.
 * Every helper works on the same RuntimeEnvironment application.
 */
package com.nortevia.allcontactsremover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.contacts.AppDataManager;
import com.nortevia.allcontactsremover.ui.ContactsActivity;
import device.DeviceContactsProvider;

/**
 * The device's state that the host gives the app: permissions, accounts with their authenticator
 * apps, and the contacts provider stand-in from stubs/. Used by the tests and the start.
 */
public final class TestDevice {

    /**
     * The order matters: StartTest compares requests to this array with assertArrayEquals and
     * builds result arrays index by index against it.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    private TestDevice() {
    }

    /**
     * A new device: AppDataManager, a process-wide singleton that outlives Robolectric's
     * Application, is dropped; AsyncTasks run their background part inline; the contacts
     * provider is registered empty.
     */
    public static void reset() throws Exception {
        // Reads the private static field by its name, so renaming it in AppDataManager makes reset
        // throw NoSuchFieldException. Setting it to null makes the next use build a new instance.
        Field instance = AppDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Runnable::run executes the background part on the calling thread before execute returns.
        // The result still goes through AsyncTask's main-thread handler, so it needs an idle to be
        // delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Each call registers a new provider instance, so contacts inserted in an earlier test are
        // gone.
        Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** An account whose authenticator app is labelled appLabel, holding contacts live raw contacts. */
    public static void addAccount(String name, String type, String appLabel, int contacts) {
        ShadowAccountManager accounts = shadowOf(AccountManager.get(app()));
        accounts.addAccount(new Account(name, type));
        // The package name comes from the account type alone, so two accounts of one type share a
        // single authenticator package, and the second call installs that package again.
        String packageName = "authenticator." + type;
        // The icon resource id 1 matches the addDrawableResolution below, so loading this
        // authenticator's icon yields that ColorDrawable. The label id 0 leaves the label to
        // nonLocalizedLabel.
        accounts.addAuthenticator(new AuthenticatorDescription(type, packageName, 0, 1, 0, 0));
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = appLabel;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        shadowOf(app().getPackageManager()).addDrawableResolution(packageName, 1, new ColorDrawable(0xFF2E7D32));
        // Each insert adds one live raw contact of this account; a count of 0 adds none.
        for (int i = 0; i < contacts; i++) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_NAME, name);
            values.put(RawContacts.ACCOUNT_TYPE, type);
            app().getContentResolver().insert(RawContacts.CONTENT_URI, values);
        }
    }

    /** Clicks a button of a framework or AppCompat alert dialog, and runs what the click posts. */
    public static void click(Dialog dialog, int which) {
        // The framework and AppCompat AlertDialog classes share no getButton, so the method checks
        // which one it has. Any other Dialog type fails with a ClassCastException.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // The click's dismissal and listener work are posted to the main looper; idle(0) runs them
        // without moving the clock.
        idle(0);
    }

    /** The list of a tab of the contacts screen: 0 is the Normal tab, 1 the Advanced tab. */
    public static ListView list(ContactsActivity contacts, int tab) {
        // Relies on the fragment manager listing the two tab fragments first, in tab order, with
        // their views already created.
        return contacts.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.phoneBookContacts);
    }

    /** Each row of the list as its visible texts, joined by spaces. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // A null convertView makes the adapter build each row afresh. trim drops the space
            // that text adds after the last visible TextView.
            rows.add(text(list.getAdapter().getView(row, null, list)).trim());
        }
        return rows;
    }

    /**
     * Gathers text depth first: a visible TextView adds its text and a space, while an invisible
     * or gone one adds nothing. Only TextViews are checked for visibility, so the children of a
     * gone ViewGroup still count. For example, a row holding visible "Ann" and "3" gives "Ann 3 ".
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Runs what is due on the main thread, the clock moved on by millis. */
    public static void idle(long millis) {
        // idleFor moves the paused main looper's clock on by millis and runs every task due by
        // then, including those that later tasks post within that window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}

package com.nortevia.allcontactsremover;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.contacts.AppDataManager;
import device.DeviceContactsProvider;

/**
 * The device's state that the host gives the app: permissions, accounts with their authenticator
 * apps, and the contacts provider stand-in from stubs/. Used by the tests and the start.
 */
public final class TestDevice {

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
        Field instance = AppDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
        String packageName = "authenticator." + type;
        accounts.addAuthenticator(new AuthenticatorDescription(type, packageName, 0, 1, 0, 0));
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = appLabel;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        shadowOf(app().getPackageManager()).addDrawableResolution(packageName, 1, new ColorDrawable(0xFF2E7D32));
        for (int i = 0; i < contacts; i++) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_NAME, name);
            values.put(RawContacts.ACCOUNT_TYPE, type);
            app().getContentResolver().insert(RawContacts.CONTENT_URI, values);
        }
    }

    /** Runs what is due on the main thread, the clock moved on by millis. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}

/*
 * Tests the app's start flow under Robolectric. Each test launches whatever activity the launcher
 * intent names (the splash), then moves the main-looper clock with TestDevice.idle to check what
 * the splash starts, which permissions it requests and which dialogs it shows. Permission answers
 * are fed back by calling onRequestPermissionsResult directly, with the shadow application's
 * grants kept in step so that later re-checks see the same state. setUp resets the shared device
 * state first, so no test depends on another's order.
 */
package com.nortevia.allcontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.nortevia.allcontactsremover.ui.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the AppDataManager singleton, the contacts provider and any
        // granted permissions never carry over from an earlier test.
        TestDevice.reset();
    }

    /** The activity that the launcher intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launch() throws Exception {
        // The class comes from the manifest's launcher entry rather than a named class, so the
        // tests follow whichever activity the app starts with.
        Intent launch = TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives create, start, post-create, resume and visible, so anything the splash
        // posts on resume is already queued on the main looper.
        return Robolectric.buildActivity(type, launch).setup();
    }

    static ContactsActivity open(Intent intent) {
        // setup() runs the whole lifecycle, so the toolbar, tabs and tab fragments exist before
        // the caller looks them up.
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    @Test
    public void splashWithAllPermissionsOpensTheContactsScreen() throws Exception {
        TestDevice.grantAll();
        Activity splash = launch().get();
        // At 1000 ms nothing has started yet, but by 1600 ms in total the contacts screen has, so
        // the splash's delay falls between those two times.
        TestDevice.idle(1000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        TestDevice.idle(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());

        ContactsActivity contacts = open(next);
        Toolbar toolbar = contacts.findViewById(R.id.toolbar);
        assertEquals(contacts.getString(R.string.app_name), toolbar.getTitle().toString());
        TabLayout tabs = contacts.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(contacts.getString(R.string.tab_title_normal_contacts_delete), tabs.getTabAt(0).getText().toString());
        assertEquals(contacts.getString(R.string.tab_title_advanced_contacts_delete), tabs.getTabAt(1).getText().toString());
    }

    /** The splash after its timer, with nothing granted yet: it asks for the missing permissions. */
    private static ActivityController<? extends Activity> splashAsking() throws Exception {
        ActivityController<? extends Activity> splash = launch();
        TestDevice.idle(1500);
        // With nothing granted, the request holds the whole PERMISSIONS array in the same order,
        // which denyReadContacts relies on when it builds its result array.
        assertArrayEquals(TestDevice.PERMISSIONS, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions);
        // Draining this intent keeps it out of the getNextStartedActivity checks that come after.
        shadowOf(splash.get()).getNextStartedActivity(); // the system's permission screen
        return splash;
    }

    /** Grants all but READ_CONTACTS and answers the request so. */
    private static void denyReadContacts(Activity splash, boolean rationale) {
        // The rationale flag picks the dialog the splash shows: true leads to the retry dialog,
        // false to the one pointing at the settings.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, rationale);
        int[] results = new int[TestDevice.PERMISSIONS.length];
        for (int i = 0; i < results.length; i++) {
            // Results are built index by index against PERMISSIONS. Every entry except
            // READ_CONTACTS is also granted on the shadow application, so a later re-check by the
            // splash finds only READ_CONTACTS missing.
            boolean denied = TestDevice.PERMISSIONS[i].equals(Manifest.permission.READ_CONTACTS);
            results[i] = denied ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
            if (!denied) {
                shadowOf(TestDevice.app()).grantPermissions(TestDevice.PERMISSIONS[i]);
            }
        }
        splash.onRequestPermissionsResult(1111, TestDevice.PERMISSIONS, results);
    }

    @Test
    public void grantingTheRequestedPermissionsOpensTheContactsScreen() throws Exception {
        Activity splash = splashAsking().get();
        TestDevice.grantAll();
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reads as
        // granted, matching the grants just made.
        splash.onRequestPermissionsResult(1111, TestDevice.PERMISSIONS, new int[TestDevice.PERMISSIONS.length]);
        assertEquals(ContactsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDenialWithRationaleOffersRetryForWhatIsStillMissing() throws Exception {
        Activity splash = splashAsking().get();
        denyReadContacts(splash, true);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.alert_body_permission_not_granted), shadowOf(confirm).getMessage().toString());
        assertEquals(splash.getString(R.string.btn_retry), confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The negative button only dismisses: nothing is started and the splash stays open.
        TestDevice.click(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The second denial shows a new dialog. Its retry asks again for READ_CONTACTS alone,
        // because the first call already granted all the others.
        denyReadContacts(splash, true);
        TestDevice.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void aDenialForeverLeadsToTheSettingsAndBackToTheTimer() throws Exception {
        ActivityController<? extends Activity> controller = splashAsking();
        Activity splash = controller.get();
        denyReadContacts(splash, false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.alert_body_settings_permission), shadowOf(alert).getMessage().toString());

        // The positive button opens the system's app-details settings for this package, through a
        // package: URI.
        TestDevice.click(alert, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());

        // READ_CONTACTS is granted while the user is away in the settings. The lifecycle pass then
        // stands for returning from them, and the resume makes the splash run its timer again.
        // After 1500 ms it finds everything granted and opens the contacts screen.
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        controller.pause().stop().restart().start().resume();
        TestDevice.idle(1500);
        assertEquals(ContactsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}

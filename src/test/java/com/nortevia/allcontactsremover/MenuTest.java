/*
 * Exercises the toolbar menu of the contacts screen, whose three items setUp checks. The tests
 * cover the language dialog with its restart confirmation, the info overlay that follows the
 * selected tab, and the rating item. The language test also checks that a saved choice survives a
 * fresh start, because AppDataManager applies it at launch.
 */
package com.nortevia.allcontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.nortevia.allcontactsremover.ui.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.contacts.AppDataManager;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ContactsActivity contacts;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantAll();
        contacts = ContactsListTest.openContacts();
        // All three menu items must exist before any test clicks one.
        assertEquals(3, ((Toolbar) contacts.findViewById(R.id.toolbar)).getMenu().size());
    }

    /** Picks Español in the language dialog; the confirm dialog follows. */
    private android.app.AlertDialog pickSpanish() {
        // Item 1 of the language list is Español; clicking it and idling brings up the restart
        // confirmation.
        shadowOf(contacts).clickMenuItem(R.id.action_change_language);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Español", languages.getAdapter().getItem(1));
        languages.performItemClick(null, 1, 1);
        TestDevice.idle(0);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(contacts.getString(R.string.alert_body_app_restart), shadowOf(confirm).getMessage().toString());
        return confirm;
    }

    private static String title(ContactsActivity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void aLanguageChangeIsSavedAppliedAndRestartsTheApp() throws Exception {
        // Confirming saves es, restarts through the launch intent with CLEAR_TOP, and finishes
        // this screen. A newly opened screen already shows the Spanish title.
        TestDevice.click(pickSpanish(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("es", AppDataManager.getInstance().getAppLanguage());
        Intent restart = shadowOf(contacts).getNextStartedActivity();
        assertEquals(TestDevice.app().getPackageManager().getLaunchIntentForPackage(contacts.getPackageName()).getComponent(),
                restart.getComponent());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(contacts.isFinishing());
        assertEquals("Borrar todos los contactos", title(ContactsListTest.openContacts()));

        // A new process, English until AppDataManager applies the saved language at the start.
        AppDataManager.getInstance().setAppLanguage("en");
        // Only the saved value is es, while the current one is en. The Spanish title after launch
        // therefore shows that start-up applies the saved choice, and that this choice outlasts
        // reset().
        AppDataManager.getInstance().saveAppLanguage("es");
        TestDevice.reset();
        StartTest.launch();
        assertEquals("Borrar todos los contactos", title(ContactsListTest.openContacts()));
    }

    @Test
    public void cancelKeepsTheLanguage() {
        // The negative button cancels: the language stays en, nothing restarts, and the title
        // stays English.
        TestDevice.click(pickSpanish(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("en", AppDataManager.getInstance().getAppLanguage());
        assertNull(shadowOf(contacts).getNextStartedActivity());
        assertEquals("Delete All Contacts", title(contacts));
    }

    @Test
    public void theInfoOverlayFollowsTheTabAndCloses() {
        View overlay = contacts.findViewById(R.id.alertView);
        TextView message = contacts.findViewById(R.id.alertMsg);
        shadowOf(contacts).clickMenuItem(R.id.action_info);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay's text follows the tab: the normal tab's message first, then the Advanced
        // tab's after switching.
        assertEquals(contacts.getString(R.string.msg_tab_normal), message.getText().toString());
        ((TabLayout) contacts.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(contacts.getString(R.string.msg_tab_advanced), message.getText().toString());

        // Back first closes an open overlay instead of leaving. Only a back press with the overlay
        // already closed finishes the screen.
        contacts.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(contacts.isFinishing());

        shadowOf(contacts).clickMenuItem(R.id.action_info);
        // backPressed(null) is the overlay's own close action and hides it just as back does.
        contacts.backPressed(null);
        assertEquals(View.GONE, overlay.getVisibility());
        contacts.onBackPressed();
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void ratingOpensTheStoreWebPage() {
        // The menu's rating item goes straight to the store's web page, while the delete screen's
        // prompt tries the store app first.
        shadowOf(contacts).clickMenuItem(R.id.action_rating);
        Intent store = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + contacts.getPackageName(), store.getDataString());
    }
}

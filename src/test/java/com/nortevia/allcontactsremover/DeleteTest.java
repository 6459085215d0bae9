/*
 * Drives the delete screen from end to end. setUp creates account a with three contacts and
 * account b with two, then opens the contacts list. Each test taps a row, starts
 * DeleteAllContactsActivity from the intent the tap produced, confirms the delete, and checks the
 * provider rows, the lists after returning, and the success, rating, ad and back behaviour. Row 3
 * of a tab is its first account and row 1 is the All Contacts total. A delete from the first tab
 * only flags rows; one from the Advanced tab removes them.
 */
package com.nortevia.allcontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.nortevia.allcontactsremover.custom.AdListenerAdapter;
import com.nortevia.allcontactsremover.ui.ContactsActivity;
import com.nortevia.allcontactsremover.ui.DeleteAllContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contacts.AppDataManager;

@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

    /**
     * Kept as a controller rather than just the activity, so tests can pause it while the delete
     * screen runs and resume it later to reload the lists.
     */
    private ActivityController<ContactsActivity> contacts;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        TestDevice.grantAll();
        TestDevice.addAccount("a@one.example", "com.example.one", "One", 3);
        TestDevice.addAccount("b@two.example", "com.example.two", "Two", 2);
        // With 3 contacts against 2, a sorts first and sits at row 3 of the normal tab.
        contacts = Robolectric.buildActivity(ContactsActivity.class).setup();
        TestDevice.idle(0);
    }

    /** Taps a row of a tab and opens the delete screen that its intent names. */
    private DeleteAllContactsActivity open(int tab, int row) {
        ListView list = TestDevice.list(contacts.get(), tab);
        // performItemClick needs a view, so a freshly built row view is passed, with the row
        // number as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(contacts.get()).getNextStartedActivity();
        assertEquals(DeleteAllContactsActivity.class.getName(), intent.getComponent().getClassName());
        // The tab decides the kind of delete: only the Advanced tab, index 1, sends
        // isPermanantDelete as true.
        assertEquals(tab == 1, intent.getBooleanExtra("isPermanantDelete", false));
        // Pausing the list mirrors it going to the background, so a later resume can make it read
        // again.
        contacts.pause();
        DeleteAllContactsActivity screen = Robolectric.buildActivity(DeleteAllContactsActivity.class, intent).setup().get();
        TestDevice.idle(0);
        return screen;
    }

    /** Taps delete and confirms; then comes the success alert. */
    private static void delete(DeleteAllContactsActivity screen) {
        screen.findViewById(R.id.deleteBtn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_body_delete_msg), shadowOf(confirm).getMessage().toString());
        // Confirming runs the delete; afterwards the count shown is 0 and a success alert has
        // replaced the confirmation.
        TestDevice.click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", ((TextView) screen.findViewById(R.id.contactCount)).getText().toString());
        assertEquals(screen.getString(R.string.alert_body_successfully_contacts_deleted),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Filters by account name only. A selection such as deleted=1 picks flagged rows and deleted=0
     * live ones, while null applies no filter.
     */
    private static int rawContacts(String accountName, String selection) {
        Uri uri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, accountName).build();
        // The try-with-resources block closes the cursor once its rows are counted.
        try (Cursor cursor = TestDevice.app().getContentResolver().query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aNormalDeleteFlagsOneAccountsContactsAndMovesItToTheAdvancedTab() {
        DeleteAllContactsActivity screen = open(0, 3);
        assertEquals(screen.getString(R.string.title_delete_contacts_activity),
                ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("a@one.example", ((TextView) screen.findViewById(R.id.accountNameTxt)).getText().toString());
        // The screen shows the account's three contacts, and the banner stays hidden until an ad
        // loads.
        assertEquals("3", ((TextView) screen.findViewById(R.id.contactCount)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());

        delete(screen);
        // All three of a's rows stay in the provider, flagged deleted, while b's two rows stay
        // live.
        assertEquals(3, rawContacts("a@one.example", "deleted=1"));
        assertEquals(2, rawContacts("b@two.example", "deleted=0"));

        contacts.resume();
        TestDevice.idle(0);
        // After the resume both tabs read again: a leaves the normal tab, whose total drops from 5
        // to 2, and appears in the Advanced tab with its 3 contacts.
        assertEquals(Arrays.asList("Phone book", "All Contacts 2", "Accounts", "Two b@two.example 2"),
                TestDevice.rows(TestDevice.list(contacts.get(), 0)));
        assertEquals(Arrays.asList("Phone book", "All Contacts 3", "Accounts", "One a@one.example 3"),
                TestDevice.rows(TestDevice.list(contacts.get(), 1)));
    }

    @Test
    public void aPermanentDeleteFromTheAdvancedTabRemovesTheRows() {
        // A normal delete runs first, so a's contacts are in the Advanced tab before the permanent
        // delete from row 3 there.
        delete(open(0, 3));
        contacts.resume();
        TestDevice.idle(0);
        delete(open(1, 3));
        // The permanent delete leaves no row of a at all and does not touch any of b's rows.
        assertEquals(0, rawContacts("a@one.example", null));
        assertEquals(2, rawContacts("b@two.example", null));
        contacts.resume();
        TestDevice.idle(0);
        // With nothing deleted left, the Advanced tab is empty, header rows included.
        assertEquals(0, TestDevice.list(contacts.get(), 1).getAdapter().getCount());
    }

    @Test
    public void theAllContactsRowDeletesEveryAccountAndThenAsksNoMore() {
        // Row 1 is the All Contacts total, so confirming flags the contacts of both accounts: 3 +
        // 2.
        DeleteAllContactsActivity screen = open(0, 1);
        delete(screen);
        assertEquals(3, rawContacts("a@one.example", "deleted=1"));
        assertEquals(2, rawContacts("b@two.example", "deleted=1"));

        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // A second tap once everything is deleted opens no new dialog, so the latest alert is
        // still the success one.
        screen.findViewById(R.id.deleteBtn).performClick();
        assertSame(success, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Deletes, then answers the success alert; with a network the rating prompt follows. */
    private DeleteAllContactsActivity deleteAndClose(int tab) {
        DeleteAllContactsActivity screen = open(tab, 3);
        delete(screen);
        // The success alert's positive button moves on, either to the rating prompt or straight to
        // finishing the screen.
        TestDevice.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    private static AlertDialog ratingDialog(DeleteAllContactsActivity screen) {
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_body_rating_dialog), shadowOf(rating).getMessage().toString());
        // Every rating test reaches the prompt with the counter at 1; the answer given then sets
        // it to -1 or 0.
        assertEquals(1, AppDataManager.getInstance().getNoOfTimesAppOpened());
        return rating;
    }

    @Test
    public void rateStoresMinusOneAndOpensTheStorePage() {
        DeleteAllContactsActivity screen = deleteAndClose(0);
        TestDevice.click(ratingDialog(screen), DialogInterface.BUTTON_POSITIVE);
        // Rating stores -1, opens the store app's details page for this package and finishes the
        // screen.
        assertEquals(-1, AppDataManager.getInstance().getNoOfTimesAppOpened());
        assertEquals("market://details?id=" + screen.getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebPageWhenNoStoreAppHandlesIt() {
        // With checkActivities on, an intent that nothing handles fails, so the store-app link
        // cannot open and only the browser registered below resolves the web page.
        shadowOf(TestDevice.app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                + TestDevice.app().getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(TestDevice.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        DeleteAllContactsActivity screen = deleteAndClose(0);
        TestDevice.click(ratingDialog(screen), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getDataString(), shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterResetsTheCountAndNeverStopsThePrompt() {
        DeleteAllContactsActivity screen = deleteAndClose(0);
        // The negative button sets the counter back to 0, yet the screen still finishes.
        TestDevice.click(ratingDialog(screen), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, AppDataManager.getInstance().getNoOfTimesAppOpened());
        assertTrue(screen.isFinishing());

        contacts.resume();
        TestDevice.idle(0);
        screen = deleteAndClose(0);
        // The neutral button also stores -1, the same value that rating stores.
        TestDevice.click(ratingDialog(screen), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(-1, AppDataManager.getInstance().getNoOfTimesAppOpened());

        contacts.resume();
        TestDevice.idle(0);
        // With the counter at -1, the delete from the Advanced tab is followed by no prompt.
        screen = deleteAndClose(1);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the wait dialog, closed
        assertEquals(-1, AppDataManager.getInstance().getNoOfTimesAppOpened());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineTheScreenFinishesWithNoInterstitialOrPrompt() {
        ConnectivityManager connectivity = (ConnectivityManager) TestDevice.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the success alert stays the last dialog shown, the screen
        // finishes, and the counter stays at 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DeleteAllContactsActivity screen = deleteAndClose(0);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.alert_body_successfully_contacts_deleted),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(0, AppDataManager.getInstance().getNoOfTimesAppOpened());
    }

    @Test
    public void theBackArrowLeavesUnlessADeleteRuns() {
        DeleteAllContactsActivity screen = open(0, 3);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        View back = null;
        // The toolbar's navigation button is an ImageButton child; the loop keeps the last one it
        // finds.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            back = toolbar.getChildAt(i) instanceof ImageButton ? toolbar.getChildAt(i) : back;
        }
        List<Runnable> background = new ArrayList<Runnable>();
        // Background tasks are collected in the list instead of running, so the delete stays in
        // progress until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        screen.findViewById(R.id.deleteBtn).performClick();
        TestDevice.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // While the delete is still running, back is ignored and the screen stays open.
        back.performClick();
        assertFalse(screen.isFinishing());
        // Running the queued task and then idling completes the delete, after which back does
        // leave.
        background.get(0).run();
        TestDevice.idle(0);
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theBannerShowsOnlyWhenAnAdLoads() {
        DeleteAllContactsActivity screen = open(0, 3);
        // Calling the listener's callbacks directly shows that a loaded ad makes the banner
        // visible and a failed load hides it again.
        AdListenerAdapter banner = new AdListenerAdapter(screen);
        banner.onAdLoaded();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        banner.onAdFailedToLoad(3);
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
    }
}

/*
 * Robolectric tests of the two contact lists. TestDevice sets up accounts with raw contacts,
 * AppDataManager reads them per account, and ContactsActivity shows live contacts in the first tab
 * and deleted ones in the second. Each test starts from a reset device, and most grant every
 * permission before adding accounts; one test denies GET_ACCOUNTS to show its effect. Lists are
 * compared as whole text rows, header rows included.
 */
package com.nortevia.allcontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.nortevia.allcontactsremover.ui.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contacts.AppDataManager;
import app.contacts.ContactAccount;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so accounts or manager state left by an earlier test cannot leak
        // into its counts.
        TestDevice.reset();
    }

    /**
     * Builds the activity through its full lifecycle, then idles so that work queued by the launch
     * has run before the caller reads the lists.
     */
    static ContactsActivity openContacts() {
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        TestDevice.idle(0);
        return contacts;
    }

    /** Flags the account's raw contacts deleted, as a plain delete does. */
    static void flagDeleted(String name, String type) {
        // Putting the account name and type in as query parameters limits the delete to that one
        // account's raw contacts.
        Uri account = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(RawContacts.ACCOUNT_NAME, name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, type).build();
        TestDevice.app().getContentResolver().delete(account, null, null);
    }

    @Test
    public void bothTabsListTheAccountsWithTheirCounts() {
        TestDevice.grantAll();
        TestDevice.addAccount("alex@mail.example", "com.example.mail", "Mail Sync", 3);
        TestDevice.addAccount("sam@office.example", "com.example.office", "Office", 5);
        TestDevice.addAccount("old@chat.example", "com.example.chat", "Chat", 2);
        TestDevice.addAccount("none@empty.example", "com.example.empty", "Empty", 0);
        // Chat's two contacts become deleted, so Chat leaves the first tab and is the only account
        // in the second.
        flagDeleted("old@chat.example", "com.example.chat");

        ContactsActivity contacts = openContacts();
        ListView normal = TestDevice.list(contacts, 0);
        // Accounts are ordered by count, largest first, and the empty account is left out. All
        // Contacts sums 5 + 3 = 8 live contacts, and each name shown is the one derived from the
        // app label.
        assertEquals(Arrays.asList("Phone book", "All Contacts 8", "Accounts",
                "Office sam@office.example 5", "Mail alex@mail.example 3"), TestDevice.rows(normal));
        // Row 3 is Office, the first account after the Phone book, total and Accounts rows.
        ImageView icon = normal.getAdapter().getView(3, null, normal).findViewById(R.id.accountIcon);
        // The icon is a flat colour drawable, and the test pins its exact ARGB value.
        assertEquals(0xFF2E7D32, ((android.graphics.drawable.ColorDrawable) icon.getDrawable()).getColor());
        // Here All Contacts shows 2, the sum of this tab's own rows, not the manager's live total.
        assertEquals(Arrays.asList("Phone book", "All Contacts 2", "Accounts", "Chat old@chat.example 2"),
                TestDevice.rows(TestDevice.list(contacts, 1)));
    }

    @Test
    public void theDisplayNameIsTheAppLabelsFirstWordOrThePhoneOrSimName() {
        TestDevice.grantAll();
        TestDevice.addAccount("alex@mail.example", "com.example.mail", "Mail Sync", 1);
        // As the expected list shows, the names PHONE, Phone and SIM2 map to Phone or SIM whatever
        // the app label says. Other accounts take the first word of their label, so Mail Sync
        // becomes Mail.
        TestDevice.addAccount("PHONE", "com.example.phone", "Contacts", 1);
        TestDevice.addAccount("SIM2", "com.example.sim", "Card", 1);
        TestDevice.addAccount("Phone", "com.example.dialer", "Phone Book", 1);
        TestDevice.addAccount("me@notes.example", "com.example.notes", "Notes", 1);
        AppDataManager manager = AppDataManager.getInstance();
        // The false flag asks for the live-contact read; the other tests pass true to fill the
        // deleted list.
        manager.readContactAccountWise(null, false);
        List<String> names = new ArrayList<String>();
        for (ContactAccount account : manager.getVisibleAccounts()) {
            names.add(account.getAccountName() + "=" + account.getDisplayName());
        }
        // Sorting with null uses the natural String order, uppercase before lowercase, so the
        // assertion does not depend on the manager's order.
        names.sort(null);
        assertEquals(Arrays.asList("All Contacts=All Contacts", "PHONE=Phone", "Phone=Phone", "SIM2=SIM",
                "alex@mail.example=Mail", "me@notes.example=Notes"), names);
    }

    @Test
    public void eachListCountsOnlyItsOwnRows() {
        TestDevice.grantAll();
        TestDevice.addAccount("a@one.example", "com.example.one", "One", 4);
        TestDevice.addAccount("b@two.example", "com.example.two", "Two", 1);
        TestDevice.addAccount("c@three.example", "com.example.three", "Three", 2);
        flagDeleted("c@three.example", "com.example.three");
        AppDataManager manager = AppDataManager.getInstance();
        // Both reads run on the same manager: false fills the visible list and true the deleted
        // one, and the second read leaves the first list intact.
        manager.readContactAccountWise(null, false);
        manager.readContactAccountWise(null, true);
        // The total is 4 + 1 = 5 live contacts. Account c's two deleted contacts count neither in
        // that total nor in the list.
        assertEquals(Arrays.asList("All Contacts:5", "a@one.example:4", "b@two.example:1"),
                counts(manager.getVisibleAccounts()));
        // The all-contacts entry counts live contacts in both lists; the Advanced tab sums its rows.
        assertEquals(Arrays.asList("All Contacts:5", "c@three.example:2"), counts(manager.getDeletedAccounts()));
    }

    @Test
    public void accountsWithTheSameCountKeepTheirOrderOnEachRead() {
        TestDevice.grantAll();
        TestDevice.addAccount("a@one.example", "com.example.one", "One", 2);
        TestDevice.addAccount("b@two.example", "com.example.two", "Two", 2);
        AppDataManager manager = AppDataManager.getInstance();
        manager.readContactAccountWise(null, false);
        List<String> expected = Arrays.asList("All Contacts:4", "a@one.example:2", "b@two.example:2");
        // Both accounts have 2 contacts, so the tie must keep the order in which they were added,
        // and reading the list again must not reshuffle it.
        assertEquals(expected, counts(manager.getVisibleAccounts()));
        assertEquals(expected, counts(manager.getVisibleAccounts()));
    }

    /**
     * Formats each account as name:count, so a whole list is compared in one assertion, order
     * included.
     */
    private static List<String> counts(List<ContactAccount> accounts) {
        List<String> counts = new ArrayList<String>();
        for (ContactAccount account : accounts) {
            counts.add(account.getAccountName() + ":" + account.getContactCount());
        }
        return counts;
    }

    @Test
    public void withoutContactsOrWithoutAccountsAccessTheTabsShowTheEmptyView() {
        TestDevice.grantAll();
        // The only account has no contacts and is dropped, so both tabs have no rows at all and
        // show their empty view instead.
        TestDevice.addAccount("none@empty.example", "com.example.empty", "Empty", 0);
        ContactsActivity contacts = openContacts();
        for (int tab = 0; tab < 2; tab++) {
            assertEquals(0, TestDevice.list(contacts, tab).getAdapter().getCount());
            assertEquals(View.VISIBLE, TestDevice.list(contacts, tab).getEmptyView().getVisibility());
        }
    }

    @Test
    public void withoutGetAccountsBothListsStayEmpty() throws Exception {
        TestDevice.grantAll();
        // Denied after grantAll, so only this permission is missing. The account still exists, yet
        // neither list shows even the header rows.
        shadowOf(TestDevice.app()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        TestDevice.addAccount("a@one.example", "com.example.one", "One", 4);
        ContactsActivity contacts = openContacts();
        assertEquals(0, TestDevice.list(contacts, 0).getAdapter().getCount());
        assertEquals(0, TestDevice.list(contacts, 1).getAdapter().getCount());
    }

    @Test
    public void switchingTabsReloadsWhenTheManagerIsBusy() {
        TestDevice.grantAll();
        TestDevice.addAccount("a@one.example", "com.example.one", "One", 4);
        ContactsActivity contacts = openContacts();
        TabLayout tabs = contacts.findViewById(R.id.tabs);
        // Flagged after the lists were loaded, so the second tab's data is stale until something
        // reads again.
        flagDeleted("a@one.example", "com.example.one");

        tabs.getTabAt(1).select();
        TestDevice.idle(0);
        // A plain tab switch does not read again: tab 1 still shows nothing, although a@one's
        // contacts are now deleted.
        assertEquals(0, TestDevice.list(contacts, 1).getAdapter().getCount());
        tabs.getTabAt(0).select();

        // Marking the manager busy makes the next switch read again, and that reload clears the
        // flag, as the next assertion checks.
        AppDataManager.getInstance().setBusy(true);
        tabs.getTabAt(1).select();
        TestDevice.idle(0);
        assertEquals(false, AppDataManager.getInstance().isBusy());
        assertEquals(Arrays.asList("Phone book", "All Contacts 4", "Accounts", "One a@one.example 4"),
                TestDevice.rows(TestDevice.list(contacts, 1)));
    }
}

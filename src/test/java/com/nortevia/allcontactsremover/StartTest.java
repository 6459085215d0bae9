package com.nortevia.allcontactsremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.nortevia.allcontactsremover.ui.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
    }

    /** The activity that the launcher intent names, created and resumed. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws Exception {
        Intent launch = TestDevice.app().getPackageManager().getLaunchIntentForPackage(TestDevice.app().getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    static ContactsActivity open(Intent intent) {
        return Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
    }

    @Test
    public void splashWithAllPermissionsOpensTheContactsScreen() throws Exception {
        TestDevice.grantAll();
        Activity splash = launch();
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
}

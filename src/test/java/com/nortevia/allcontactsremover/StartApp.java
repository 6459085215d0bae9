/*
 * Runs the real start-up path once and prints each step. It launches the splash and lets its timer
 * run out, then grants everything the splash asked for and answers its permission request. Finally
 * it opens the screen that follows and walks both tabs, printing their rows, or the no-contacts
 * message when a tab is empty.
 */
package com.nortevia.allcontactsremover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.nortevia.allcontactsremover.ui.ContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, under Robolectric, on a device with a few accounts (the
 * contacts store and the ad SDK are the stand-ins from stubs/), and prints what its screens show.
 * Not part of the test run: README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestDevice.reset();
        TestDevice.addAccount("alex@mail.example", "com.example.mail", "Mail Sync", 12);
        TestDevice.addAccount("PHONE", "com.example.phone", "Contacts", 5);
        TestDevice.addAccount("SIM1", "com.example.sim", "SimCard", 2);
        Activity splash = StartTest.launch().get();
        System.out.println("Splash: " + splash.getClass().getSimpleName());
        // 1500 ms of simulated time lets the splash timer finish, which is when the missing
        // permissions are requested.
        TestDevice.idle(1500);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("Asks for " + asked.length + " permissions; all granted");
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        TestDevice.grantAll();
        // A new int array holds only zeros, and zero is PERMISSION_GRANTED, so every permission in
        // the result reads as granted.
        int[] granted = new int[asked.length];
        splash.onRequestPermissionsResult(1111, asked, granted);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent the splash started after the result is opened as the contacts screen.
        ContactsActivity contacts = StartTest.open(next);
        TestDevice.idle(100);
        System.out.println("Screen: " + ((Toolbar) contacts.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = contacts.findViewById(R.id.tabs);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            // Selecting each tab and idling lets it load before its rows are read.
            tabs.getTabAt(tab).select();
            TestDevice.idle(100);
            System.out.println("Tab " + tabs.getTabAt(tab).getText() + ":");
            ListView list = TestDevice.list(contacts, tab);
            for (String row : TestDevice.rows(list)) {
                System.out.println("  " + row);
            }
            if (list.getAdapter().getCount() == 0) {
                System.out.println("  (" + contacts.getString(R.string.msg_no_contacts) + ")");
            }
        }
    }
}

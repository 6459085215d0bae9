/*
 * Lists the contact accounts in the manager's deleted list and opens the delete screen when a row
 * with contacts is tapped. The first onCreateView inflates the layout, requests an ad and starts
 * an AdvancedLoadTask. When that background read finishes, refreshList runs on the UI thread,
 * attaches the adapter once and rebuilds listItems. listItems is shared by the list builder, the
 * adapter and the click handler: String entries are shown as disabled section labels and
 * ContactAccount entries as tappable rows. Later reads start from onResume and tabChanged, and
 * only while the manager reports busy.
 */
package com.nortevia.allcontactsremover.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import application.DeleteAllContacts;

import app.contacts.AppDataManager;
import app.contacts.ContactAccount;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.nortevia.allcontactsremover.R;
import com.nortevia.allcontactsremover.custom.ReadCallback;
import com.nortevia.allcontactsremover.custom.AdListenerAdapter;
import com.nortevia.allcontactsremover.custom.AdVisibilityListener;
import com.nortevia.allcontactsremover.custom.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Account list whose rows open DeleteAllContactsActivity with isPermanantDelete set to true. Rows
 * come from the manager's deleted accounts, and readContactAccountWise is called with true.
 */
public class AdvancedContactsDeleteFragment
        extends androidx.fragment.app.Fragment
        implements AdapterView.OnItemClickListener,
        DialogInterface.OnClickListener, ReadCallback, AdVisibilityListener {


    private ListView listView;
    private AdvancedContactsAdapter adapter;
    /**
     * Raw mixed list whose positions match the ListView rows: String items are section labels and
     * ContactAccount items are account rows.
     */
    private ArrayList listItems;
    private AppDataManager contactsManager;
    private ContactsActivity activity;
    private Context context;
    private LayoutInflater inflater;
    private AdView adView;
    private ProgressDialog progressDialog;
    /**
     * Kept across onCreateView calls so that the layout, the ad and the first load are set up once
     * per fragment instance; ensureViews also uses it to recover listView.
     */
    private View rootView = null;

    /**
     * Only the first call inflates and starts a load; later calls return the cached rootView
     * unchanged. The host activity must be a ContactsActivity, or the cast throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_advanced_contacts_delete, container, false);
            setHasOptionsMenu(true);
            this.listView = rootView.findViewById(R.id.phoneBookContacts);
            this.adView = rootView.findViewById(R.id.adView);

            this.contactsManager = AppDataManager.getInstance();
            this.activity = (ContactsActivity) getActivity();

            this.contactsManager.lockScreenOrientation(activity);

            this.inflater = LayoutInflater.from(this.activity);

            setupView();
        }
        return this.rootView;
    }


    private void setupView() {

        // Section labels are later read through this application context, not through the
        // activity.
        this.context = DeleteAllContacts.getAppContext();

        View emptyView = rootView.findViewById(R.id.noContacts);
        // AdapterView shows noContacts in place of the list while the adapter is absent or empty,
        // for example when setListItems leaves listItems empty.
        this.listView.setEmptyView(emptyView);

        // The list must exist before setupAds starts the load, because the load's completion
        // refills it.
        this.listItems = new ArrayList();
        setupAds();
        setItemClickListener();
    }


    /**
     * A new task is made on every call because an AsyncTask instance can be executed only once.
     */
    private void loadContacts() {
        AdvancedLoadTask task = new AdvancedLoadTask();
        task.execute();
    }


    private void setupAds() {
        this.adView.setAdListener(new AdListenerAdapter(this));

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        this.adView.loadAd(adRequest);

        // The first contact read is started here, right after the ad request, so creating the view
        // always triggers a load.
        loadContacts();
    }


    /**
     * Runs on the UI thread after each background read. The adapter and its click listener are
     * attached only the first time; later calls reuse them, refill listItems and notify the
     * adapter.
     */
    private void refreshList() {
        ensureViews();
        if (adapter == null) {
            adapter = new AdvancedContactsAdapter();
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
        }
        setListItems();
        adapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds listItems from scratch in this order: the phone-book label, the phone-book entry,
     * the accounts label, then the sorted deleted accounts that have contacts.
     */
    private void setListItems() {
        this.listItems.clear();

        DebugLog.log("in  setListItems");

        // 9999 is the id of the phone book entry
        ContactAccount contactAccount = this.contactsManager.getContactAccountById(9999, true);

        // If the manager has no such entry yet, it is asked to add all contacts to its deleted
        // list and the lookup is repeated; if the entry is still missing, listItems stays empty.
        if (contactAccount == null) {
            this.contactsManager.addAllContactsToDeleted();
        }

        contactAccount = this.contactsManager.getContactAccountById(9999, true);

        if (contactAccount != null) {

            // The phone-book entry's count is recomputed from the deleted accounts before the zero
            // check below.
            this.countContacts(contactAccount);

            // With no deleted contacts, listItems stays empty, so neither label shows and the
            // empty view appears.
            if (contactAccount.getContactCount() == 0) {
                return;
            }

            this.listItems.add(this.context.getString(R.string.section_phonebook_lbl));
            this.listItems.add(contactAccount);
            this.listItems.add(this.context.getString(R.string.section_account_lbl));

            ArrayList deletedAccounts = this.contactsManager.getDeletedAccounts();

            if (deletedAccounts != null) {

                // Collections.sort uses natural ordering, so each element must be a Comparable
                // ContactAccount or the sort throws ClassCastException.
                Collections.sort(deletedAccounts);

                for (int index = 0; index < deletedAccounts.size(); index++) {
                    ContactAccount selectedAccount = (ContactAccount) deletedAccounts.get(index);
                    // The phone-book entry is skipped because it was already added under its own
                    // label, and accounts with no contacts are left out. For example, deleted
                    // accounts A(3), B(0) and 9999 add only A.
                    if ((selectedAccount.getId() != 9999)
                            && (selectedAccount.getContactCount() > 0)) {
                        this.listItems.add(selectedAccount);
                    }
                }
            }

            // This loop only logs the items; the list is not changed.
            Iterator iterator = this.listItems.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                DebugLog.log("listItem : " + item);
            }
        }
    }

    private void setItemClickListener() {
        this.listView.setOnItemClickListener(this);
    }


    @Override
    public void onDestroy() {
        // Releases the ad and closes any progress dialog that is still open before the fragment
        // goes away.
        if (this.adView != null) {
            this.adView.destroy();
        }
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
        // Unlike tabChanged, this leaves the busy flag set, so each resume starts another read for
        // as long as the flag stays set.
        this.reloadIfNeeded();
    }

    /**
     * Reached through the AdVisibilityListener passed to the ad listener. GONE, unlike INVISIBLE,
     * also frees the ad's space in the layout.
     */
    @Override
    public void setAdVisible(boolean visible) {
        if (visible) {
            this.adView.setVisibility(View.VISIBLE);
        } else {
            this.adView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the fragment is detached; otherwise it reloads only when the manager is
     * busy.
     */
    public void reloadIfNeeded() {
        if ((isAdded())) {
            ensureViews();
            if ((this.contactsManager != null) && ((this.contactsManager.isBusy()))) {
                this.loadContacts();
            }
        }
    }

    /**
     * Starts a read when the manager is busy and then clears the flag at once, before the read
     * finishes. Further tab changes do not reload until the flag is set again.
     */
    public void tabChanged() {
        if ((isAdded())) {
            DebugLog.log("In tabChanged of AdvancedContactsDeleteFragment : ");
            ensureViews();
            if ((this.contactsManager != null) && ((this.contactsManager.isBusy()))) {
                this.loadContacts();
                this.contactsManager.setBusy(false);
            }
        }
    }

    public void onTabHidden() {
    }

    /**
     * Fills in any field that is still null, and only while isAdded() holds. Without an activity, the
     * context falls back to the application context and the inflater is built from it.
     */
    private void ensureViews() {
        if (!(isAdded())) {
            return;
        }
        if (this.activity == null) {
            this.activity = ((ContactsActivity) getActivity());
        }

        if (this.contactsManager == null) {
            this.contactsManager = AppDataManager.getInstance();
        }
        if (this.context == null) {
            this.context = (this.activity == null ? DeleteAllContacts.getAppContext() : getActivity());
        }
        if (this.inflater == null) {
            Context localContext = (this.activity == null ? this.context : this.activity);
            this.inflater = LayoutInflater.from(localContext);
        }
        // listView can be recovered only after onCreateView has created rootView.
        if ((this.listView == null) && (this.rootView != null)) {
            this.listView = this.rootView.findViewById(R.id.phoneBookContacts);
        }
    }

    /**
     * Resets the account's count to 0, then sets it to the sum of the counts of every non-null
     * deleted account. The reset comes first so that, if this account is itself in the list, its
     * old total is not added again. For example, a stale count of 8, with accounts of 3 and 5 plus
     * itself, gives 0+3+5=8, not 16.
     */
    private void countContacts(ContactAccount selectedAccount) {
        int totalContacts = 0;
        selectedAccount.setContactCount(totalContacts);

        ArrayList deletedAccounts = this.contactsManager.getDeletedAccounts();

        if (deletedAccounts != null) {

            for (int index = 0; index < deletedAccounts.size(); index++) {
                ContactAccount account = (ContactAccount) deletedAccounts.get(index);
                if (account != null) {
                    totalContacts = totalContacts + account.getContactCount();
                    DebugLog.log("contacts count :" + account.getContactCount());
                }
            }
        }
        selectedAccount.setContactCount(totalContacts);
    }

    /**
     * At most one dialog exists: a new one is made only while the field is null, and the user
     * cannot cancel it. Nothing is shown if isAdded() fails or the activity is finishing.
     */
    private void showProgress(String titleString, String message) {
        if ((isAdded())) {
            if ((this.activity != null)
                    && (!(this.activity.isFinishing()))) {

                if (this.progressDialog == null) {
                    this.progressDialog = ProgressDialog.show(this.activity, titleString, message);
                    this.progressDialog.setCancelable(false);
                }
            }
        }
    }


    /**
     * The field is cleared only after a showing dialog is dismissed; clearing it lets the next
     * showProgress create a new dialog.
     */
    private void dismissProgress() {
        if ((isAdded())) {
            if (this.activity != null) {
                if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            }
        }
    }


    /**
     * The adapter's isEnabled disables label rows, so a clicked position holds a ContactAccount.
     * The delete screen receives the account id under "id"; an account with no contacts opens
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ContactAccount account = (ContactAccount) this.listItems.get(position);

        if (account.getContactCount() > 0) {
            int selectedId = account.getId();

            Intent myIntent = new Intent(this.activity, DeleteAllContactsActivity.class);

            myIntent.putExtra("id", selectedId);

            myIntent.putExtra("isPermanantDelete", true);

            startActivity(myIntent);
        }
    }

    /**
     * Needed by DialogInterface.OnClickListener; no dialog button is handled here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * readContactAccountWise runs on a background thread. onPreExecute and onPostExecute run on the UI
     * thread around it.
     */
    private class AdvancedLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void[] params) {
            // The fragment is passed as the ReadCallback, and true matches the true used in the
            // getContactAccountById lookups.
            contactsManager.readContactAccountWise(AdvancedContactsDeleteFragment.this, true);
            return null;
        }

        /**
         * refreshList runs even if the fragment has been detached meanwhile; ensureViews then
         * returns early and the fields already cached are used.
         */
        protected void onPostExecute(Void result) {
            refreshList();
            AdvancedContactsDeleteFragment.this.dismissProgress();

            if ((isAdded())
                    && (AdvancedContactsDeleteFragment.this.activity != null)) {
                AdvancedContactsDeleteFragment.this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog and window flag are set only while isAdded() holds and an activity
            // exists. onPostExecute undoes both under the same checks.
            if ((isAdded())
                    && (AdvancedContactsDeleteFragment.this.activity != null)) {
                // Both texts are read through the application context that setupView stored.
                AdvancedContactsDeleteFragment.this.showProgress(context.getString(R.string.alert_title_msg),
                        context.getString(R.string.msg_reading_contacts));
                AdvancedContactsDeleteFragment.this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Reads listItems directly instead of a copy, so refreshList only has to call
     * notifyDataSetChanged after each rebuild.
     */
    private class AdvancedContactsAdapter extends BaseAdapter {
        public AdvancedContactsAdapter() {
        }

        public int getCount() {
            return AdvancedContactsDeleteFragment.this.listItems.size();
        }

        public Object getItem(int index) {
            return AdvancedContactsDeleteFragment.this.listItems.get(index);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only account rows (type 1) can be clicked. For example, items [label, phone book, label,
         * A] give enabled flags false, true, false, true.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = AdvancedContactsDeleteFragment.this.listItems.get(position);
            if (item instanceof String) {
                return 0;
            }
            return 1;
        }

        /**
         * Two view types make the ListView hand back only a recycled view of the same layout, so
         * the holder in its tag always has the fields that case needs.
         */
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * A layout is inflated only when no recycled view is given; its holder is stored as the
         * tag so later binds skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder tag = null;
            Object item = AdvancedContactsDeleteFragment.this.listItems.get(position);
            switch (getItemViewType(position)) {
                case 0:
                    TextView label = null;
                    if (view == null) {
                        view = AdvancedContactsDeleteFragment.this.inflater.inflate(R.layout.cell_lbl, null);
                        tag = new ViewHolder();
                        tag.label = view.findViewById(R.id.lbl);
                        view.setTag(tag);
                    } else {
                        tag = (ViewHolder) view.getTag();
                    }
                    label = tag.label;
                    label.setText((String) item);
                    break;
                case 1:
                    if (view == null) {
                        view = AdvancedContactsDeleteFragment.this.inflater.inflate(R.layout.cell_account_name, null);
                        tag = new ViewHolder();
                        tag.accountName = view.findViewById(R.id.accountNameTxt);
                        tag.accountDisplayName = view.findViewById(R.id.accountDisplayNameTxt);
                        tag.count = view.findViewById(R.id.countTxt);
                        tag.icon = view.findViewById(R.id.accountIcon);
                        view.setTag(tag);
                    } else {
                        tag = (ViewHolder) view.getTag();
                    }
                    ContactAccount account = (ContactAccount) item;
                    // The phone-book entry hides its account-name line. Other rows must set it
                    // back to VISIBLE, because a recycled view may still have it GONE.
                    if (account.getId() == 9999) {
                        tag.accountName.setVisibility(TextView.GONE);
                    } else {
                        tag.accountName.setVisibility(TextView.VISIBLE);
                    }
                    String count = Integer.toString(account.getContactCount());
                    tag.count.setText(count);
                    Drawable icon = account.getIcon();
                    tag.icon.setImageDrawable(icon);
                    tag.accountName.setText(account.getAccountName());
                    tag.accountDisplayName.setText(account.getDisplayName());
            }


            return view;
        }

        /**
         * Filled with either the label field alone or the four account-row fields, depending on
         * which layout it was made for.
         */
        private class ViewHolder {
            TextView label;
            TextView accountDisplayName;
            TextView accountName;
            TextView count;
            ImageView icon;

            private ViewHolder() {
            }
        }
    }
}

/*
 * Lists the contact accounts in the manager's visible list and opens the delete screen for a
 * tapped account that has contacts. The first onCreateView inflates the layout, requests an ad and
 * starts a NormalLoadTask. When the read finishes, refreshAdapter runs on the UI thread, attaches
 * the adapter once and rebuilds listItems. The builder, the adapter and onItemClick all share
 * listItems: String entries become disabled section labels and ContactAccount entries become
 * tappable rows. Later reads start from onResume and tabChanged only while the manager's busy flag
 * is set.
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
import java.util.Iterator;

/**
 * Account list built from the manager's visible accounts. Rows open DeleteAllContactsActivity with
 * isPermanantDelete false, and readContactAccountWise is called with false.
 */
public class NormalContactsDeleteFragment extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener,
        DialogInterface.OnClickListener, ReadCallback, AdVisibilityListener {
    private ListView listView;
    private NormalContactsAdapter adapter;
    /**
     * Positions match the ListView rows; String items are section labels and ContactAccount items
     * are account rows.
     */
    private ArrayList listItems;
    private AppDataManager contactsManager;
    private ContactsActivity activity;
    private Context context;
    private LayoutInflater inflater;
    private AdView adView;
    private ProgressDialog progressDialog;
    /**
     * Cached so that repeated onCreateView calls skip inflation, ad setup and the first load;
     * ensureViews also uses it to find listView again.
     */
    private View rootView = null;

    /**
     * Only the first call builds anything; later calls return the cached rootView. The host must
     * be a ContactsActivity, or the cast throws ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.log("In onCreateView of NormalContactsDeleteFragment : ");
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_normal_contacts_delete, container, false);
            setHasOptionsMenu(true);
            this.listView = this.rootView.findViewById(R.id.phoneBookContacts);

            this.adView = this.rootView.findViewById(R.id.adView);

            this.contactsManager = AppDataManager.getInstance();

            this.activity = (ContactsActivity) getActivity();

            this.contactsManager.lockScreenOrientation(this.activity);

            this.inflater = LayoutInflater.from(this.activity);

            setupView();
        }
        return this.rootView;
    }


    private void setupView() {

        this.context = DeleteAllContacts.getAppContext();

        View emptyView = this.rootView.findViewById(R.id.noContacts);
        // AdapterView shows noContacts instead of the list while the adapter is missing or has no
        // items.
        this.listView.setEmptyView(emptyView);

        // Must exist before setupAds starts the load whose completion refills it.
        this.listItems = new ArrayList();
        setupAds();
        setItemClickListener();
    }


    /**
     * A fresh task is made on every call because an AsyncTask instance can run only once.
     */
    private void loadContacts() {
        NormalLoadTask task = new NormalLoadTask();
        task.execute();
    }


    private void setupAds() {
        this.adView.setAdListener(new AdListenerAdapter(this));

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        this.adView.loadAd(adRequest);

        // The first read starts here, so creating the view always triggers a load.
        loadContacts();
    }


    /**
     * Called after each background read. The adapter and click listener are attached only on the
     * first call; later calls refill listItems and notify the adapter.
     */
    private void refreshAdapter() {
        ensureViews();
        if (this.adapter == null) {
            this.adapter = new NormalContactsAdapter();
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this);
        }
        setListItems();
        this.adapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds listItems in this order: the phone-book label, the phone-book entry, the accounts
     * label, then the other visible accounts that have contacts, in the manager's order with no
     * sorting. The phone-book count is used as the manager stores it; it is not recomputed here.
     */
    private void setListItems() {
        this.listItems.clear();


        // 9999 is the id of the phone book entry
        ContactAccount contactAccount = this.contactsManager.getContactAccountById(9999, false);

        // When the manager has no entry yet, it is asked to add all contacts to its visible list
        // and the lookup is repeated.
        if (contactAccount == null) {
            this.contactsManager.addAllContactsToVisible();
        }

        contactAccount = this.contactsManager.getContactAccountById(9999, false);

        // A missing entry or a zero count leaves listItems empty, so the empty view shows and no
        // labels appear.
        if ((contactAccount != null) && (contactAccount.getContactCount() != 0)) {

            if (contactAccount == null) {
                return;
            }

            this.listItems.add(this.context.getString(R.string.section_phonebook_lbl));
            this.listItems.add(contactAccount);
            this.listItems.add(this.context.getString(R.string.section_account_lbl));

            ArrayList visibleAccounts = this.contactsManager.getVisibleAccounts();

            if (visibleAccounts != null) {
                for (int index = 0; index < visibleAccounts.size(); index++) {

                    ContactAccount selectedAccount = (ContactAccount) visibleAccounts.get(index);

                    // The phone-book entry is already listed under its own label, and empty
                    // accounts are dropped. For example, visible accounts 9999, A(4) and B(0) add
                    // only A.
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
        // Frees the ad and closes a progress dialog that is still open before the fragment is
        // destroyed.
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

    /**
     * After the superclass call, ensureViews, the ad view call and the busy-driven reload all run
     * only while isAdded() holds. The busy flag is left set.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isAdded()) {

            ensureViews();

            if (this.adView != null) {
                this.adView.resume();
            }

            if ((this.contactsManager != null) && ((this.contactsManager.isBusy()))) {
                this.loadContacts();
            }
        }
    }

    /**
     * Unlike onResume, this clears the busy flag right after starting the read, so repeated tab
     * switches start one read until the flag is set again.
     */
    public void tabChanged() {
        DebugLog.log("In tabChanged of NormalContactsDeleteFragment : ");
        if ((isAdded())) {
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
     * Fills in null fields, and only while isAdded() holds. Without an activity, the context falls back
     * to the application context.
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
        // listView can only be found again once onCreateView has created rootView.
        if ((this.listView == null) && (this.rootView != null)) {
            this.listView = this.rootView.findViewById(R.id.phoneBookContacts);
        }
    }

    /**
     * Reached through the AdVisibilityListener passed to the ad listener; GONE also removes the
     * ad's space from the layout.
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
     * At most one dialog is kept, because a new one is created only while the field is null. The
     * user cannot cancel it, and nothing is shown when the fragment is detached or the activity is
     * finishing.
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
     * The field is cleared only after dismissing a dialog that is showing, which lets showProgress
     * create the next one.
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
     * Only a ContactAccount with contacts opens the delete screen, with its id under "id". String
     * labels are skipped here and are also disabled in the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Object accountObject = this.listItems.get(position);

        if ((accountObject instanceof ContactAccount)) {

            ContactAccount account = (ContactAccount) accountObject;

            if (account.getContactCount() > 0) {

                int selectedId = account.getId();

                Intent myIntent = new Intent(this.activity, DeleteAllContactsActivity.class);

                myIntent.putExtra("id", selectedId);

                myIntent.putExtra("isPermanantDelete", false);

                startActivity(myIntent);
            }
        }
    }

    /**
     * Needed by DialogInterface.OnClickListener; no dialog button is handled.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * readContactAccountWise runs on a background thread. The list is rebuilt on the UI thread before the
     * dialog closes.
     */
    private class NormalLoadTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void[] params) {
            // The fragment is passed as the ReadCallback, and false matches the false used in the
            // getContactAccountById lookups.
            contactsManager.readContactAccountWise(NormalContactsDeleteFragment.this, false);
            return null;
        }

        /**
         * refreshAdapter also runs if the fragment was detached during the read; ensureViews then
         * returns early and the cached fields are used.
         */
        protected void onPostExecute(Void result) {
            refreshAdapter();
            NormalContactsDeleteFragment.this.dismissProgress();

            if ((isAdded())
                    && (NormalContactsDeleteFragment.this.activity != null)) {

                NormalContactsDeleteFragment.this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog and window flag are set only while isAdded() holds and an activity exists.
            // onPostExecute undoes both.
            if ((isAdded())
                    && (NormalContactsDeleteFragment.this.activity != null)) {
                // Both texts are read through the application context stored by setupView.
                NormalContactsDeleteFragment.this.showProgress(context.getString(R.string.alert_title_msg),
                        context.getString(R.string.msg_reading_contacts));
                NormalContactsDeleteFragment.this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Works on listItems directly, so each rebuild followed by notifyDataSetChanged is enough to
     * update the rows.
     */
    private class NormalContactsAdapter extends BaseAdapter {
        public NormalContactsAdapter() {
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int index) {
            return listItems.get(index);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Only type-1 account rows can be clicked. For example, items [label, phone book, label,
         * A] are enabled as false, true, false, true.
         */
        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }


        @Override
        public int getItemViewType(int position) {
            Object item = listItems.get(position);
            if (item instanceof String) {
                return 0;
            }
            return 1;
        }

        /**
         * With two types, a recycled view always comes from the same layout, so its tagged holder
         * has the fields this case reads.
         */
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * A layout is inflated only when no view is recycled, and its holder is stored as the tag
         * so later binds skip findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {

            View view = convertView;
            ViewHolder viewHolderToRegister = null;
            Object item = listItems.get(position);
            switch (getItemViewType(position)) {
                case 0:
                    TextView label = null;
                    if (view == null) {
                        view = inflater.inflate(R.layout.cell_lbl, null);
                        viewHolderToRegister = new ViewHolder();
                        viewHolderToRegister.label = view.findViewById(R.id.lbl);
                        view.setTag(viewHolderToRegister);
                    } else {
                        viewHolderToRegister = (ViewHolder) view.getTag();
                    }
                    label = viewHolderToRegister.label;
                    label.setText((String) item);
                    break;
                case 1:
                    if (view == null) {
                        view = inflater.inflate(R.layout.cell_account_name, null);
                        viewHolderToRegister = new ViewHolder();
                        viewHolderToRegister.accountName = view.findViewById(R.id.accountNameTxt);
                        viewHolderToRegister.accountDisplayName = view.findViewById(R.id.accountDisplayNameTxt);
                        viewHolderToRegister.count = view.findViewById(R.id.countTxt);
                        viewHolderToRegister.icon = view.findViewById(R.id.accountIcon);
                        view.setTag(viewHolderToRegister);
                    } else {
                        viewHolderToRegister = (ViewHolder) view.getTag();
                    }
                    ContactAccount account = (ContactAccount) item;
                    // The phone-book row hides the account-name line. Other rows reset it to
                    // VISIBLE, because a recycled view may still have it GONE.
                    if (account.getId() == 9999) {
                        viewHolderToRegister.accountName.setVisibility(TextView.GONE);
                    } else {
                        viewHolderToRegister.accountName.setVisibility(TextView.VISIBLE);
                    }
                    Drawable icon = account.getIcon();
                    viewHolderToRegister.icon.setImageDrawable(icon);
                    viewHolderToRegister.accountName.setText(account.getAccountName());
                    viewHolderToRegister.accountDisplayName.setText(account.getDisplayName());
                    String count = Integer.toString(account.getContactCount());
                    viewHolderToRegister.count.setText(count);
            }


            return view;
        }

        /**
         * Filled with either the label alone or the four account-row views, depending on the
         * layout it was made for.
         */
        private class ViewHolder {
            TextView label;
            TextView accountName;
            TextView accountDisplayName;
            TextView count;
            ImageView icon;

            private ViewHolder() {
            }
        }
    }
}

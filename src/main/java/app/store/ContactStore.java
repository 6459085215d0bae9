/*
 * Asks the system's connectivity service on every call whether an active network exists and is
 * connected. The rating-dialog check asks the very same question, so the two answers always agree.
 */
package app.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the app store, which the interstitial and the rating page need, can be reached:
 * that is, whether the device has an active, connected network. Read from the system on each call.
 */
public class ContactStore {

	private final Context context;

	public ContactStore(Context context) {
		this.context = context;
	}

	public boolean isReady() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// No active network comes back as null, which counts as offline rather than failing.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public boolean isRatingDialogAllowed() {
		return isReady();
	}
}

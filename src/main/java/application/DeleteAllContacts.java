/*
 * Stores the application context in a static field when the process starts. Static code can reach
 * it later, and before onCreate runs the getter returns null.
 */
package application;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps the application context for code that has no Context of its
 * own, such as AppDataManager and the list fragments.
 */
public class DeleteAllContacts extends Application {

	private static Context appContext;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}
}

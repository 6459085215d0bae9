package app.contacts;

import android.graphics.drawable.Drawable;

/**
 * Class to hold user account Info for which contact items are displayed
 *
 */
public class ContactAccount implements Comparable<ContactAccount> {

	/**
	 * -1 until assigned. 9999 marks the all-contacts entry, and readContactAccountWise gives other
	 * accounts their list index.
	 */
	private int id = -1;
	private String accountType;
	private String accountName = "";
	private String displayName = "";
	private Drawable icon;

	/**
	 * Set by readContactAccountWise; compareTo orders by it.
	 */
	private int contactCount = 0;
	
	
	// Accounts with more contacts sort first.
	@Override
	public int compareTo(ContactAccount item) {

		// Returns 1 when this account has fewer contacts than item, 0 when both have as many,
		// otherwise -1; a null item gives 0.
		int returnValue = -1;

		if (item == null)
			returnValue = 0;
		else {
			if (contactCount < item.getContactCount())
				returnValue = 1;
			else if (contactCount == item.getContactCount())
				returnValue = 0;

		}

		return returnValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}
	
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the icon
	 */
	public Drawable getIcon() {
		return icon;
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() {
		return this.accountName;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountType() {
		return this.accountType;
	}
	
	
	public int getContactCount() {
		return contactCount;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
}

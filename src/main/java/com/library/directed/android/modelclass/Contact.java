package com.library.directed.android.modelclass;

/**
 * One e-mail row of the phone's contacts as shown in the contact pickers: the address, the
 * contact's display name and whether its check box is ticked.
 */
public class Contact {

	private String email;
	private String name;
	private boolean selected;

	public Contact(String email, String name, boolean selected) {
		this.email = email;
		this.name = name;
		this.selected = selected;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

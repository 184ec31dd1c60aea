package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A phone-book or Facebook contact as returned by check_contacts and check_facebook, with the
 * matching app user. A registered contact carries a full user; an unregistered one carries a user
 * whose id is "". The local phone-book id and the invited flag are set by the screens.
 */
public class AddressContact implements Serializable {
	private String name, email, fbuid;

	private User user;

	private boolean invited = false;

	private long id;

	/**
	 * @param obj
	 *            for contact object; a missing name, email or fbuid yields "", a missing user
	 *            leaves it null. Parse errors are logged, not thrown
	 */
	public AddressContact(JSONObject obj) {
		// One try wraps every field, so the first value that throws leaves the later fields unset.
		try {

			if (obj.has("name")) {
				name = obj.getString("name");
			} else {
				name = "";
			}

			if (obj.has("email")) {
				email = obj.getString("email");
			} else {
				email = "";
			}

			if (obj.has("fbuid")) {
				fbuid = obj.getString("fbuid");
			} else {
				fbuid = "";
			}

			if (obj.has("user")) {
				user = new User(obj.getJSONObject("user"));
			} else {
				user = null;
			}
			// No else branch: the field initializer false stays when the key is absent.
			if (obj.has("invited")) {
				invited = obj.getBoolean("invited");
			}

		} catch (Exception e) {
			DebugHelper.printException(e);
		}
	}

	/**
	 * Local phone-book id used to find the contact's photo; 0 until setId is called.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getFbuid() {
		return fbuid;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}
}

package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One row of a followers or following list: the follow entry's user, parsed from the object under
 * "user".
 */
public class UserFollowing implements Serializable {

	private User user;

	/**
	 * @param obj
	 *            for follow object; a missing user leaves it null. Parse errors are logged, not
	 *            thrown
	 */
	public UserFollowing(JSONObject obj) {
		try {

			if (obj.has("user")) {
				user = new User(obj.getJSONObject("user"));
			} else {
				user = null;
			}

		} catch (Exception e) {
			DebugHelper.printException(e);
		}
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}

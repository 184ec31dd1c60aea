/*
 * Holds one user's profile as read from a server JSON object. The constructor copies each known
 * key into a field. Most absent keys become an empty string, while an absent push_enabled or
 * image_path becomes null, an absent allow_sending becomes 0 and an absent follow flag stays
 * false. After construction, only the two follow flags can change, through their setters. Every
 * other value is exposed through getters only. Implementing Serializable lets instances be written
 * with Java serialization.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {
	/**
	 * Every profile value is kept as the string the server sent, including active, created_on and
	 * push_enabled. None are converted to numbers, dates or booleans here.
	 */
	private String id, ip_address, username, salt, email, activation_code,forgotten_password_code,
			forgotten_password_time, remember_code, created_on, last_login,
			active, first_name, last_name, company, phone, fbuid, image,
			push_enabled, image_path;

	/**
	 * Initialised to false, so an object without these keys, or a parse that fails before reaching
	 * them, leaves both flags false.
	 */
	private boolean is_following=false,is_follower=false;

	private int  allow_sending=0;

	/**
	 * @param obj
	 *            for user object; parse errors are logged, not thrown
	 */
	public User(JSONObject obj) {
		// One try block covers every read, so the first exception ends parsing. That field and
		// every field after it in this order keep their Java defaults, which is null for strings
		// rather than the empty string used for absent keys. For example, if reading email fails,
		// email through image_path are null and both flags are false, while id, ip_address,
		// allow_sending, username and salt are already set.
		try {

			if (obj.has("id")) {
				id = obj.getString("id");
			} else {
				id = "";
			}

			if (obj.has("ip_address")) {
				ip_address = obj.getString("ip_address");
			} else {
				ip_address = "";
			}
			if (obj.has("allow_sending")) {
				// The value must be readable as an int; otherwise the exception skips username and
				// all later fields.
				allow_sending = obj.getInt("allow_sending");
			} else {
				allow_sending=0;
			}
			if (obj.has("username")) {
				username = obj.getString("username");
			} else {
				username = "";
			}
			if (obj.has("salt")) {
				salt = obj.getString("salt");
			} else {
				salt = "";
			}

			if (obj.has("email")) {
				email = obj.getString("email");
			} else {
				email = "";
			}

			if (obj.has("activation_code")) {
				activation_code = obj.getString("activation_code");
			} else {
				activation_code = "";
			}

			if (obj.has("forgotten_password_code")) {
				forgotten_password_code = obj.getString("forgotten_password_code");
			} else {
				forgotten_password_code = "";
			}

			if (obj.has("forgotten_password_time")) {
				forgotten_password_time = obj.getString("forgotten_password_time");
			} else {
				forgotten_password_time = "";
			}

			if (obj.has("remember_code")) {
				remember_code = obj.getString("remember_code");
			} else {
				remember_code = "";
			}

			if (obj.has("created_on")) {
				created_on = obj.getString("created_on");
			} else {
				created_on = "";
			}

			if (obj.has("last_login")) {
				last_login = obj.getString("last_login");
			} else {
				last_login = "";
			}

			if (obj.has("active")) {
				active = obj.getString("active");
			} else {
				active = "";
			}

			if (obj.has("first_name")) {
				first_name = obj.getString("first_name");
			} else {
				first_name = "";
			}

			if (obj.has("last_name")) {
				last_name = obj.getString("last_name");
			} else {
				last_name = "";
			}

			if (obj.has("company")) {
				company = obj.getString("company");
			} else {
				company = "";
			}

			if (obj.has("phone")) {
				phone = obj.getString("phone");
			} else {
				phone = "";
			}

			if (obj.has("fbuid")) {
				fbuid = obj.getString("fbuid");
			} else {
				fbuid = "";
			}

			if (obj.has("image")) {
				image = obj.getString("image");
			} else {
				image = "";
			}

			if (obj.has("push_enabled")) {
				push_enabled = obj.getString("push_enabled");
			} else {
				// Unlike the keys above, an absent push_enabled or image_path gives null, so
				// callers of those two getters must check for null rather than for an empty
				// string.
				push_enabled = null;
			}

			if (obj.has("image_path")) {
				image_path = obj.getString("image_path");
			} else {
				image_path = null;
			}
			// There is no else branch, so an absent flag keeps its initial value of false.
			if (obj.has("is_following")) {
				is_following = obj.getBoolean("is_following");
			}
			if (obj.has("is_follower")) {
				is_follower = obj.getBoolean("is_follower");
			}

		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a User can come back partly filled. A null
			// obj fails at the first has() call and leaves every string null.
			DebugHelper.printException(e);
		}
	}

	public String getId() {
		return id;
	}

	public String getActivation_code() {
		return activation_code;
	}

	public String getPush_enabled() {
		return push_enabled;
	}

	public String getActive() {
		return active;
	}

	public boolean isIs_follower() {
		return is_follower;
	}

	public boolean isIs_following() {
		return is_following;
	}

	public String getCompany() {
		return company;
	}

	public String getCreated_on() {
		return created_on;
	}

	public String getEmail() {
		return email;
	}

	public String getFbuid() {
		return fbuid;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getForgotten_password_code() {
		return forgotten_password_code;
	}

	public String getForgotten_password_time() {
		return forgotten_password_time;
	}

	public String getImage() {
		return image;
	}

	public String getImage_path() {
		return image_path;
	}

	public String getIp_address() {
		return ip_address;
	}

	public String getLast_login() {
		return last_login;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getPhone() {
		return phone;
	}

	public String getRemember_code() {
		return remember_code;
	}

	public String getSalt() {
		return salt;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * The two follow-flag setters are the only way to change a User after it is built.
	 */
	public void setIs_following(boolean is_following) {
		this.is_following = is_following;
	}

	public void setIs_follower(boolean is_follower) {
		this.is_follower = is_follower;
	}

	/**
	 * Returns 0 both when the key was absent and when parsing stopped before reaching it.
	 */
	public int getAllow_sending() {
		return allow_sending;
	}
}

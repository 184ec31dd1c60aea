/*
 * Holds a contact's profile parsed from a server JSON object, with the same string fields as User
 * but stricter reading. The keys id through image are read without a has() check, so each one must
 * be present. Only image_path and the two follow flags are optional. The check value is not read
 * from JSON; it starts at 0 and is changed only through setCheck. The two follow flags can also
 * change after construction.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class UserContact implements Serializable {
	private String id, ip_address, username, salt, email, activation_code,
			forgotten_password_code, forgotten_password_time, remember_code,
			created_on, last_login, active, first_name, last_name, company,
			phone, fbuid, image, image_path;

	private boolean is_following=false,is_follower=false;

	/**
	 * This stays 0 even when parsing fails early, because the int default is also 0.
	 */
	private int check;

	/**
	 * @param obj
	 *            for user object; parse errors are logged, not thrown
	 */
	public UserContact(JSONObject obj, int request) {
		// A missing required key makes getString throw. The catch then leaves that field and every
		// later one null and both follow flags false, and check stays at 0. For example, a missing
		// email leaves id, ip_address, username and salt set, and email through image_path null.
		try {

			id = obj.getString("id");

			ip_address = obj.getString("ip_address");

			username = obj.getString("username");

			salt = obj.getString("salt");

			email = obj.getString("email");

			activation_code = obj.getString("activation_code");

			forgotten_password_code = obj
					.getString("forgotten_password_code");

			forgotten_password_time = obj
					.getString("forgotten_password_time");

			remember_code = obj.getString("remember_code");

			created_on = obj.getString("created_on");

			last_login = obj.getString("last_login");

			active = obj.getString("active");

			first_name = obj.getString("first_name");

			last_name = obj.getString("last_name");

			company = obj.getString("company");

			phone = obj.getString("phone");

			fbuid = obj.getString("fbuid");

			image = obj.getString("image");

			check = 0;

			// This is the only optional string key. Its absence gives null, not an empty string.
			if (obj.has("image_path")) {
				image_path = obj.getString("image_path");
			} else {
				image_path = null;
			}

			if (obj.has("is_following")) {
				is_following = obj.getBoolean("is_following");
			}
			if (obj.has("is_follower")) {
				is_follower = obj.getBoolean("is_follower");
			}

		} catch (Exception e) {
			// Errors are logged and not rethrown, so callers receive a possibly partial object.
			DebugHelper.printException(e);
		}
	}

	public String getId() {
		return id;
	}

	public int getCheck() {
		return check;
	}

	/**
	 * This is the only way to change check after construction. Any int is accepted.
	 */
	public void setCheck(int check) {
		this.check = check;
	}

	public String getActivation_code() {
		return activation_code;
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
	 * These setters change the follow flags after parsing, whatever the JSON held.
	 */
	public void setIs_following(boolean is_following) {
		this.is_following = is_following;
	}

	public void setIs_follower(boolean is_follower) {
		this.is_follower = is_follower;
	}
}

package com.prilarix.calrevio.model;

/**
 * this class hold user data together with the server response
 * 
 * 
 */
public class UserResponse{
	private User user;
	private Messages response;

	/**
	 * @param user
	 *            user object from the response
	 * @param response
	 *            server response messages
	 */
	public UserResponse(User user, Messages response) {
		this.user = user;
		this.response = response;
	}

	public UserResponse() {
	}

	public User getUser() {
		return user;
	}

	public Messages getResponse() {
		return response;
	}

	public void setResponse(Messages response) {
		this.response = response;
	}

	public void setUser(User user) {
		this.user = user;
	}
}

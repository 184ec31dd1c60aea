package com.prilarix.calrevio.network;

/**
 * this class contain all the app web service paths, each of these is appended
 * to {@link #BASE_URL} to form the complete url
 * 
 */
public interface AppWebServices {
	/**
	 * MAIN URL web service.
	 *
	 * The base url for the API.
	 */
	String BASE_URL = "https://www.service-host.example/api";

	/**
	 * User data web services
	 * */
	String API_USER_LOGIN = "/users/login";
	String API_USER_REGISTER = "/users/register";
	String API_USER_UPDATE = "/users/update";
	/**
	 * Paths ending in "/" expect a value or further segment appended directly after them.
	 */
	String API_USER_INFO = "/users/info/";
	String API_USER_CONTACTS = "/users/check_contacts";
	String API_USER_FACEBOOK = "/users/check_facebook";
	String API_USER_SEND_CONTACTS = "/users/contacts/";
	String API_USER_INVITE = "/users/invite";
	String API_USER_FOLLOW = "/users/follow";
	/**
	 * Example: user 42, page 3 gives "/users/posts/42/3".
	 */
	String API_USER_POSTS = "/users/posts/{user_id}/{page_number}";
	String API_USER_SEARCH = "/users/search/";
	String API_USER_SUGGESTED = "/users/suggested/";
	String API_USER_INVITE_ALL = "/users/invite_all";
	String API_USER_FOLLOW_ALL = "/users/follow_all";
	String API_USER_FOLLOWERS = "/users/followers/{user_id}/";
	String API_USER_FOLLOWING= "/users/following/{user_id}/";
	String API_USER_ALERTS = "/users/alerts/{page_number}";
	String API_USER_ALERTS_COUNT = "/users/alerts_count/";
	String API_USER_FORGOT_PASSWORD = "/users/forgot_password";
	/**
	 * Messages web services
	 * */
	String API_FEED_LIKE = "/messages/like/";
	String API_FEED_DELETE = "/messages/delete_feed";
	String API_FEED_REPORT = "/messages/report/";
	String API_USER_FEEDS = "/messages/feed/{page_number}";
	String API_USER_MESSAGE = "/messages/inbox/{page_number}";
	/**
	 * Same inbox path as API_USER_MESSAGE with a "/refresh" suffix after the page number.
	 */
	String API_USER_REFRESH_MESSAGE = "/messages/inbox/{page_number}/refresh";
	String API_USER_SEND_MESSAGE = "/messages/add/";
	String API_USER_REPLY_MESSAGE = "/messages/reply/";
	String API_MESSAGE_INFO = "/messages/info/{id}";
	String API_MESSAGE_DELETE = "/messages/delete";
	String API_MESSAGE_SHARE = "/messages/share/";
}

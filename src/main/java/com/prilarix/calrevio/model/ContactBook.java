package com.prilarix.calrevio.model;

import java.io.Serializable;

/**
 * 
 * ContactBook used to save contact info
 * 
 *
 */
public class ContactBook implements Serializable
{
	private String name;
	private String email;
	private long photoId;
	
	/**
	 * photoId is stored as given, with no check on its value.
	 */
	public ContactBook(String name, String email, long photoId)
	{
		this.email = email;
		this.name = name;
		this.photoId = photoId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public long getPhotoId() {
		return photoId;
	}
	
}

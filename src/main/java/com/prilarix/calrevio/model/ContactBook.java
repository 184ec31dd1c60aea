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
	private long contactId;
	
	/**
	 * contactId is stored as given, with no check on its value.
	 */
	public ContactBook(String name, String email, long contactId)
	{
		this.email = email;
		this.name = name;
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public long getContactId() {
		return contactId;
	}
	
}

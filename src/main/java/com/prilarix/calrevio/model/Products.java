/*
 * Reads a product's id, order and name from a JSON object; a missing key is logged and leaves that
 * field and the later ones null. There are no setters, so the values are fixed after construction.
 */
package com.prilarix.calrevio.model;

import com.prilarix.calrevio.utility.DebugHelper;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * Products is used to show products
 * 
 *
 */
public class Products implements Serializable
{
	private String id;
	private String order;
	private String name;
	
	public Products(JSONObject mjsonObj)
	{
		try
		{
			this.id = mjsonObj.getString("id");
			this.order = mjsonObj.getString("order");
			this.name = mjsonObj.getString("name");
		}
		catch(Exception e)
		{
			DebugHelper.printException(e);
		}
	}

	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getOrder() {
		return order;
	}
	

}

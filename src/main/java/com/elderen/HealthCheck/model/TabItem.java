/*
 * An immutable pair of a tab's type key and its display name, both fixed by the constructor.
 */
package com.elderen.HealthCheck.model;

public class TabItem
{
	private String type;
	private String name;

	public TabItem(String type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}
}

/*
 * Plain data holder for a user's name, password and coin count.
 */
package com.elderen.user.model;

public class CCUser
{
	public String Username;
	public String Password;
	public int Coin;
}

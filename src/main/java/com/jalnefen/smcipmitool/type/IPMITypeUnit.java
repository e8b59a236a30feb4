/*
 * Declares user-name and password accessors that concrete unit types must implement.
 */
package com.jalnefen.smcipmitool.type;

public abstract class IPMITypeUnit
{

	public abstract String getPW();
	public abstract void setUser(String name);
	public abstract String getUser();
	public abstract void setPW(String name);

}

/*
 * Callback contract that hands back a request's response as one string.
 */
package com.dradavex.ads;

public interface BBBRequestListener 
{
	public void onResponse(String response);
}

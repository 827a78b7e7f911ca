/*
 * Callback that receives a request's whole response as one string.
 */
package com.dradavex.newsflash;

public interface RequestListener
{
	public void onResponse(String response);
}

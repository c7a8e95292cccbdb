/*
 * Ad contract with two calls: setAdview takes a View, remove takes nothing.
 */
package com.ellavel.ad;

import android.view.View;

public interface AdAdapter {

	public void setAdview(View v);
	
	public void remove();

}

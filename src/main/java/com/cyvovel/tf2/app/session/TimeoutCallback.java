/*
 * Callback contract with one method, onTimeout, taking and returning nothing.
 */
package com.cyvovel.tf2.app.session;

public interface TimeoutCallback {
	void onTimeout();
}

/*
 * Callback that receives the credentials string once they have been set.
 */
package com.fenlalio.slavesdk;

public interface CredentialsListener
{
	void onCredentialsSet(String credentials);
}

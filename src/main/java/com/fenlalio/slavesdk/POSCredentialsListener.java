/*
 * Lets the POS request credentials, passing a listener for the answer.
 */
package com.fenlalio.slavesdk;

public interface POSCredentialsListener {

    void askForCredentials(CredentialsListener listener);
}

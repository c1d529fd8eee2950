package com.fenlalio.slavesdk;

interface CompleteListener
{
	void onComplete(int command);

	/**
	 * errorStage is 0 when the terminal reported the error, 1 when the link to the terminal failed.
	 */
	void onError(int stage, int status, int errorStage);
}

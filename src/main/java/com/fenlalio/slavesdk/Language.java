package com.fenlalio.slavesdk;

/**
 * Language of the texts the SDK reports to POSInfoListener.
 */
public enum Language
{
	ENGLISH, DUTCH
}

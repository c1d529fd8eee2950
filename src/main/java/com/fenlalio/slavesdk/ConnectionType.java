/*
 * Lists the two ways to reach the terminal. The getters are package-private, so only SDK code
 * reads the code and name.
 */
package com.fenlalio.slavesdk;

public enum ConnectionType
{
	/**
	 * Each constant pairs a wire code with its display name.
	 */
	BLUETOOTH("1", "BLUETOOTH"), USB("2", "USB");

	private String connectionTypeName;
	private String connectionTypeCode;

	ConnectionType(String connectionTypeCode, String connectionTypeName)
	{
		this.connectionTypeCode = connectionTypeCode;
		this.connectionTypeName = connectionTypeName;
	}

	String getConnectionTypeCode()
	{
		return connectionTypeCode;
	}

	String getConnectionTypeName()
	{
		return connectionTypeName;
	}
}

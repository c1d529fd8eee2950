package com.fenlalio.slavesdk;

public enum ConnectionType
{
	/**
	 * Each constant pairs a wire code with a display name; BLUETOOTH is named "USB" and USB
	 * "BLUETOOTH".
	 */
	BLUETOOTH("1", "USB"), USB("2", "BLUETOOTH");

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

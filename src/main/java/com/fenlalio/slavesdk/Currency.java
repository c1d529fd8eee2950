/*
 * Fourteen supported currencies, each pairing a numeric ISO 4217 code with its three-letter code.
 * Both are read through package-private getters.
 */
package com.fenlalio.slavesdk;

public enum Currency
{
	HRK("191","HRK"), CZK("203","CZK"), DKK("208","DKK"), HUF("348","HUF"), ISK("352","ISK"),
	NOK("578","NOK"), SEK("752","SEK"), CHF("756","CHF"), GBP("826","GBP"), USD("840","USD"),
	RON("946","RON"),	BGN("975","BGN"), EUR("978","EUR"), PLN("985","PLN");

	private String currencyISO;
	private String currencyName;

	Currency(String ISO, String name)
	{
		currencyISO = ISO;
		currencyName = name;
	}

	String getCurrencyIso()
	{
		return currencyISO;
	}

	String getCurrencyName()
	{
		return currencyName;
	}
}

package com.fenlalio.slavesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the host certificates the terminal hands out, with their fingerprint lists, in the
 * "certificates" preferences. Certificates are stored by list and index; a fingerprint's position
 * in the saved list gives its certificate.
 */
class CertificateHelper
{
	private static final String PREFERENCES_CERTIFICATES = "certificates";

	private static SharedPreferences preferences()
	{
		return POSHandler.getContext().getSharedPreferences(PREFERENCES_CERTIFICATES, Context.MODE_PRIVATE);
	}

	private static String fingerprintsKey(boolean isPrimary)
	{
		return isPrimary ? "primary_fingerprints" : "secondary_fingerprints";
	}

	private static String certificateKey(boolean isPrimary, int index)
	{
		return (isPrimary ? "primary_cert_" : "secondary_cert_") + index;
	}

	/**
	 * Fingerprints are kept as hex, joined with ';'.
	 */
	private static String join(List<byte[]> fingerprints)
	{
		StringBuilder sb = new StringBuilder();
		for (byte[] fingerprint : fingerprints)
		{
			if (sb.length() > 0)
				sb.append(';');
			sb.append(ByteArray.bytesToHex(fingerprint));
		}
		return sb.toString();
	}

	/**
	 * True when both saved lists equal the terminal's, so every certificate is already stored.
	 */
	static boolean fingerprintsExist(ArrayList<byte[]> primaryFingerprints, ArrayList<byte[]> secondaryFingerprints)
	{
		SharedPreferences preferences = preferences();
		return join(primaryFingerprints).equals(preferences.getString(fingerprintsKey(true), ""))
				&& join(secondaryFingerprints).equals(preferences.getString(fingerprintsKey(false), ""));
	}

	static void saveFingerprints(boolean isPrimary, ArrayList<byte[]> fingerprints)
	{
		preferences().edit().putString(fingerprintsKey(isPrimary), join(fingerprints)).apply();
	}

	/**
	 * cert is the CERT value as received, its first 2 bytes being its length; only the certificate
	 * after them is kept.
	 */
	static void saveCertificate(boolean isPrimary, byte[] cert, int index)
	{
		byte[] certificate = cert.length > 2 ? Arrays.copyOfRange(cert, 2, cert.length) : new byte[0];
		preferences().edit().putString(certificateKey(isPrimary, index), Base64.encodeToString(certificate, Base64.NO_WRAP)).apply();
	}

	/**
	 * Null when the fingerprint is in neither saved list or its certificate is missing.
	 */
	static byte[] getCertificate(byte[] fingerprint)
	{
		SharedPreferences preferences = preferences();
		String hex = ByteArray.bytesToHex(fingerprint);
		for (boolean isPrimary : new boolean[]{true, false})
		{
			int index = Arrays.asList(preferences.getString(fingerprintsKey(isPrimary), "").split(";")).indexOf(hex);
			String certificate = index < 0 ? null : preferences.getString(certificateKey(isPrimary, index), null);
			if (certificate != null)
				return Base64.decode(certificate, Base64.NO_WRAP);
		}
		return null;
	}
}

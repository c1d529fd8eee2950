/*
 * Builds each request the SDK sends to the terminal and serialises it. Every factory starts from
 * the private constructor, which fills the four header keys, and then adds its method's keys in
 * order. toBytes writes them as lines, and BaseCommand.sendDataToPos adds the frame header.
 */
package com.fenlalio.slavesdk;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the terminal: CRLF-ended KEY=VALUE pairs in the form MPOSResponse parses, starting
 * with PROTOCOL, VERSION, METHOD and SID.
 */
class MPOSRequest
{
	/**
	 * LinkedHashMap keeps insertion order, so the header keys come first in the bytes. Putting an
	 * existing key again replaces its value in place.
	 */
	private Map<String, byte[]> mRequest = new LinkedHashMap<>();

	private MPOSRequest(String method, byte[] sid)
	{
		put(IPProtocol.TAG_PROTOCOL, IPProtocol.PROTOCOL_NAME);
		put(IPProtocol.TAG_VERSION, IPProtocol.PROTOCOL_VERSION);
		put(IPProtocol.TAG_METHOD, method);
		// The SID goes in as raw bytes, not through put, which only takes a String.
		mRequest.put(IPProtocol.TAG_SID, sid);
	}

	private MPOSRequest put(String key, String value)
	{
		// Strings are encoded with the platform default charset; returning this allows chained
		// puts.
		mRequest.put(key, value.getBytes());
		return this;
	}

	static MPOSRequest getStatus(byte[] sid)
	{
		return new MPOSRequest(IPProtocol.METHOD_GET_STATUS, sid);
	}

	static MPOSRequest getCertificate(byte[] sid, byte[] fingerprint)
	{
		MPOSRequest request = new MPOSRequest(IPProtocol.METHOD_GET_CERTIFICATE, sid);
		// The fingerprint is binary, so it is stored as given rather than as text.
		request.mRequest.put(IPProtocol.TAG_FINGERPRINT, fingerprint);
		return request;
	}

	static MPOSRequest purchase(byte[] sid, String amount, String currency, String reference, int printReceipt)
	{
		return financial(IPProtocol.METHOD_PURCHASE, sid, amount, currency, reference, printReceipt);
	}

	static MPOSRequest refund(byte[] sid, String amount, String currency, String reference, int printReceipt)
	{
		return financial(IPProtocol.METHOD_REFUND, sid, amount, currency, reference, printReceipt);
	}

	private static MPOSRequest financial(String method, byte[] sid, String amount, String currency, String reference, int printReceipt)
	{
		return new MPOSRequest(method, sid)
				.put(IPProtocol.TAG_AMOUNT, amount)
				.put(IPProtocol.TAG_CURRENCY, currency)
				.put(IPProtocol.TAG_REFERENCE, reference)
				.put(IPProtocol.TAG_PRINT_RECEIPT, String.valueOf(printReceipt));
	}

	static MPOSRequest completeTransaction(byte[] sid, byte[] sidOriginal, int receiptType, String credential)
	{
		MPOSRequest request = new MPOSRequest(IPProtocol.METHOD_COMPLETE_TRANSACTIONS, sid);
		request.mRequest.put(IPProtocol.TAG_SID_ORIGINAL, sidOriginal);
		return request.put(IPProtocol.TAG_RECEIPT_TYPE, String.valueOf(receiptType))
				.put(IPProtocol.TAG_CREDENTIAL, credential);
	}

	static MPOSRequest print(byte[] sid, String printData)
	{
		return new MPOSRequest(IPProtocol.METHOD_PRINT_RANDOM_DATA, sid).put(IPProtocol.TAG_PRINT_DATA, printData);
	}

	static MPOSRequest reprintReceipt(byte[] sid)
	{
		return new MPOSRequest(IPProtocol.METHOD_REPRINT_RECEIPT, sid);
	}

	static MPOSRequest update(byte[] sid)
	{
		return new MPOSRequest(IPProtocol.METHOD_UPDATE, sid);
	}

	/**
	 * The host's reply for the terminal, under the method and SID of the terminal's request.
	 */
	static MPOSRequest hostResponse(byte[] method, byte[] sid, byte[] data)
	{
		MPOSRequest request = new MPOSRequest(new String(method), sid);
		// DATA is the only key toBytes prefixes with a length, because the host's reply is binary
		// and may contain CR LF.
		request.mRequest.put(IPProtocol.TAG_DATA, data);
		return request;
	}

	/**
	 * DATA is written as MPOSResponse reads it: 2-byte big-endian length counting those 2 bytes,
	 * then the bytes.
	 */
	byte[] toBytes()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> entry : mRequest.entrySet())
		{
			byte[] key = entry.getKey().getBytes();
			byte[] value = entry.getValue();
			out.write(key, 0, key.length);
			out.write('=');
			if (IPProtocol.TAG_DATA.equals(entry.getKey()))
			{
				// For example, 300 bytes of DATA give a length of 302, written as 0x01 then 0x2E.
				// write(int) keeps only the low 8 bits, so the second write needs no mask.
				int length = value.length + 2;
				out.write(length >> 8);
				out.write(length);
			}
			out.write(value, 0, value.length);
			out.write('\r');
			out.write('\n');
		}
		return out.toByteArray();
	}
}

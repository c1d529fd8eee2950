/*
 * Chooses the info status and text for each terminal reply. A failed link always gives 4. A status
 * from the first group lets the stage pick the text. Every other status has its own entry or falls
 * through to 28. Texts are taken in the language set when the message is made.
 */
package com.fenlalio.slavesdk;

/**
 * Maps a terminal stage/status pair to the info status and text reported to POSInfoListener.
 * Info statuses 1, 6, 8, 9 and 11 tell progress; 10 completion; 2, 3, 4, 5, 7, 24, 26 and 28
 * end an operation with busy, cancel, connection, card, PIN, printer, activation/update and other
 * errors.
 */
class POSInfoMessages extends StatusMessageModel
{
	private POSInfoMessages(int infoStatus, String english, String dutch)
	{
		setInfoStatus(infoStatus);
		// The language is read here, so a message made before setLanguage keeps the old text.
		setInfoMessage(text(english, dutch));
	}

	static String text(String english, String dutch)
	{
		// Any language other than DUTCH gives the English text.
		return POSHandler.getLanguage() == Language.DUTCH ? dutch : english;
	}

	/**
	 * errorStage 1 means the link to the terminal failed, so stage and status are not the
	 * terminal's.
	 */
	static POSInfoMessages getMessage(int stage, int status, int errorStage)
	{
		// Checked before the status, because on a failed link the status is the SDK's own
		// connection error, not one the terminal sent.
		if (errorStage == 1)
			return new POSInfoMessages(4, "Terminal not connected", "Terminal niet verbonden");

		switch (status)
		{
			case IPProtocol.STAGE_STATUS_OK:
			case IPProtocol.STAGE_STATUS_OK_WITH_INFO:
			case IPProtocol.STAGE_STATUS_UNSUPPORTED_PROTOCOL_VERSION:
			case IPProtocol.STAGE_STATUS_UPDATE_DO_NOT_WAIT_HOST:
			case IPProtocol.STAGE_STATUS_UPDATE_WAIT_HOST:
			case IPProtocol.STAGE_STATUS_UPDATE_OPTIONAL:
				// These statuses do not stop the operation, so the stage decides the text; for
				// example, OK at the PIN stage gives 8.
				return stageMessage(stage);
			case IPProtocol.STAGE_STATUS_LAST_TRANSACTION_NOT_COMPLETED:
				// Status 11 is progress: the terminal is finishing the earlier transaction before
				// this one.
				return new POSInfoMessages(11, "Completing the last transaction", "Vorige transactie wordt afgerond");
			case IPProtocol.STAGE_STATUS_TERMINAL_BUSY:
				return new POSInfoMessages(2, "Terminal busy", "Terminal bezet");
			case IPProtocol.STAGE_STATUS_USER_CANCEL:
				return new POSInfoMessages(3, "Cancelled", "Geannuleerd");
			case IPProtocol.STAGE_STATUS_HOST_RECEIVE_ERROR:
			case IPProtocol.STAGE_STATUS_CONNECTION_ERROR:
			case IPProtocol.STAGE_STATUS_SSL_ERROR:
				return new POSInfoMessages(4, "Connection error", "Verbindingsfout");
			case IPProtocol.STAGE_STATUS_NO_CARD_FOUND:
			case IPProtocol.STAGE_STATUS_NOT_SUPPORTED_CARD:
			case IPProtocol.STAGE_STATUS_CARD_CHIP_ERROR:
			case IPProtocol.STAGE_STATUS_FALLBACK_TO_MAGSTRIPE:
				return new POSInfoMessages(5, "Card error", "Kaartfout");
			case IPProtocol.STAGE_STATUS_INVALID_PIN:
				// A retryable wrong PIN shares info status 8 with the PIN stage because the
				// terminal asks again; too many wrong PINs end with 7.
				return new POSInfoMessages(8, "Wrong PIN, try again", "Onjuiste pincode, probeer opnieuw");
			case IPProtocol.STAGE_STATUS_MAX_PIN_COUNT_EXCEEDED:
				return new POSInfoMessages(7, "Too many wrong PINs", "Te vaak een onjuiste pincode");
			case IPProtocol.STAGE_STATUS_NO_PRINTER_AVAILABLE:
			case IPProtocol.STAGE_STATUS_INCORRECT_PRINT_DATA:
			case IPProtocol.STAGE_STATUS_INCORRECT_LOGO_INDEX:
				return new POSInfoMessages(24, "Printer error", "Printerfout");
			case IPProtocol.STAGE_STATUS_NO_PAPER:
				// This shares 24 with the printer errors but has its own text;
				// BaseFinancialCommand still treats NO_PAPER at completion as a completed
				// transaction.
				return new POSInfoMessages(24, "No paper in the printer", "Geen papier in de printer");
			case IPProtocol.STAGE_STATUS_ACTIVATION_REQUIRED:
			case IPProtocol.STAGE_STATUS_UPDATE_REQUIRED:
			case IPProtocol.STAGE_STATUS_ACTIVATION_UNSUCCESSFUL:
			case IPProtocol.STAGE_STATUS_UPDATE_NOT_FOUND:
			case IPProtocol.STAGE_STATUS_UPDATE_UNSUCCESSFUL:
				return new POSInfoMessages(26, "Terminal needs activation or update", "Terminal moet geactiveerd of bijgewerkt worden");
			default:
				// Any status not listed above ends as a failed transaction.
				return new POSInfoMessages(28, "Transaction failed", "Transactie mislukt");
		}
	}

	private static POSInfoMessages stageMessage(int stage)
	{
		switch (stage)
		{
			case IPProtocol.METHOD_STAGE_CARD:
				return new POSInfoMessages(6, "Present the card", "Presenteer de kaart");
			case IPProtocol.METHOD_STAGE_PIN:
				return new POSInfoMessages(8, "Enter the PIN", "Voer de pincode in");
			case IPProtocol.METHOD_STAGE_HOST:
				return new POSInfoMessages(9, "Contacting the bank", "Verbinden met de bank");
			case IPProtocol.METHOD_STAGE_COMPLETE:
				return new POSInfoMessages(10, "Completed", "Voltooid");
			default:
				// Any stage without its own text reports the generic progress status 1.
				return new POSInfoMessages(1, "Processing", "Bezig");
		}
	}
}

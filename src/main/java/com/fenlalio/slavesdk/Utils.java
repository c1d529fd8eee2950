package com.fenlalio.slavesdk;

import android.util.Patterns;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * * Class with helper methods
 * *
 */
class Utils {

    /**
     * Process-wide state; starts null until setTerminalId is called.
     */
    private static String TERMINAL_ID;
    public static boolean mTerminalReady;

    public static boolean mTransactionInProgress;

    static final public String PREFERENCES_LAST_CONNECTED_DEVICE_ADDRESS = "last_connected_device_address";
    static final public String PREFERENCES_LAST_CONNECTED_DEVICE_NAME = "last_connected_device_name";
    static final public String PREFERENCES_TRAN_CREDENTIAL = "last_tran_credential";

    /**
     * Delay in milliseconds between consecutive messages.
     */
    static final public int DELAY_BETWEEN_MESSAGES = 200;

    // Enable or disable log prints
    static final public boolean DEBUG_LOG = false;

    /**
     * Get the terminal ID
     *
     * @return TERMINAL_ID - String
     */
    static String getTerminalId() {
        return TERMINAL_ID;
    }

    /**
     * Set terminal ID
     *
     * @param TERMINAL_ID - String
     */
    static void setTerminalId(String TERMINAL_ID) {
        Utils.TERMINAL_ID = TERMINAL_ID;
    }


    /**
     * Format the string number amount with 2 decimals
     *
     * @param s - String amount
     * @return string formated
     */
    public static String formatAmount(String s) {
        String formatedValue = "";
        try {
            NumberFormat formatter = new DecimalFormat("0.00");
            // An empty string returns ""; a null or non-numeric input lands in the catch and also
            // returns "".
            if (!s.equalsIgnoreCase("")) {

                // DecimalFormat uses the default locale, which can give a comma separator; it is
                // turned into a dot. Example: "12.5" gives "12.50".
                formatedValue = formatter.format(Double.parseDouble(s)).replace(',','.');
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return formatedValue;

    }


    /**
     * Parsing date string data
     * @param data - date string
     * @return - Date object
     */
    public static Date stringToDate(String data) {
        //  Create date format
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //  Set the timezone for parsing
        format.setTimeZone(TimeZone.getDefault());
        Date date = null;
        try {
            //  Do parsing
            date = format.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //  Return parsed date
        return date;
    }

    /**
     * Get filled transaction data object with received parameters
     *
     * @param response - slave mode response
     * @return - {@link TransactionData} object
     */
    public static TransactionData getTransactionData(MPOSResponse response) {
        TransactionData transactionData = new TransactionData();
        // Date and time fields are joined with a space to fit the "yyyy-MM-dd HH:mm:ss" pattern;
        // if parsing fails the date is null.
        transactionData.setTransactionDateLocal(Utils.stringToDate(new String(response.getResponse("TX_DATE_LOCAL")) + " " + new String(response.getResponse("TX_TIME_LOCAL"))));
        // Every field is decoded with the platform default charset.
        transactionData.setAuthCode(new String(response.getResponse("AUTH_CODE")));
        transactionData.setApproval(new String(response.getResponse("APPROVAL")));
        transactionData.setRRN(new String(response.getResponse("RRN")));
        transactionData.setAmount(new String(response.getResponse("AMOUNT")));
        transactionData.setCurrencyIsoCode(new String(response.getResponse("CURRENCY")));
        transactionData.setTerminalID(new String(response.getResponse("TERMINAL_ID")));
        transactionData.setMerchantName(new String(response.getResponse("MERCHANT_NAME")));
        transactionData.setMerchantAddressLine1(new String(response.getResponse("MERCHANT_AL1")));
        transactionData.setMerchantAddressLine2(new String(response.getResponse("MERCHANT_AL2")));
        transactionData.setMerchantID(new String(response.getResponse("MERCHANT_ID")));
        transactionData.setPANMasked(new String(response.getResponse("PAN_MASKED")));
        transactionData.setEmbossName(new String(response.getResponse("EMBOSS_NAME")));
        transactionData.setAID(new String(response.getResponse("AID")));
        transactionData.setAIDName(new String(response.getResponse("AID_NAME")));
        transactionData.setStan(new String(response.getResponse("STAN")));
        // The terminal sends a "not required" flag, so "0" means a signature is required.
        transactionData.setSignatureRequired(new String(response.getResponse("SIGNATURE_NOT_REQ")).equalsIgnoreCase("0"));
        return transactionData;
    }

    /**
     * Check if the credentials inserted are valid
     *
     * @param credentials - email or phone number
     * @return - result - true or false
     */
    public static boolean isCredentialsValid(String credentials) {
        if (isMobileNumberValid(credentials) || isEmailValid(credentials)) {
            return true;
        }
        return false;
    }

    // Returns false if any UTF-8 byte is a control character or belongs to a non-ASCII character
    public static boolean isBasicLatin(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        for (byte item : bytes) {
            // Bytes are signed, so every byte of a multi-byte UTF-8 character is negative and
            // fails this check along with controls below 32. Example: "é" encodes to two negative
            // bytes.
            if (item < 32) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if email is valid
     *
     * @param target - email
     * @return result - true or false
     */
    public static boolean isEmailValid(String target) {

        // Non-ASCII input is rejected before length and pattern checks.
        if (!isBasicLatin(target))
            return false;
        // Reject input longer than 50 symbols
        if (target.length() > 50) {
            return false;
        } else {
            return Pattern.matches("[_a-z0-9A-Z-]+(\\.[_a-z0-9A-Z-]+)*@[_a-z0-9A-Z-]+(\\.[_a-z0-9A-Z-]+)*(\\.[a-zA-Z]+)", target);
        }
    }

    /**
     * Check if phone number is valid
     *
     * @param number - Phone number
     * @return result - true or false
     */
    public static boolean isMobileNumberValid(String number) {
        // Uses Android's loose phone pattern, which accepts digits with common separators.
        return Patterns.PHONE.matcher(number).matches();
    }
}

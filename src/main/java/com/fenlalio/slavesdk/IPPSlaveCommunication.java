/*
 * Passes each MPOS response to the current command, handling certificate work first. processData
 * stores the response and copies its VERSION value into the shared IPProtocol.PROTOCOL_VERSION. A
 * completed GET_STATUS response triggers a fingerprint check, and if the fingerprints are missing
 * it starts a GetCertificatesFromPOS download that sends a new GET_STATUS when it finishes.
 * GET_CERTIFICATE responses go only to that downloader. setCommand must be called before other
 * responses arrive, because processData passes them to that command.
 */
package com.fenlalio.slavesdk;

import java.util.ArrayList;

/**
 * This class saves the Command to communicate with the MPOS
 * and passes each MPOS response to it.
 */
class IPPSlaveCommunication {

    /**
     * The {@link MPOSResponse} that is result of user request.
     */
    private MPOSResponse mMPOSResponse;

    /**
     * The {@link BaseCommand} that identifies which type of action user wants to perform.
     */
    private BaseCommand mPOSRequestCommand;

    /**
     * Set only by checkFingerPrints, so it stays null until a completed GET_STATUS has found
     * missing fingerprints; a GET_CERTIFICATE response before then reaches a null field.
     */
    private GetCertificatesFromPOS mGetCertificatesFromPOS;

    /**
     * Processes a response received from the MPOS.
     *
     * @param mposResponse data to process.
     */
    public void processData(MPOSResponse mposResponse) {

        mMPOSResponse = mposResponse;

        // The version is a shared static, so each response replaces the version seen by all later
        // code.
        IPProtocol.PROTOCOL_VERSION = new String(mMPOSResponse.getResponse(IPProtocol.TAG_VERSION));

        String responseMethod = new String(mMPOSResponse.getResponse(IPProtocol.TAG_METHOD));
        // The STAGE value must be decimal text, e.g. "5" for METHOD_STAGE_COMPLETE, or parseInt
        // throws.
        int stage = Integer.parseInt(new String(mMPOSResponse.getResponse(IPProtocol.TAG_STAGE)));
        if (responseMethod.equalsIgnoreCase(IPProtocol.METHOD_GET_STATUS) && stage == IPProtocol.METHOD_STAGE_COMPLETE) {
            checkFingerPrints();
        }else if(responseMethod.equalsIgnoreCase(IPProtocol.METHOD_GET_CERTIFICATE))
        {
            mGetCertificatesFromPOS.processGetCertificateMethod(mMPOSResponse);
            // Certificate responses end here, so they never reach the command or the terminal-id
            // step.
            return;
        }

        if (stage == IPProtocol.METHOD_STAGE_COMPLETE) {
            String terminalID = new String(mMPOSResponse.getResponse(IPProtocol.TAG_TERMINAL_ID));
            // An empty TERMINAL_ID leaves the stored terminal id unchanged.
            if (!terminalID.isEmpty()) {
                Utils.setTerminalId(terminalID);
            }
        }

        mPOSRequestCommand.processMPOSResponse(mMPOSResponse);
    }


    private void checkFingerPrints() {
        byte[] primaryChain = mMPOSResponse.getResponse(IPProtocol.TAG_PRIMARY_CHAIN);
        byte[] secondaryChain = mMPOSResponse.getResponse(IPProtocol.TAG_SECONDARY_CHAIN);
        // Each chain is a ';'-separated list of fingerprints, split into one byte array per
        // fingerprint.
        ArrayList<byte[]> primaryFingerprints = ByteArray.split(";".getBytes(), primaryChain);
        ArrayList<byte[]> secondaryFingerprints = ByteArray.split(";".getBytes(), secondaryChain);

        if (!CertificateHelper.fingerprintsExist(primaryFingerprints, secondaryFingerprints)) {

            POSHandler.getInstance().onCertificatesDownloading();
            delay();

            mGetCertificatesFromPOS = new GetCertificatesFromPOS(primaryFingerprints, secondaryFingerprints, mMPOSResponse.getResponse(IPProtocol.TAG_SID));
            mGetCertificatesFromPOS.setCertificateDownloadListener(new GetCertificatesFromPOS.CertificateDownloadListener() {
                @Override
                public void onDownloaded() {
                    // When the download ends, a fresh GET_STATUS is sent, and its completed
                    // response runs this check again.
                    sendGetStatusCommand();
                }
            });

            mGetCertificatesFromPOS.getCertificates();
        }

    }

    private void sendGetStatusCommand(){
        delay();
        new CommandGetStatus().sendCommand();
        POSHandler.getInstance().onCertificatesDownloaded();
    }

    private void delay() {
        try {
            // Thread.sleep takes milliseconds; an interrupt only ends the pause early.
            Thread.sleep(Utils.DELAY_BETWEEN_MESSAGES);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setCommand(BaseCommand posRequestCommand) {
        mPOSRequestCommand = posRequestCommand;
    }
}

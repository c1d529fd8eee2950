/*
 * Turns a block of CRLF-terminated KEY=VALUE records into an insertion-ordered map from key
 * strings to raw value bytes. Parse reads the bytes once as a small state machine with four kinds
 * of value: text values, chain values that may contain '=' and bare CR or LF, and binary DATA or
 * CERT values whose first two bytes give their own total length. toString prints the map with the
 * DATA value hidden.
 */
package com.fenlalio.slavesdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MPOSResponse {

    /**
     * Keys stay in first-seen order; storing an existing key again replaces its bytes but keeps
     * its original position.
     */
    private Map<String, byte[]> mResponse;

    public MPOSResponse(){
        mResponse = new LinkedHashMap<>();
    }

    /**
     * A text or chain record is stored only when its CRLF arrives, so a last record without one is
     * dropped; a binary record is stored as soon as its declared length is reached.
     */
    public static MPOSResponse Parse(byte[] bytes, int offset, int length){
        MPOSResponse response = new MPOSResponse();
        if(bytes == null || bytes.length == 0 || length <= 0 || offset < 0){
            return  response;
        }

        if(offset > bytes.length || length > bytes.length) return response;

        byte[] delimiter = {13, 10}; //[\r\n]
        /*
            <KEY>=<VALUE>[CRLF]
        */
        List<Byte> keyList = new ArrayList<>();
        List<Byte> valueList = new ArrayList<>();
        boolean isKey = true;
        // Set for chain keys so that later '=' bytes and bare CR or LF bytes stay in the value.
        boolean isChain = false;
        // Set for DATA and CERT; while it is true, every byte is copied raw, CR, LF and '='
        // included.
        boolean isData = false;
        // Holds the last byte seen, so an LF ends a record only when it comes right after a CR.
        byte previous = 0;
        int dataLength = 2;

        // i runs up to index length, exclusive, counted from the start of the array and not from
        // offset.
        for (int i = offset; i < length; i++){
            if(!isData && (bytes[i] != '=') && (bytes[i] != delimiter[0]) && bytes[i] != delimiter[1]){   // {KEY}=
                if(isKey) {
                    keyList.add(bytes[i]);
                }else {
                    valueList.add(bytes[i]);
                }

            }else if(!isData && (bytes[i] == '=')){
                // Once the value has begun (text or chain), later '=' characters belong to it.
                if(isChain || !isKey){
                    valueList.add(bytes[i]);
                }
                else {
                    byte[] byteKey = ByteArray.toByteArray(keyList);
                    String key = new String(byteKey);
                    // Key matching ignores case, so data or Cert also switch to binary mode; the
                    // stored key keeps its original case.
                    if(key.equalsIgnoreCase("DATA") || key.equalsIgnoreCase("CERT")){
                        isData = true;
                    }
                    else if(key.equalsIgnoreCase("PRIMARY_CHAIN") || key.equalsIgnoreCase("SECONDARY_CHAIN") || key.equalsIgnoreCase("CHAIN")){
                        isChain = true;
                    }
                    isKey = false;
                }
            }
            else if(!isData && previous == delimiter[0] && bytes[i] == delimiter[1]){ // = {VALUE}[CRLF]
                if(keyList.size() > 0) {
                    byte[] byteKey = ByteArray.toByteArray(keyList);
                    byte[] byteValue = ByteArray.toByteArray(valueList);
                    response.setResponse(new String(byteKey), byteValue);
                }
                keyList.clear();
                valueList.clear();
                isKey = true;
                isChain = false;
            }
            else{
                // Reached by a CR, by a lone LF, or by any byte in binary mode. Outside chains, CR
                // and LF are dropped; in a chain, a CR followed by LF is dropped so that the LF
                // can end the record, and any other CR or LF is kept.
                if(!isData) {
                    if ((isChain) && (bytes[i] == '=')) { // a chain value may itself contain '='
                        valueList.add(bytes[i]);
                    } else if ((isChain) && (i + 1 >= bytes.length || bytes[i + 1] != delimiter[1])) {
                        valueList.add(bytes[i]);
                    }
                }
                else{
                    // binary value: the first two bytes hold its total length
                    valueList.add(bytes[i]);
                    if(valueList.size() == 2) {
                        byte[] dataLengthBytes = ByteArray.toByteArray(valueList);
                        // If the two bytes are 0x00 and 0x10 and this gives "0010", dataLength
                        // becomes 16, so 14 more bytes follow; the stored value still starts with
                        // the two length bytes.
                        String dataLengthString = ByteArray.bytesToHex(dataLengthBytes);
                        dataLength = Integer.parseInt(dataLengthString, 16);
                    }
                    // A total of 2 or less (no payload) ends the value right after its length bytes.
                    if (valueList.size() == Math.max(dataLength, 2)) {
                        if (keyList.size() > 0) {
                            byte[] byteKey = ByteArray.toByteArray(keyList);
                            byte[] byteValue = ByteArray.toByteArray(valueList);
                            response.setResponse(new String(byteKey), byteValue);
                        }
                        keyList.clear();
                        valueList.clear();
                        isKey = true;
                        isData = false;
                    }
                }
            }

            previous = bytes[i];
        }

        return response;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MPOSResponse\r\n");
        sb.append("{\r\n");
        for (Map.Entry<String, byte[]> entry:  mResponse.entrySet()){
            sb.append("\tKey = ").append(entry.getKey());

            // Only the exact key DATA is hidden; CERT, chain values and a lower-case data key are
            // printed as text.
            if(!"DATA".equals(entry.getKey())){
                sb.append(", Value = ").append(new String(entry.getValue()));
            }else{
                sb.append(", Value = Crypt Data");
            }

            sb.append(";\r\n");
        }
        sb.append("}\r\n");
        return sb.toString();
    }

    /**
     * A missing key gives an empty array, the same as a key stored with no value.
     */
    public byte[] getResponse(String key) {
        if(mResponse.containsKey(key)){
            return mResponse.get(key);
        }
        return new byte[0];
    }

    public void setResponse(String key, byte[] value) {
        mResponse.put(key, value);
    }


}

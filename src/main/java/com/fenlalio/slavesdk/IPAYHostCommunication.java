package com.fenlalio.slavesdk;

import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class is responsible for sending data to the host and receiving its response.
 */
class IPAYHostCommunication extends AsyncTask<Void, Void, byte[]> {
    /**
     * Default read/write timeout for operation with host. 30 seconds
     */
    private static final int DEFAULT_TIMEOUT = 30;
    /**
     * Timeout for operation with host. By default it is 30 seconds
     */
    private int mTimeout = DEFAULT_TIMEOUT;

    /**
     * Connection reused across runs; when set before execute(), the certificate loading and
     * connect steps below are skipped.
     */
    private Socket mSocket;

    /**
     * When true the socket stays open after the exchange instead of being closed at the end of
     * doInBackground.
     */
    private boolean mIsUpdate = false;

    /**
     * Only consulted when mIsUpdate is true: false means return null right after writing, without
     * reading a reply.
     */
    private boolean mWaitHost = false;

    private String mHostAddress;

    private int mHostPort;

    private byte[] mData;

    private ArrayList<byte[]> mCertificateFingerPrint;

    /**
     * Same length and order as mCertificateFingerPrint; slots stay null for fingerprints
     * CertificateHelper cannot resolve.
     */
    private X509Certificate[] mCertificate;

    public IPAYHostCommunication(String hostAddress, int hostPort, byte[] data, ArrayList<byte[]> certificateFingerPrint) {
        mHostAddress = hostAddress;
        mHostPort = hostPort;
        mCertificateFingerPrint = certificateFingerPrint;
        this.mData = data;
        // Throws NullPointerException if certificateFingerPrint is null; an empty list gives an
        // empty array.
        mCertificate = new X509Certificate[certificateFingerPrint.size()];
    }

    @Override
    protected byte[] doInBackground(Void... voids) {
        byte[] readBuffer = null;
        try {
            // Certificates are only parsed for a fresh connection; a socket supplied through
            // setSocket already carries its trust setup.
            if( mSocket == null ) {
                if ( mHostAddress == null || mHostAddress.equalsIgnoreCase("")) {
                    return null;
                }

                if ( mData == null || mData.length == 0) {
                    return null;
                }

                // Port 0 passes this check; only negative values are refused here.
                if ( mHostPort < 0) {
                    return null;
                }

                for( int i= 0; i < mCertificateFingerPrint.size(); i++)
                {
                    byte[] cert = CertificateHelper.getCertificate(mCertificateFingerPrint.get(i));
                    // A missing certificate leaves its slot null, and getConnection skips null
                    // slots when building the trust store.
                    if( cert != null )
                    {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                        InputStream certificateInputStream = new ByteArrayInputStream(cert);
                        mCertificate[i] = (X509Certificate) certificateFactory.generateCertificate(certificateInputStream);
                        certificateInputStream.close();
                    }

                }
            }

            if( mSocket == null )
            {
                // getConnection returns null on failure; the write below then fails inside write()
                // and the method returns null.
                mSocket = getConnection( mHostAddress, mHostPort);
            }

            // Write to socket
            int bytesWritten = write(mSocket, mData, 0, mData.length);

            // A short or failed write (write returns 0) aborts before any read, so no partial
            // request gets a reply; the socket is closed as after a reply.
            if (bytesWritten != mData.length) {
                if (!mIsUpdate) {
                    closeSocket(mSocket);
                }
                return null;
            }

            // Create buffer for read data
            byte header[] = new byte[IPProtocol.PACKET_HEADER_SIZE];

            // Update without waiting: the request is sent and the socket is left open for the
            // caller to close.
            if ( mIsUpdate && !mWaitHost) {
                return null;
            }
            // Get stream from socket
            InputStream inputStream = mSocket.getInputStream();

            // Read header
            int bytesReaded = read(inputStream, header, 0, IPProtocol.PACKET_HEADER_SIZE);

            // read() collects both header bytes over as many reads as needed; if the stream ends
            // or times out first, readBuffer stays null and nothing is parsed.
            if (bytesReaded == IPProtocol.PACKET_HEADER_SIZE) {

                // Get body length from first 2 bytes (header)
                int responseSize = Integer.parseInt(ByteArray.bytesToHex(header), 16) + IPProtocol.PACKET_HEADER_SIZE;
                // Header is the body length as 2 big-endian bytes; hex "01F4" gives 500 + 2 = 502
                // bytes in total.
                readBuffer = new byte[responseSize];
                System.arraycopy(header, 0, readBuffer, 0, IPProtocol.PACKET_HEADER_SIZE);

                // Read remaining data from socket
                int bytesReadLeft = read(inputStream, readBuffer, bytesReaded, responseSize - bytesReaded);
                // A truncated body yields an empty array rather than null, so callers can tell a
                // short reply from no reply.
                if (readBuffer.length != bytesReadLeft + bytesReaded) {
                    readBuffer = new byte[0];
                }
            }

            // Closing here also applies when the header read failed; the catch below closes
            // when an exception skipped past it.
            if (!mIsUpdate) {
                closeSocket(mSocket);
            }
        } catch (Exception ex) {
            // Any exception returns whatever readBuffer held, usually null.
            ex.printStackTrace();
            if (!mIsUpdate) {
                closeSocket(mSocket);
            }
        }

        return readBuffer;
    }

    /**
     * Output stream is closed first; if a step throws, the later closes are skipped and only a log
     * entry remains.
     */
    public static void closeSocket(Socket socket) {
        try {
            socket.getOutputStream().close();
            socket.getInputStream().close();
            socket.close();
        } catch (Exception ex) {
            Logger.log("Error", " Error closing socket");
        }
    }

    public SSLSocket getConnection(String host, int port) throws IOException {
        TrustManagerFactory trustManagerFactory = null;
        int loadedCertificates = 0;
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory store that gets only the pinned
            // certificates.
            keyStore.load(null, null);
            for( int i= 0; i< mCertificate.length; i++)
            {
                if( mCertificate[i] == null )
                {
                    continue;
                }
                // Alias is the subject DN, so two certificates with the same subject overwrite
                // each other.
                keyStore.setCertificateEntry(mCertificate[i].getSubjectX500Principal().getName(), mCertificate[i]);
                loadedCertificates++;
            }

            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // With no certificate loaded, null makes the factory use the platform's default trust
            // store, and the socket below then also checks the host name.
            trustManagerFactory.init(loadedCertificates > 0 ? keyStore : null);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException e) {
            // After a failure here trustManagerFactory may be null; the next block's call then
            // throws and is caught, returning a null socket.
            Logger.log("Error creating socket", e.getMessage());
        }

        SSLSocket socket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            socket = (SSLSocket) sslSocketFactory.createSocket(host, port);
            // Every blocking read, the handshake's too, ends after mTimeout seconds.
            socket.setSoTimeout(mTimeout * 1000);
            if (loadedCertificates == 0) {
                SSLParameters sslParameters = socket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(sslParameters);
            }
        }
        catch (Exception e)
        {
            Logger.log("Error creating socket", e.getMessage());
        }
        // Returns null on any failure; callers must handle a missing connection.
        return socket;
    }

    /**
     * Read response from host. Appends data to response buffer until all data set is collected.
     *
     * @param inputStream      Input stream for read
     * @param readLength       Length of data for reading
     * @param readBufferOffset Offset of place for saving read data
     * @return length of data that is read. If is 0, the operation is failure
     */
    public int read(InputStream inputStream, byte[] buffer, int readBufferOffset, int readLength) {
        int bytesRead = 0;

        long startTime = SystemClock.uptimeMillis();

        try {

            // Deadline is mTimeout seconds from entry, e.g. 30 * 1000 = 30000 ms, checked between
            // reads; each blocking read is bounded by the socket timeout set in getConnection.
            while (SystemClock.uptimeMillis() <= startTime + mTimeout * 1000) {
                int bytesReaded = inputStream.read(buffer, readBufferOffset + bytesRead, readLength - bytesRead);
                // A -1 from end of stream is added before the break, so the total can come out one
                // short.
                bytesRead += bytesReaded;

                if (bytesReaded <= 0) { // End of stream reached or error
                    break;
                }

                if (bytesRead >= readLength) {
                    break;
                }
            }

            // Logs readLength bytes from offset 0 of the buffer, which includes the header already
            // stored there.
            printResponse( "HOST RESPONSE", buffer, readLength);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytesRead;
    }


    public int write(Socket socket, byte[] writeBuffer, int writeBufferOffset, int writeLength) {
        long startTime = SystemClock.uptimeMillis();

        try {
            OutputStream outputStream = socket.getOutputStream();

            // Checked once right after fetching the stream, so it does not limit how long the
            // blocking write takes.
            if (SystemClock.uptimeMillis() > startTime + mTimeout * 1000) {
                return 0;
            }

            outputStream.write(writeBuffer, writeBufferOffset, writeLength);
            outputStream.flush();
            printResponse( "HOST REQUEST", writeBuffer, writeLength);
            // Success always reports the full length; any failure reports 0.
            return writeLength;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private static void printResponse(String context, byte[] buffer, int bytesRead) {
        // Logs only the first bytesRead bytes, starting at index 0 of the buffer.
        byte[] responseBuffer = new byte[bytesRead];
        System.arraycopy(buffer, 0, responseBuffer, 0, bytesRead);
        String stringBuffer = "";
        try {
            stringBuffer = new String(responseBuffer, "UTF-8");
            // Characters outside the allowed set are shown as '*' in the log.
            stringBuffer = stringBuffer.replaceAll("[^\\dA-Za-z=><.,:;%#$&*-+!@^()\"{} ]","*");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Logger.log(context, stringBuffer);
    }

    /**
     * Value is in seconds; read() and getConnection multiply it by 1000.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * Must be called before execute(); it decides whether the socket is closed and whether the
     * reply is awaited.
     */
    public void setIsUpdate(boolean isUpdate) {
        this.mIsUpdate = isUpdate;
    }

    public void setWaitHost(boolean waitHost) {
        this.mWaitHost = waitHost;
    }

    public void setSocket(Socket socket) {
        this.mSocket = socket;
    }

    public Socket getSocket() {
        return mSocket;
    }
}

package com.norridex.cumulus.prefs.server;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.utils.InvalidTypeException;
import com.norridex.cumulus.utils.JPack;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.rmi.RemoteException;

/**
 * This class is the interface for the communication with the server to change 
 * its preferences. 
 */
public class ServerPreferences {

    public static final int STATUS_SERVER_STOPPED = 0x00;
    public static final int STATUS_SERVER_STARTED = 0x01;
    public static final int STATUS_SERVER_STOPPING = 0x02;
    public static final int STATUS_SERVER_STARTING = 0x03;
    public static final int STATUS_SERVER_PAUSING = 0x04;
    public static final int STATUS_SERVER_PAUSED = 0x05;
    public static final int STATUS_SERVER_CONTINUING = 0x06;

    protected static final String HEADER = "BIN1";
    protected static final byte[] HEADER_ARRAY = HEADER.getBytes();
    /**
     * server admin interface encoding information
     */

    // keys
    private static final int LOGIN = JPack.buildKey("LOGN");
    private static final int SERVER_GET_LICENSE = JPack.buildKey("GTLC");
    private static final int SERVER_GET_PROPERTIES = JPack.buildKey("GTPR");
    private static final int SERVER_SET_LICENSE = JPack.buildKey("STLC");
    private static final int SERVER_SET_LICENSE_TEXT = JPack.buildKey("STLT");
    private static final int SERVER_GET_LICENSE_TEXT = JPack.buildKey("GTLT");
    private static final int SERVER_SET_PROPERTIES = JPack.buildKey("STPR");
    private static final int SERVER_STATUS = JPack.buildKey("STSS");
    private static final int SERVER_STATUS_ANSWER = JPack.buildKey("SVST");
    private static final int SERVER_START = JPack.buildKey("STAS");
    private static final int SERVER_STOP = JPack.buildKey("STOS");
    private static final int KEY_COMMAND = JPack.buildKey("PCMD");
    private static final int KEY_PARAMETER = JPack.buildKey("PARG");
    private static final int KEY_RESPONSE_STATUS = JPack.buildKey("RSTA");
    private static final int SERVER_GET_ADMIN = JPack.buildKey("GTAD");
    private static final int SERVER_SET_ADMIN = JPack.buildKey("STAD");
    private static final int SERVER_GET_LICENSE_URL = JPack.buildKey("GURL");
    private static final int SERVER_GET_REGISTRATION_PDF = JPack.buildKey("GPDF");
    private static final int SERVER_GET_REGISTRATION_NAMES = JPack.buildKey("GRIN");
    private static final int SERVER_SET_REGISTRATION_NAMES = JPack.buildKey("SRIN");
    private static final int SERVER_LICENSE_TEXT = JPack.buildKey("LTXT");
    private static final int KEY_REGISTRATION_URL = JPack.buildKey("RURL");
    private static final int KEY_REGISTRATION_PDF = JPack.buildKey("PDFF");
    private static final int SERVER_GET_FILE_SHARING_INFO = JPack.buildKey("GFSI");
    private static final int SERVER_SET_FILE_SHARING_INFO = JPack.buildKey("SFSI");

    /**
     * The input and output line is handled within this class.
     */
    private InputStream in;
    private OutputStream out;
    private Socket socket;

    /**
     * Construction of this object opens the line to the server.
     */
    private ServerPreferences( String server, 
                               int port, 
                               String user, 
                               String password ) throws IOException, LoginException {
        socket = new Socket(server, port);
        boolean loggedIn = false;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // The header must go out before any message, so it is written ahead of the login exchange.
            out.write(HEADER_ARRAY);
            out.flush();
            // Login is the first message on the line; any other command sent before it depends on the
            // server accepting that order.
            if (!login(user, password)) {
                throw new LoginException();
            }
            loggedIn = true;
        }
        finally {
            if (!loggedIn) {
                try {
                    socket.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns true only when sendMessage returns normally, that is, when the server answered with
     * a nonzero status.
     */
    private boolean login(String user, String pass) {
        JPack data = JPack.newRecordPack();
        AdminData adminData = new AdminData(data);
        adminData.setAdminName(user);
        adminData.setAdminPassword(pass);
        try {
            sendMessage(LOGIN, adminData.getData());
            return true;
        }
        catch (RemoteException re) {
        } 
        catch (IOException e) {
            e.printStackTrace();
        } 
        catch (CumulusException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get the status of the server. The server status is one of:<br>
     * STATUS_SERVER_STOPPED<br>
     * STATUS_SERVER_STARTED<br>
     * STATUS_SERVER_STOPPING<br>
     * STATUS_SERVER_STARTING<br>
     * STATUS_SERVER_PAUSING<br>
     * STATUS_SERVER_PAUSED<br>
     * STATUS_SERVER_CONTINUING<br>
     * 
     * @return the server status
     * 
     * @throws IOException
     * @throws CumulusException
     */
    public int getServerStatus() throws IOException, CumulusException {
        JPack pack = sendMessage(SERVER_STATUS, null);
        // Stays 0, which equals STATUS_SERVER_STOPPED, when the reply has no status item.
        int answer = 0;
        if (pack.hasItem(SERVER_STATUS_ANSWER)) {
            try {
                answer = pack.getInt(SERVER_STATUS_ANSWER);
            } 
            catch (JPack.NoSuchElementException e) {
            }
        }
        return answer;
    }

    /**
     * Get a feed back to the pdf registration flow
     * 
     * @return a temporary file containing the contents of the pdf file which
     *         was the result of the registration flow. If the reply holds no
     *         pdf data the file is empty.
     * 
     * @throws CumulusException
     * @throws IOException
     */
    public File getRegistrationPDF() throws CumulusException, IOException {
        JPack reply = sendMessage(SERVER_GET_REGISTRATION_PDF, null);
        // The file is deleted when the JVM exits, so callers must copy it if they need it longer.
        File f = File.createTempFile("Cum", "reg.pdf");
        f.deleteOnExit();
        try {
            // item type code 'Byte'
            ByteArrayInputStream byteArrayInputStream = new
                    ByteArrayInputStream(reply.getItemData(KEY_REGISTRATION_PDF,
                    1115255909));
            OutputStream fileOut = new BufferedOutputStream(new FileOutputStream(f));
            byte[] data = new byte[32768];
            while (true) {
                int bytesRead = byteArrayInputStream.read(data);
                if (bytesRead == -1) {
                    break;
                }
                fileOut.write(data, 0, bytesRead);
            }
            fileOut.flush();
            fileOut.close();
        } 
        catch (JPack.NoSuchElementException e) {
        } 
        catch (InvalidTypeException e) {
        }
        // If the reply has no PDF item, or the item is not of the expected type, the file is
        // returned empty.
        return f;
    }

    /**
     * Get the URL of the online registration web page.
     * 
     * @return the URL or null if anything went wrong
     * 
     * @throws CumulusException
     * @throws IOException
     */
    public String getRegistrationURL() throws CumulusException, IOException {
        JPack reply = sendMessage(SERVER_GET_LICENSE_URL, null);
        String url = null;
        if (reply.hasItem(KEY_REGISTRATION_URL)) {
            try {
                url = reply.getString(KEY_REGISTRATION_URL);
            } 
            catch (JPack.NoSuchElementException e) {
            }
        }
        return url;
    }

    /**
     * Start the server 
     */
    public void startServer() throws IOException, CumulusException {
        sendMessage(SERVER_START, null);
    }

    /**
     * Stop the server
     */
    public void stopServer() throws IOException, CumulusException {
        sendMessage(SERVER_STOP, null);
    }

    /**
     * Get the registered names. 
     * 
     * @return the registration names data
     * @throws IOException 
     * @throws CumulusException 
     */
    public RegistrationNamesData getRegistrationNames() throws IOException,
            CumulusException {
        // The reply pack is passed on as returned, which may be null.
        return new RegistrationNamesData(sendMessage(SERVER_GET_REGISTRATION_NAMES, null));
    }

    /**
     * Set the registered names
     * 
     * @param namesData
     */
    public void setRegistrationNames(RegistrationNamesData namesData)
            throws IOException, CumulusException {
        sendMessage(SERVER_SET_REGISTRATION_NAMES, namesData.getData());
    }

    /**
     * Get the setting concerning the server licenses.
     * 
     */
    public LicenseData getLicense() throws IOException, RemoteException,
            CumulusException {
        return new LicenseData(sendMessage(SERVER_GET_LICENSE, null));
    }

    /**
     * Get the core license text.
     * 
     * @return - the core license string or null
     */
    public String getCoreLicense() throws IOException, CumulusException {
        JPack result = sendMessage(SERVER_GET_LICENSE_TEXT, null);
        if (result.hasItem(SERVER_LICENSE_TEXT)) {
            try {
                return result.getString(SERVER_LICENSE_TEXT);
            } 
            catch (JPack.NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Set the core license text of the server.
     * 
     * @param licenseData - the license text
     * 
     * @throws IOException
     * @throws RemoteException
     * @throws CumulusException
     */
    public void setLicense(String licenseData) 
            throws IOException, RemoteException, CumulusException {
        sendMessage(SERVER_SET_LICENSE_TEXT, buildSetLicensePack(licenseData));
    }

    /**
     * Build the pack to send in order to set a core license
     * 
     * @param newLicense key
     * 
     * @return the pack to send to set the licenses
     */
    private JPack buildSetLicensePack(String newLicense) {
        JPack result = JPack.newRecordPack();
        result.putString(SERVER_LICENSE_TEXT, newLicense);
        return result;
    }

    /**
     * Get the properties of the server as given by the setting dialog.
     * Note, that the server is responsible for the format of the properties.
     *  
     * @return the properties
     * 
     * @throws IOException
     * @throws RemoteException
     * @throws CumulusException
     */
    public Properties getProperties() 
            throws IOException, RemoteException, CumulusException {
        // Properties receives this object so it can send changes back through the package-private
        // setProperties.
        return new Properties(sendMessage(SERVER_GET_PROPERTIES, null), this);
    }

    /**
     * Return the admin data
     * 
     * @return data
     * 
     * @throws IOException
     * @throws CumulusException
     */
    public AdminData getAdmin() throws IOException, CumulusException {
        return new AdminData(sendMessage(SERVER_GET_ADMIN, null));
    }

    /**
     * Set the admin data
     * 
     * @param adminData
     * 
     * @throws IOException
     * @throws CumulusException
     */
    public void setAdmin(AdminData adminData) throws IOException, CumulusException {
        sendMessage(SERVER_SET_ADMIN, adminData.getData());
    }

    /**
     * Return the file sharing info data
     * 
     * @return data
     * 
     * @throws IOException
     * @throws CumulusException
     */
    public FileSharingInfoData getFileSharingInfo() throws IOException, CumulusException {
        // FileSharingInfoData receives this object so it can send changes back through
        // setFileSharingInfo.
        return new FileSharingInfoData(sendMessage(SERVER_GET_FILE_SHARING_INFO, null), this);
    }

    /**
     * Set the file sharing info data
     * 
     * @param fileSharingInfoData
     * 
     * @throws IOException
     * @throws CumulusException
     */
    void setFileSharingInfo(FileSharingInfoData fileSharingInfoData) throws IOException, CumulusException {
        sendMessage(SERVER_SET_FILE_SHARING_INFO, fileSharingInfoData.getPackData());
    }

    /**
     * Set the properties of the server.
     */
    void setProperties(JPack pack) throws IOException, CumulusException {
        sendMessage(SERVER_SET_PROPERTIES, pack);
    }

    /**
     * Send the message to the server and return the parameter pack of
     * the response.
     * 
     * @return the data send back by the server or null
     */
    private synchronized JPack sendMessage(int cmd, JPack cmdParam)
            throws IOException, CumulusException, RemoteException {
        // Synchronized so that only one request and its reply use the shared streams at a time;
        // two threads interleaving would read each other's replies. Each message is a record pack
        // with the command under PCMD and, if given, the parameter pack under PARG. It is sent
        // after a 4-byte length prefix.
        JPack data = JPack.newRecordPack();
        data.putInt(KEY_COMMAND, cmd);
        if (cmdParam != null) {
            data.putPackage(KEY_PARAMETER, cmdParam);
        }
        byte[] messagePack = data.getData();
        int messagePackLength = messagePack.length;
        byte[] sizeHeader = createSizeHeader(messagePackLength);
        out.write(sizeHeader);
        out.write(messagePack);
        out.flush();
        int responseLength = readResponseLength();
        byte[] responseCore = readResponse(responseLength);
        JPack responsePack = null;
        // The request pack is reused to hold the decoded reply.
        data.initializeFromData(responseCore);
        int status = 0;
        try {
            status = data.getInt(KEY_RESPONSE_STATUS);
        } 
        catch (JPack.NoSuchElementException e) {
            System.out.println("expected status code is " + "missing: " +
                    e.getMessage());
            e.printStackTrace();
        }
        // A missing status item also leaves status at 0, so both a zero status and a reply without
        // status end in a RemoteException.
        if (status == 0) {
            throw new RemoteException("ServerError");
        }
        if (data.hasItem(KEY_PARAMETER)) {
            try {
                responsePack = data.getPackage(KEY_PARAMETER);
            } catch (JPack.NoSuchElementException e) {
            }
        }
        // Null when the reply carries no PARG item, even on success.
        return responsePack;
    }

    /**
     * Read the response body of the given length.
     */
    private byte[] readResponse(int responseLength) throws IOException {
        // A prefix with the top bit set decodes to a negative int, e.g. FF FF FF FF gives -1, and
        // is rejected here.
        if (responseLength < 0) {
            throw new IOException("Invalid response length: " + responseLength);
        }
        byte[] buffer = new byte[32768];
        // The initial capacity is capped at 32 KB so that a large declared length does not
        // allocate it all up front.
        ByteArrayOutputStream responseCore = new ByteArrayOutputStream(
                Math.min(responseLength, buffer.length));
        int remaining = responseLength;
        while (remaining > 0) {
            // Reads at most what is still owed, so bytes of a following reply are never consumed.
            // A short read just loops again.
            int read = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read == -1) {
                throw new EOFException("Unexpected end of response");
            }
            responseCore.write(buffer, 0, read);
            remaining -= read;
        }
        return responseCore.toByteArray();
    }

    /**
     * Read the 4-byte big-endian length prefix of a response.
     */
    private int readResponseLength() throws IOException {
        byte[] responseLengthHeader = new byte[4];
        int read = 0;
        // A single read may return fewer than 4 bytes, so reading repeats until the prefix is
        // complete or the stream ends.
        while (read < 4) {
            int count = in.read(responseLengthHeader, read, 4 - read);
            if (count == -1) {
                throw new EOFException("Unexpected end of response header");
            }
            read += count;
        }
        int responseLength = 0;
        for (int j = 0; j < 4; j++) {
            // Big-endian: bytes 00 00 01 2C give 0x12C = 300. The & 0xFF stops a byte of 0x80 or
            // above from sign-extending over the higher bits.
            responseLength |= (responseLengthHeader[j] & 0xFF)
                    << ((3 - j) * 8);
        }
        return responseLength;
    }

    /**
     * Build the 4-byte big-endian length prefix of a message.
     */
    private byte[] createSizeHeader(int messagePackLength) {
        byte[] sizeHeader = new byte[4];
        // High byte first, matching readResponseLength: 300 is written as 00 00 01 2C.
        sizeHeader[0] = (byte) (messagePackLength >> 24);
        sizeHeader[1] = (byte) (messagePackLength >> 16);
        sizeHeader[2] = (byte) (messagePackLength >> 8);
        sizeHeader[3] = (byte) (messagePackLength);
        return sizeHeader;
    }

    /**
     * Close the line to the server. This object will then be unuseable.
     * 
     */
    public void close() {
        try {
            // Closing either stream of a Socket also closes the socket itself.
            in.close();
            out.close();
        } 
        catch (IOException e) {
        }
    }

    /**
     * Open a connection to the Cumulus server.
     * 
     * @param server
     * @param port
     * @param user
     * @param password
     * 
     * @return the ServerPreferences object to access the server which needs
     *         to be closed using {@link #close()} when the job is done.
     * 
     * @throws IOException
     */
    public static ServerPreferences openConnection(String server, 
                                                   int port,
                                                   String user, 
                                                   String password) throws IOException, LoginException {
        // The caller owns the returned connection and must close it.
        return new ServerPreferences(server, port, user, password);
    }
    
    /**
     * As an inner class it needs an enclosing ServerPreferences instance. The cause is kept in its
     * own field and returned by getCause, not passed to the superclass.
     */
    public class LoginException extends Exception {
        Throwable cause;
        
        public LoginException() {
            super();
        }
        
        public LoginException(String message) {
            super(message);
        }

        public LoginException(String message, Throwable cause) {
            super(message);
            this.cause = cause;
        }

        public LoginException(Throwable cause) {
            this.cause = cause;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}

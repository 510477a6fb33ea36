package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.ConnectionStatusA;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.remote.comm.internal.RemoteStatusConnectionReestablisher;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.util.internal.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.rmi.AccessException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Remote status connections to Zebra printers.
 */
public class RemoteStatusConnection extends ConnectionStatusA {

    /** Unique printer ID */
    protected String uniqueId;
    /** Reference to WebSocketPortal */
    protected WebSocketPortalI webSocketPortal;
    /** RMI server port number needed to lookup service from RMI registry */
    protected int rmiServerPort;
    /** FIFO Queue to hold data read from the device */
    private Queue<Byte> fifo;

    /**
     * Internal constructor to create a RemoteStatusConnection based on a <code>ConnectionInfo</code> object.
     *
     * @param connectionInfo the connection info for this connection
     * @throws NotMyConnectionDataException if the connection info does not describe a remote status channel for settings
     */
    protected RemoteStatusConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        // Parse the connection string. For now, just strip off its prefix and use the rest.
        String myData = connectionInfo.getMyData();

        List<String> list = RegexUtil.getMatches("^\\s*(REMOTE_STATUS:)?([^:]+)(:([\\d]{1,5}))?\\s*$", myData);

        if (list.isEmpty() ) {
            // Malformed connection information.
            throw new NotMyConnectionDataException(getConnectionBuilderPrefix() + " Connection doesn't understand " + myData);
        }

        int port;

        try {
            port = Integer.parseInt(list.get(4));
        } catch (Exception e) {
            port = RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT; // default port number
        }

        setupRemoteConnection(list.get(2), port,
                              RemoteConnection.DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE,
                              RemoteConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    /**
     * Constructor to create a RemoteStatusConnection for given a printer ID.
     *
     * @param uniqueID the printer ID
     */
    public RemoteStatusConnection(String uniqueID ) {
        this(uniqueID, RemoteConnection.DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT);
    }

    /**
     * Constructor to create a RemoteStatusConnection for a printer ID and server port.
     *
     * @param uniqueID the printer ID
     * @param server_port the remote server port
     */
    public RemoteStatusConnection(String uniqueID, int server_port) {
        this(uniqueID, server_port,
             RemoteConnection.DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE,
             RemoteConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    /**
     * Constructor to create a RemoteStatusConnection for a printer ID and server port.
     *
     * @param uniqueID the printer ID
     * @param serverPort the remote server port
     * @param maxTimeoutForRead max time to wait to get data from the printer
     * @param timeToWaitForMoreData time to wait to check if more data is available to be read from the printer
     */
    public RemoteStatusConnection(String uniqueID, int serverPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        setupRemoteConnection(uniqueID, serverPort, maxTimeoutForRead, timeToWaitForMoreData);
    }

    /**
     * Gets the connection string prefix for this connection
     *
     * @return the connection string prefix
     */
    private String getConnectionBuilderPrefix() {
        return "REMOTE_STATUS";
    }

    /**
     * Internal method to set up the connection
     *
     * @param uniqueID the printer's unique ID
     * @param serverPort the remote server port
     * @param maxTimeoutForRead max time to wait to get data from the printer
     * @param timeToWaitForMoreData time to wait to check if more data is available to be read from the printer
     */
    private void setupRemoteConnection(String uniqueID, int serverPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        isConnected = false;
        this.uniqueId = uniqueID;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.rmiServerPort = serverPort;
        this.fifo = new LinkedList<Byte>();

        initWebSocketPortal(serverPort);
    }

    /**
     * Initializes the web socket portal to be used for communicating with the remote printer
     *
     * @param portNumber the RMI registry port used to look up the web socket portal
     */
    protected void initWebSocketPortal(int portNumber) {
        try {
            Registry registry = LocateRegistry.getRegistry(portNumber);
            webSocketPortal = (WebSocketPortalI) registry.lookup("WebSocketPortal");
        } catch (Exception e) {
            // Portal stays unset; later calls report that the servlet could not be reached
        }
    }

    /** {@inheritDoc} */
    @Override
    public void open() throws ConnectionException {
        try {

            getWebSocketPortal().openSettingsChannel(uniqueId);

        } catch (AccessException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws ConnectionException {
        try {
            getWebSocketPortal().closeSettingsChannel(uniqueId);
        } catch (RemoteException e) {
            // Ignore
        }
    }

    /** {@inheritDoc} */
    @Override
    public void write(byte[] data) throws ConnectionException {
        write( data, 0, data.length );
    }

    /** {@inheritDoc} */
    @Override
    public void write(byte[] data, int offset, int length )
        throws ConnectionException {

        try {

            getWebSocketPortal().writeViaSettingsWebSocket(uniqueId, data, offset, length);

            // write data to logging stream
            writeToLogStream(data, offset, length);

        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }

    }

    /** {@inheritDoc} */
    @Override
    public synchronized byte[] read() throws ConnectionException {

        getAdditionalData();

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ( !fifo.isEmpty() ) {       // empty all data
            os.write(byte2int(fifo.remove()));
        }

        return os.toByteArray();        // return data as byte[]

    }

    /** {@inheritDoc} */
    @Override
    public synchronized byte[] read(int maxBytes) throws ConnectionException {

        getAdditionalData();

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int bytesWritten = 0;
        while ( ! fifo.isEmpty()  && bytesWritten++ < maxBytes ) {
            os.write(byte2int(fifo.remove()));
        }

        return os.toByteArray();

    }

    /** {@inheritDoc} */
    @Override
    public synchronized int readChar() throws ConnectionException {

        if (fifo.isEmpty()) {

            getAdditionalData();

            if (fifo.isEmpty()) {
                return -1;
            }
        }

        return byte2int(fifo.remove());
    }

    /**
     * Internal method to refresh the FIFO based on the Web Socket queue contents.
     * @throws ConnectionException if the remote read fails
     */
    synchronized private void getAdditionalData() throws ConnectionException {

        try {

            byte[] data = getWebSocketPortal().readViaSettingsWebSocket(uniqueId);

            for (byte b : data) {
                fifo.add(b);
            }

        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }

    }


    private static int byte2int(byte b) {
        int result = b;
        if (result < 0) {
            result+=256;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConnected() {
        boolean returnValue = false;
        try {
            returnValue = getWebSocketPortal().isSettingsChannelConnected(uniqueId);
        } catch (Exception anyException){
            //Connection to the cloud could not be found so we assume it's not connected
        }

        return returnValue;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized int bytesAvailable() throws ConnectionException {

        if (fifo.isEmpty()) {
            getAdditionalData();
        }

        return fifo.size();
    }

    /**
     * Get the remote printer's unique ID string.
     *
     * @return the remote printer's unique ID string.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Get the RMI server port.
     *
     * @return the RMI server port
     */
    public int getRmiServerPort() {
        return rmiServerPort;
    }

    /** {@inheritDoc} */
    @Override
    public String toString(){
        return getConnectionBuilderPrefix() + ":" + getUniqueId() + ":" + getRmiServerPort();
    }

    @Override
    public String getSimpleConnectionName() { return this.getUniqueId(); }

    /** {@inheritDoc} */
    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeout) throws ConnectionException {
        return new RemoteStatusConnectionReestablisher(this, timeout);
    }

    /**
     * Gets the WebSocketPortal
     *
     * @return the WebSocketPortal
     * @throws ConnectionException if the portal has not been looked up
     */
    protected WebSocketPortalI getWebSocketPortal() throws ConnectionException {
        if (webSocketPortal != null) {
            return webSocketPortal;
        }

        throw new ConnectionException("Could not connect to Zebra servlet");
    }
}

package com.zebra.sdk.remote.comm;

import com.zebra.sdk.comm.ConnectionA;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.remote.comm.internal.RemoteConnectionReestablisher;
import com.zebra.sdk.remote.comm.internal.WebSocketPortalI;
import com.zebra.sdk.settings.AlertCondition;
import com.zebra.sdk.util.internal.RegexUtil;

import java.io.ByteArrayOutputStream;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Base class for Remote Connections to Zebra printers.
 *
 */
public class RemoteConnection extends ConnectionA {

    /** Zebra cloud connect server RMI port */
    public static final int DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT = 11995;

    /** Default value for max timeout for read operations to the printer */
    public static final int DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE = 15000;

    /** Default value for time to wait for checking if more data is available to read from the printer */
    public static final int DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE = 3000;


    /** Unique printer ID */
    protected String uniqueId;
    /** Reference to WebSocketPortal */
    protected WebSocketPortalI webSocketPortal;
    /** RMI server port number needed to lookup service from RMI registry */
    protected int rmiServerPort;
    /** FIFO Queue to hold data read from device */
    private Queue<Byte> fifo;

    /**
     * Internal constructor to create a RemoteConnection based on a <code>ConnectionInfo</code> object.
     *
     * @param connectionInfo the connection info for this connection
     * @throws NotMyConnectionDataException if the connection string is malformed
     */
    private RemoteConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {
        initRemoteConnection(connectionInfo);
    }

    /**
     * Gets the connection string prefix "REMOTE".
     *
     * @return the connection string prefix
     */
    private String getConnectionBuilderPrefix() {
        return "REMOTE";
    }

    /**
     * Internal method to set up the connection based on ConnectionInfo.
     *
     * @param connectionInfo the connection info for this connection
     * @throws NotMyConnectionDataException if the ConnectionInfo doesn't describe a remote connection to a printer
     */
    protected void initRemoteConnection(ConnectionInfo connectionInfo) throws NotMyConnectionDataException {

        // Parse the connection string. For now, just strip off its prefix and use the rest.
        String myData = connectionInfo.getMyData();

        List<String> list = RegexUtil.getMatches("^\\s*((?i)REMOTE:)?([^:]+)(:([\\d]{1,5}))?\\s*$", myData);

        if (list.isEmpty() ) {
            // Malformed connection information.
            throw new NotMyConnectionDataException("REMOTE Connection doesn't understand " + myData);
        }

        int port;
        try {
            port = Integer.parseInt(list.get(4));
        } catch (NumberFormatException nfe) {
            port = DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT; // default port number
        }

        setupRemoteConnection(list.get(2), port,
                              DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE,
                              DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);

    }

    /**
     * Constructor to create a RemoteConnection for given a printer ID.
     *
     * @param uniqueID the printer ID
     */
    public RemoteConnection(String uniqueID ) {
        this(uniqueID, DEFAULT_ZEBRA_WEBSERVICES_RMI_PORT);
    }

    /**
     * Constructor to create a RemoteConnection for a printer ID and server port.
     *
     * @param uniqueID the printer ID
     * @param server_port the remote server port
     */
    public RemoteConnection(String uniqueID, int server_port) {
        this(uniqueID, server_port,
             DEFAULT_MAX_TIMEOUT_FOR_READ_REMOTE,
             DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA_REMOTE);
    }

    /**
     * Constructor to create a RemoteConnection for a printer ID and server port.
     *
     * @param uniqueID the printer ID
     * @param serverPort the remote server port
     * @param maxTimeoutForRead max time to wait to get data from the printer
     * @param timeToWaitForMoreData time to wait to check if more data is available to be read from the printer
     */
    public RemoteConnection(String uniqueID, int serverPort, int maxTimeoutForRead, int timeToWaitForMoreData) {
        setupRemoteConnection(uniqueID, serverPort, maxTimeoutForRead, timeToWaitForMoreData);
    }

    /**
     * Internal method to set up the connection based on Connection info.
     *
     * @param uniqueID the printer ID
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
    }

    /** {@inheritDoc} */
    @Override
    public void open() throws ConnectionException {

        try {

            // Get an instance of the reference to the remote Web Socket Endpoint
            Registry registry = LocateRegistry.getRegistry(rmiServerPort);
            webSocketPortal = (WebSocketPortalI) registry.lookup("WebSocketPortal");

        } catch (AccessException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (RemoteException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        } catch (NotBoundException e) {
            throw new ConnectionException(e.getLocalizedMessage());
        }

        if (!isConnected()) {
            throw new ConnectionException("Printer " + uniqueId + " is not connected to the Zebra servlet");
        }

    }

    /** {@inheritDoc} */
    @Override
    public void close() throws ConnectionException {
        // Nothing needed here. The open() just looks up the printer on the server.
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

            getWebSocketPortal().writeViaWebSocket(uniqueId,data,offset,length);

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

            byte[] data = getWebSocketPortal().readViaWebSocket(uniqueId);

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
            returnValue = getWebSocketPortal().isConnected(uniqueId);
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
     * Registers the monitor with the remote printer to listen for alert conditions to occur
     *
     * @param alertConditions the alert conditions to listen for
     * @param monitor monitor implementation that will receive status change callbacks
     * @throws ConnectionException general connection error
     */
    public void registerForAlerts(HashSet<AlertCondition> alertConditions,AlertMonitorI monitor) throws ConnectionException {
        try {
            getWebSocketPortal().registerForWebSocketAlerts(uniqueId,alertConditions,monitor);
        } catch (RemoteException re) {
            throw new ConnectionException(re.getMessage());
        }
    }

    /**
     * Unregisters from listening for the given alert conditions
     *
     * @param alertConditions the alert conditions to stop listening for
     * @param monitor monitor implementation to unregister from receiving the reported alerts
     * @throws ConnectionException general connection error
     */
    public void unregisterForAlerts(HashSet<AlertCondition> alertConditions, AlertMonitorI monitor) throws ConnectionException {
        try {
            getWebSocketPortal().unregisterForWebSocketAlerts(uniqueId, alertConditions, monitor);
        } catch (RemoteException re) {
            throw new ConnectionException(re.getMessage());
        }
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
        return new RemoteConnectionReestablisher(this, timeout);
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

package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.ftp.handler.ConnectionEvent;
import com.elrorio.inet.ftp.handler.ConnectionEventListener;
import com.elrorio.inet.ftp.handler.Credentials2;
import com.elrorio.inet.ftp.handler.LoginEvent;
import com.elrorio.inet.ftp.handler.LoginEventListener;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainStatisticsRequest;
import com.elrorio.inet.mft.DomainStatisticsRequestHandler;
import com.elrorio.inet.mft.PairRequest;
import com.elrorio.inet.mft.PairRequestHandler;
import com.elrorio.inet.mft.ServerRequest;
import com.elrorio.inet.mft.ServerRequestHandler2;
import com.elrorio.inet.mft.events.DomainCreatedEvent;
import com.elrorio.inet.mft.events.DomainDeletedEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.AbstractService;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainConnectionMonitor extends AbstractService<EventContext> implements DomainCreatedEvent.Handler,
        DomainDeletedEvent.Handler, DomainStatisticsRequestHandler, ServerRequestHandler2, PairRequestHandler,
        UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler,
        LoginEventListener, ConnectionEventListener {

    private static final String connectedText, disconnectedText;

    private final Map<String, List<ConnectionRecord>> domainConnections = new ConcurrentHashMap<String, List<ConnectionRecord>>();
    private final Logger logger = Logger.getLogger(strings[2]);
    public static int loopGuard;
    
    public DomainConnectionMonitor() {
        logCreated();
    }

    public void handle(DomainCreatedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        domainConnections.put(domain.getName(), Collections.synchronizedList(new LinkedList<ConnectionRecord>()));
        bindDomainEvents(domain);
        logDomainCreated(domain.getName());
    }

    public void handle(DomainDeletedEvent event, EventContext context) {
        Domain domain = event.getDomain();
        domainConnections.remove(domain.getName());
        unbindDomainEvents(domain);
        logDomainDeleted(domain.getName());
    }

    public void handle(DomainStatisticsRequest request, EventContext context) throws Request.RequestException {
        int guard = loopGuard;
        List<ConnectionRecord> connectionRecords = domainConnections.get(request.getName());
        if (connectionRecords == null) {
            return;
        }

        List connectionStatistics = CollectionTools.newLinkedList();
        synchronized (connectionRecords) {
            for (ConnectionRecord record : connectionRecords) {
                connectionStatistics.add(record.createStatistics());
                if (guard != 0) break;
            }
        }

        request.setConnectionStatistics(connectionStatistics);
    }

    public void handleServer(ServerRequest request, EventContext context) throws Request.RequestException {
        List<ConnectionRecord> connections = domainConnections.get(request.getName());
        if (connections == null) {
            return;
        }

        ConnectionPredicate predicate = new ConnectionPredicate(request.getHost(), request.getPort(), request.getPath(), request.getTimeout());
        synchronized (connections) {
            ConnectionRecord connection = Algorithms.find(connections, predicate);
            if (connection != null) {
                connection.connection.close();
                removeConnection(connection.connection, connection.serviceName, request.getName(), connections);
            }
        }
    }

    public void handlePairRequest(PairRequest request, EventContext context) throws Request.RequestException {
        int guard = loopGuard;
        List<ConnectionRecord> connections = domainConnections.get(request.getName());
        if (connections == null) {
            return;
        }

        String user = request.getValue();
        for (ConnectionRecord connection : copyOf(connections)) {
            if (user.equals(connection.remoteUser)) {
                connection.connection.close();
                removeConnection(connection.connection, connection.serviceName, request.getName(), connections);
            }
            if (guard != 0) break;
        }
    }

    public void handle(UserConnectEvent event) {
        String domainName = event.getDomainName();
        List<ConnectionRecord> connections = domainConnections.get(domainName);
        if (connections == null) {
            return;
        }

        addConnection(event.getConnection(), event.getConnectionType(), "", "", domainName, connections);
    }

    public void handle(UserDisconnectEvent event) {
        String domainName = event.getDomainName();
        List<ConnectionRecord> connections = domainConnections.get(domainName);
        if (connections == null) {
            return;
        }

        removeConnection(event.getConnection(), event.getConnectionType(), domainName, connections);
    }

    public void handle(UserLoginEvent event) {
        String domainName = event.getDomainName();
        List<ConnectionRecord> connections = domainConnections.get(domainName);
        if (connections == null) {
            return;
        }

        setUsername(new ConnectionAddresses(new TransportAddress(event.getServerIP(), event.getServerPort()),
                        new TransportAddress(event.getClientIP(), event.getClientPort()), ""),
                event.getUsername(), connections);
    }

    public void handle(UserLogoutEvent event) {
        String domainName = event.getDomainName();
        List<ConnectionRecord> connections = domainConnections.get(domainName);
        if (connections == null) {
            return;
        }

        setUsername(new ConnectionAddresses(new TransportAddress(event.getServerIP(), event.getServerPort()),
                        new TransportAddress(event.getClientIP(), event.getClientPort()), ""),
                "", connections);
    }

    public void handle(LoginEvent event, EventContext context) {
        String domainName = context.getName();
        List<ConnectionRecord> connections = domainConnections.get(domainName);
        if (connections == null) {
            return;
        }

        addConnection(event.getConnection(), typeLabel(event.getCredentials()), event.getLogin(), event.getPassword(), domainName, connections);
    }

    public void handle(ConnectionEvent event, EventContext context) {
        String domainName = context.getName();
        List<ConnectionRecord> connections = domainConnections.get(domainName);
        if (connections == null) {
            return;
        }

        removeConnection(event.getConnection(), strings[0], domainName, connections);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(strings[1]);
        sb.append(domainConnections);
        sb.append('}');

        return sb.toString();
    }

    @Override
    protected void actualStart() throws Exception {
        logStart();
        attachHandlers();
    }

    @Override
    protected void actualStop() {
        detachHandlers();
        logStop();
    }

    @Override
    protected void actualDispose() {
        logDispose();
    }

    private void attachHandlers() {
        context.attach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.attach((Event.EventHandler) this, DomainDeletedEvent.class);
        context.attach((Request.RequestHandler) this, DomainStatisticsRequest.class);
        context.attach((Request.RequestHandler) this, ServerRequest.class);
        context.attach((Request.RequestHandler) this, PairRequest.class);
    }

    private void detachHandlers() {
        context.detach((Event.EventHandler) this, DomainCreatedEvent.class);
        context.detach((Event.EventHandler) this, DomainDeletedEvent.class);
        context.detach((Request.RequestHandler) this, DomainStatisticsRequest.class);
        context.detach((Request.RequestHandler) this, ServerRequest.class);
        context.detach((Request.RequestHandler) this, PairRequest.class);
    }

    private void bindDomainEvents(Domain domain) {
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
        domain.bind(UserLoginEvent.class, this);
        domain.bind(UserLogoutEvent.class, this);
        domain.attach((Event.EventHandler) this, LoginEvent.class);
        domain.attach((Event.EventHandler) this, ConnectionEvent.class);
    }

    private void unbindDomainEvents(Domain domain) {
        domain.unbind(UserConnectEvent.class, this);
        domain.unbind(UserDisconnectEvent.class, this);
        domain.unbind(UserLoginEvent.class, this);
        domain.unbind(UserLogoutEvent.class, this);
        domain.detach((Event.EventHandler) this, LoginEvent.class);
        domain.detach((Event.EventHandler) this, ConnectionEvent.class);
    }

    private void addConnection(Connection connection, String serviceName, String usernamePassword,
                               String accountId, String domainName, List<ConnectionRecord> connections) {
        ConnectionRecord connectionRecord = new ConnectionRecord(connection, serviceName, usernamePassword, accountId);
        synchronized (connections) {
            if (connections.add(connectionRecord)) {
                logConnected(domainName, connection, serviceName);
            }
        }
    }

    private void removeConnection(Connection connection, String serviceName, String domainName,
                                  List<ConnectionRecord> connections) {
        ConnectionRecord connectionRecord = new ConnectionRecord(connection, serviceName, "", "");
        synchronized (connections) {
            if (connections.remove(connectionRecord)) {
                logDisconnected(domainName, connection, serviceName);
            }
        }
    }

    private List<ConnectionRecord> copyOf(List<ConnectionRecord> connections) {
        synchronized (connections) {
            return CollectionTools.copy(connections);
        }
    }

    private void setUsername(ConnectionAddresses addresses, String username, List<ConnectionRecord> list) {
        synchronized (list) {
            ConnectionRecord entry = findEntry(addresses, list);
            if (entry != null) entry.remoteUser = username;
        }
    }

    private ConnectionRecord findEntry(ConnectionAddresses addresses, List<ConnectionRecord> list) {
        return Algorithms.find(list, new ConnectionPredicate(
                addresses.localAddress.getHost(), addresses.localAddress.getPort(), 
                addresses.remoteAddress.getHost(), addresses.remoteAddress.getPort()));
    }

    private String typeLabel(Credentials2 credentials) {
        switch (credentials) {
            case CONNECTED:
                return connectedText;
            case DISCONNECTED:
                return disconnectedText;
            default:
                return "";
        }
    }

    private void logCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[5]);
        }
    }

    private void logStart() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[6]);
        }
    }

    private void logStop() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[10]);
        }
    }

    private void logDispose() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[8]);
        }
    }

    private void logDomainCreated(String domainName) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[3], domainName));
        }
    }

    private void logDomainDeleted(String domainName) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[7], domainName));
        }
    }

    private void logConnected(String domainName, Connection connection, String serviceName) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[9], connection, serviceName, domainName));
        }
    }

    private void logDisconnected(String domainName, Connection connection, String serviceName) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[4], connection, serviceName, domainName));
        }
    }

    private final static String[] strings = new String[11];

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 7);
        }
        return chars;
    }

    // Decodes a literal with a repeating five-value XOR key
    private static String xorString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            chars[i] ^= "\u0014qZ\u0006\u0007".charAt(i % 5);
        }
        return (new String(chars)).intern();
    }

    static {
        connectedText = xorString(xorChars(""));
        disconnectedText = xorString(xorChars(""));

        strings[0] = xorString(xorChars(""));
        strings[1] = xorString(xorChars(""));
        strings[2] = xorString(xorChars(""));
        strings[3] = xorString(xorChars(""));
        strings[4] = xorString(xorChars(""));
        strings[5] = xorString(xorChars(""));
        strings[6] = xorString(xorChars(""));
        strings[7] = xorString(xorChars(""));
        strings[8] = xorString(xorChars(""));
        strings[9] = xorString(xorChars(""));
        strings[10] = xorString(xorChars(""));
    }
    
}

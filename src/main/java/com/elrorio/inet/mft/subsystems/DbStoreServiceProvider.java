/*
 * Service provider that builds JdbcAccountGroupStore services from DBStoreServiceDescriptor
 * settings and also validates such descriptors when a ServiceDescriptorRequest2 arrives on its
 * event context. Validation builds a throwaway store, starts it, tests its connection and always
 * disposes it afterwards. BaseService calls the overrides: supports filters descriptors,
 * createService builds the store over a PooledDatabase, attach and detach add or remove the
 * request registration around the base wiring, and postStarting refuses to start a store whose URL
 * is already used by another registered descriptor.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.ServiceDescriptorRequest2;
import com.elrorio.inet.mft.ValidationRequestHandler;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Pair;
import com.elrorio.util.db.PooledDatabase;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.Service;

import java.util.Collection;

public class DbStoreServiceProvider extends BaseService implements ValidationRequestHandler {
    public static int debugMode;

    /**
     * Copied into a local by postStarting; any value other than zero makes its duplicate-URL loop
     * stop after the first descriptor it compares.
     */
    public static int guard;
    private static final String[] messages = new String[] {
        decryptString(xorChars("")),
        decryptString(xorChars(""))
    };

    public DbStoreServiceProvider(String defaultServiceKey, DataFileProvider dataFileProvider) {
        // messages[1] is passed as the first argument to the BaseService constructor, with the
        // default service key and data file provider.
        super(messages[1], defaultServiceKey, dataFileProvider);
    }


    // ==================================================================
    //  RequestHandler implementation
    // ==================================================================


    public boolean handle(ServiceDescriptorRequest2 serviceDescriptorRequest, EventContext eventContext) throws Request.RequestException {
        ServiceDescriptor serviceDescriptor = serviceDescriptorRequest.getDescriptor();
        // Returning false without throwing means this provider does not claim the descriptor, so
        // descriptors of other types are left alone.
        if (!supports(serviceDescriptor)) {
            return false;
        }
        JdbcAccountGroupStore testInstance = null;
        try {
            // The test store gets its own new CommonEventContext rather than this provider's
            // context, so the validation run does not register on the shared event context.
            testInstance = (JdbcAccountGroupStore) createService(serviceDescriptor, new CommonEventContext(""));
            testInstance.start(new CommonEventContext(""));
            testInstance.testConnection();
            return true;
        } catch (Exception e) {
            // Any failure while creating, starting or testing the connection is wrapped in a
            // RequestException tied to the request, so the caller sees the cause instead of a
            // false result.
            throw new Request.RequestException(serviceDescriptorRequest, e);
        } finally {
            // Runs on success and on failure; the null check covers createService throwing before
            // an instance exists.
            if (testInstance != null) {
                testInstance.dispose();
            }
        }
    }


    // ==================================================================
    //  Base overrides
    // ==================================================================


    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        Class dbDescriptorClass = DBStoreServiceDescriptor.class;
        // Exact class comparison, so a subclass of DBStoreServiceDescriptor is not supported even
        // though it would pass the cast in createService.
        return dbDescriptorClass == serviceDescriptor.getClass();
    }


    @Override
    protected ServiceDescriptor getDefaultDescriptor() {
        // Returns null, so no default descriptor is offered.
        return null;
    }


    @Override
    protected Service<EventContext> createService(ServiceDescriptor descriptor, EventContext context) throws Exception {
        DBStoreServiceDescriptor dbDescriptor = (DBStoreServiceDescriptor) descriptor;
        // The descriptor supplies the URL, username, password, pool size and idle connection
        // time-to-live for the pool that the new JdbcAccountGroupStore is built on.
        PooledDatabase db = new PooledDatabase(dbDescriptor.getUrl(), dbDescriptor.getUsername(),
            dbDescriptor.getPassword(), dbDescriptor.getPoolSize(), dbDescriptor.getIdleConnectionTTL());
        return new JdbcAccountGroupStore(db);
    }


    @Override
    protected void attach() {
        // Base wiring is attached first and the request handler last; detach undoes these in
        // reverse order.
        super.attach();
        context.attach(this, ServiceDescriptorRequest2.class);
    }


    @Override
    protected void detach() {
        context.detach(this, ServiceDescriptorRequest2.class);
        super.detach();
    }


    @Override
    protected void postStarting(EventContext context, ServiceDescriptor descriptor) throws Exception {
        int guard = DbStoreServiceProvider.guard;
        // The base postStarting runs first, and only then is the started descriptor compared with
        // those already held in services.
        super.postStarting(context, descriptor);
        DBStoreServiceDescriptor dbDescriptor = (DBStoreServiceDescriptor) descriptor;
        Collection services = this.services.values();
        for (Object service1 : services) {
            // Each value in services is a Pair whose first element is the descriptor it was
            // started from.
            Pair service = (Pair) service1;
            DBStoreServiceDescriptor serviceDescriptor = (DBStoreServiceDescriptor) service.getFirst();
            // Identity comparison skips the entry for the descriptor being started, so it is not
            // compared with itself.
            if (serviceDescriptor == descriptor) { continue; }
            // Example: a store already running with URL U and a new descriptor also using U throws
            // here with messages[0] formatted with U, so two stores never share one database URL.
            if (serviceDescriptor.getUrl().equals(dbDescriptor.getUrl())) {
                throw new Exception(String.format(messages[0], serviceDescriptor.getUrl()));
            }
            if (guard != 0) break;
        }
    }

    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 36);
        }
        return chars;
    }

    private static String decryptString(final char[] encryptedChars) {
        final int l = encryptedChars.length;

        for (int i = 0; i < l; i++) {
            switch (i % 5) {
                case 0: encryptedChars[i] = (char)(encryptedChars[i] ^ 20); break;
                case 1: encryptedChars[i] = (char)(encryptedChars[i] ^ 79); break;
                case 2: encryptedChars[i] = (char)(encryptedChars[i] ^ 15); break;
                case 3: encryptedChars[i] = (char)(encryptedChars[i] ^ 14); break;
                default: encryptedChars[i] = (char)(encryptedChars[i] ^ 36);
            }
        }
        return new String(encryptedChars).intern();
    }

}

/*
 * Puts the Bouncy Castle provider at the top of the JCA provider list for the span of an
 * acquire/release pair. If the JDK's internal provider-list methods are found by reflection, a
 * per-thread list with BC first is begun and later ended. Otherwise the global Security list is
 * edited and restored. acquire returns an Integer token that must be passed to release. In global
 * mode, nested acquires are counted, and the original order is restored only when releases catch
 * up with acquires.
 */
package passport.auth;

import java.lang.reflect.Method;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * ThreadLocal Security provider configurator
 */
public final class SecurityProviderManager extends Provider {

    private static final Logger LOG = Logger.getLogger("nl.galtatia.reader");
    /**
     * Single BC instance used for every insertion and returned by getBcProvider.
     */
    private static final Provider BC_PROVIDER = new BouncyCastleProvider();

    private static final Provider INSTANCE = new SecurityProviderManager();

    /**
     * Global-mode bookkeeping. refCount numbers tokens and is never reset, tokenMap holds each
     * token's former BC position, tokenStack keeps tokens newest first, and pendingTokens holds
     * released tokens whose restore waits for the rest.
     */
    private static int refCount = 0;
    private static final Map tokenMap = new HashMap();
    private static final Deque tokenStack = new ArrayDeque();
    private static final Set<Integer> pendingTokens = new HashSet<Integer>();
    /**
     * pendingCount counts acquires and releaseCount counts releases since the last full restore.
     */
    private static int pendingCount = 0;
    private static int releaseCount = 0;

    // Reflection stubs
    private static Method getProviderListMethod;
    private static Method beginThreadListMethod;
    private static Method endThreadListMethod;
    private static Method providersMethod;
    private static Method insertAtMethod;
    private static Method removeMethod;

    /**
     * Becomes true only when all six reflected methods are found. It selects the mode used by
     * acquire and release.
     */
    private static boolean threadLocalSupported = false;

    static {

        // Any failure to find the internal classes or methods leaves thread-local mode off.
        try {

            // Let BC accept unsafe ASN.1 integer encodings
            System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");

            // The internal classes are looked up by name. On runtimes without them Class.forName
            // throws, and the catch selects global mode.
            Class klass1 = Class.forName("sun.security.jca.Providers");
            Class klass2 = Class.forName("sun.security.jca.ProviderList");

            getProviderListMethod = klass1.getDeclaredMethod("getProviderList");
            beginThreadListMethod = klass1.getDeclaredMethod("beginThreadProviderList", klass2);
            endThreadListMethod = klass1.getDeclaredMethod("endThreadProviderList", klass2);

            providersMethod = klass2.getDeclaredMethod("providers");
            insertAtMethod = klass2.getDeclaredMethod("insertAt", klass2, Provider.class, int.class);
            removeMethod = klass2.getDeclaredMethod("remove", klass2, String.class);

            threadLocalSupported = false;

            if (getProviderListMethod != null
                && beginThreadListMethod != null
                && endThreadListMethod != null
                && providersMethod != null
                && insertAtMethod != null
                && removeMethod != null) {
                LOG.info("System supports ThreadLocal security providers");
                threadLocalSupported = true;
            }

        } catch (Throwable fail) {
            LOG.info("No ThreadLocal security Provider support found, falling back to global state manipulation");
        }
    }

    /**
     * Registers a CVC certificate factory class under a provider named JMRTD.
     */
    private SecurityProviderManager() {
        super("JMRTD", 0.1D, "JMRTD Security Provider");
        this.put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi");
    }

    // called within synchronized context
    private static synchronized int acquireToken() {

        // Numbers the token, records it newest first, and moves BC to the top of the global list
        // while saving where it was. Tokens run 1, 2, 3 and upward over the whole run.
        ++pendingCount;
        ++refCount;
        tokenStack.addFirst(Integer.valueOf(refCount));
        tokenMap.put(Integer.valueOf(refCount), new ProviderToken(insertBcGlobal()));

        return refCount;
    }

    // called within synchronized context
    private static synchronized void releaseToken(int value) {

        // A release while other acquires are still outstanding is parked. For example, after two
        // acquires the first release makes the count 1 of 2 and only adds its token to
        // pendingTokens.
        ++releaseCount;
        if (pendingCount > releaseCount) {
            pendingTokens.add(Integer.valueOf(value));
            return;
        }

        // Once releases catch up with acquires, the stack is walked newest first and each released
        // or pending token's saved position is restored, undoing the moves in reverse order. All
        // bookkeeping is then reset.
        Iterator it = tokenStack.iterator();
        while (it.hasNext()) {
            int v = ((Integer) it.next()).intValue();
            if (v != value && !pendingTokens.contains(Integer.valueOf(v))) {
                continue;
            }

            SecurityProviderManager.ProviderToken token = (ProviderToken) tokenMap.get(Integer.valueOf(v));
            if (token == null) {
                continue;
            }

            restoreGlobal(token.getValue());
        }

        pendingTokens.clear();
        tokenStack.clear();
        tokenMap.clear();
        pendingCount = 0;
        releaseCount = 0;
    }

    /**
     * Moves BC to the top of the global list. Returns its former 1-based position, 0 when it was
     * already first, or -1 when it was not installed. For example, BC at index 2 is removed and
     * reinserted first, and 3 is returned.
     */
    private static int insertBcGlobal() {

        synchronized (SecurityProviderManager.class) {

            Provider bcp = getBcProvider();
            Provider[] curProviders = Security.getProviders();

            Provider prov;
            int len = curProviders.length;
            for (int i = 0; i < len; ++i) {

                prov = curProviders[i];
                // Providers are matched by class name, so a different BC instance already
                // registered counts as present.
                if (bcp.getClass().getCanonicalName().equals(prov.getClass().getCanonicalName())) {
                    if (i != 0) {
                        // Not on top, move BC explicitly to top
                        Security.removeProvider(prov.getName());
                        Security.insertProviderAt(bcp, 1);
                        return i + 1;
                    }

                    return 0;
                }
            }

            Security.insertProviderAt(bcp, 1);
            return -1;
        }
    }

    /**
     * Undoes insertBcGlobal. A 0 does nothing, -1 moves BC to the end of the list, and a positive
     * value reinserts BC at that 1-based position, so the value 3 above puts it back at index 2.
     */
    private static synchronized void restoreGlobal(int position) {

        Provider bcp = getBcProvider();

        if (position == 0) {
            return; // no need to do anything
        }

        if (position < 0) { // BC was not present before, move it to the end
            Security.removeProvider(bcp.getName());
            Security.addProvider(bcp);
        } else if (position > 0) {
            Security.removeProvider(bcp.getName());
            Security.insertProviderAt(bcp, position);
        }
    }

    // puts BC on top of the provider list and returns a token for release
    public static synchronized Object acquire() {

        // Returns the former position in thread-local mode and a token number in global mode;
        // release reads the Integer according to the same mode.
        if (threadLocalSupported) {
            return insertBcThreadLocal();
        }

        return acquireToken();
    }

    // called within synchronized context
    private static synchronized int insertBcThreadLocal() {

        // Uses the same position codes as insertBcGlobal. Instead of changing the global list, it
        // builds a list with BC at index 0 and installs it as this thread's provider list.
        Provider bcp = getBcProvider();
        Object providerList = null;

        try {

            providerList = getProviderListMethod.invoke(null, new Object[0]);

            List providers = (List) providersMethod.invoke(providerList);

            Provider prov;
            int len = providers.size();
            for (int i = 0; i < len; ++i) {

                prov = (Provider) providers.get(i);
                if (bcp.getClass().getCanonicalName().equals(prov.getClass().getCanonicalName())) {
                    if (i != 0) {
                        // Not on top, move BC explicitly to top
                        Object withoutBc = removeMethod.invoke(null, new Object[]{providerList, bcp.getName()});
                        Object withBc = insertAtMethod.invoke(null, new Object[]{withoutBc, bcp, 0});
                        beginThreadListMethod.invoke(null, new Object[]{withBc});
                        return i + 1;
                    }

                    return 0;
                }
            }

            // BC is absent, so a new list with BC first is installed for this thread.
            Object withBc = insertAtMethod.invoke(null, new Object[]{providerList, bcp, 0});
            beginThreadListMethod.invoke(null, new Object[]{withBc});
            return -1;

        } catch (Throwable fail) {
            // A reflection failure is logged and reported as -1.
            LOG.severe("Failed to set BC on top of the provider list");
            return -1;
        }
    }

    // called within synchronized context
    private static synchronized void removeBcThreadLocal(int position) {

        // A 0 means no thread list was begun, so there is nothing to end.
        if (position == 0) { // BC was already on top
            return;
        }

        try {
            // Ends the thread's list begun by insertBcThreadLocal, passing null as the list
            // argument.
            endThreadListMethod.invoke(null, new Object[]{null});
        } catch (Throwable fail) {
            LOG.severe("Failed to remove BC from top of the provider list");
        }
    }

    // undoes the change made by acquire() for the given token
    public static synchronized void release(Object token) {

        // The token must come from acquire, because it is cast to Integer and read as a position
        // or a token number depending on the mode.
        if (threadLocalSupported) {
            removeBcThreadLocal(((Integer) token).intValue());
            return;
        }

        releaseToken(((Integer) token).intValue());
    }

    public static Provider getBcProvider() {
        return BC_PROVIDER;
    }

    /**
     * Holds the former BC position returned by insertBcGlobal for one token.
     */
    private static class ProviderToken {

        private final int value;

        public ProviderToken(int v) {
            this.value = v;
        }

        public int getValue() {
            return this.value;
        }
    }
}

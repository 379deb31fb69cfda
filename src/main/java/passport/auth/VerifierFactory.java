/*
 * Looks up a concrete verifier class by reflection once, when this class is loaded, and creates
 * verifiers through its static getVerifierFromTrustedCertStores method when that lookup worked. If
 * the class or the method is absent, or the call fails, createVerifier logs the problem and
 * returns a NoVerifier instead of throwing. wrapVerifier puts any verifier, or a NoVerifier for
 * null, inside an AsyncVerifier, and returns one that is already an AsyncVerifier as it is.
 */
package passport.auth;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VerifierFactory {

    private static final Logger LOGGER = Logger.getLogger("nl.galtatia.mrtd");

    private static Class verifierClass;
    private static Constructor verifierConstructor;
    private static Method verifierFactory;

    static {
        try {
            // asSubclass throws ClassCastException when the class does not extend ReadEngine; that
            // lands in the general branch and is logged as a warning, while an absent class is
            // logged only at FINE.
            verifierClass = Class.forName("nl.galtatia.mrtd.verifier.MRTDVerifierImpl").asSubclass(ReadEngine.class);
        } catch (ClassNotFoundException cnfe) {
            LOGGER.log(Level.FINE, "Cannot create verifier class", cnfe);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier class", e);
        }
        try {
            // Both later lookups depend on the class, so a failed class lookup leaves the
            // constructor and factory method null.
            if (verifierClass != null) {
                verifierConstructor = verifierClass.getConstructor(Collection.class, ExceptionLogger.class);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier constructor", e);
        }
        try {
            if (verifierClass != null) {
                verifierFactory = verifierClass.getMethod("getVerifierFromTrustedCertStores", Collection.class, ExceptionLogger.class);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot create verifier factory method", e);
        }
    }

    public static ReadEngine wrapVerifier(ReadEngine verifier) {
        if (verifier == null) {
            return new AsyncVerifier(new NoVerifier());
        } else if (verifier instanceof AsyncVerifier) {
            return verifier;
        } else {
            return new AsyncVerifier(verifier);
        }
    }

    public ReadEngine createVerifier(Collection trustedCertStores, final ExceptionLogger errorHandler) {
        try {
            Method factory = verifierFactory;

            if (factory == null) {
                LOGGER.log(Level.FINE, "Could not find concrete verifier class. Falling back to default verifier");
                return new NoVerifier();
            }
            // The null receiver works because the method is looked up as static; an exception
            // thrown inside it arrives wrapped and is handled by the general catch.
            return (ReadEngine) factory.invoke(null, trustedCertStores, errorHandler);
        } catch (ClassCastException cce) {
            LOGGER.log(Level.WARNING, "Constructed verifier not of expected type, falling back to default verifier", cce);
            return new NoVerifier();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception constructing verifier", e);
            return new NoVerifier();
        }
    }
}

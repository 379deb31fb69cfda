/*
 * Gathers the outcomes of the BAC, PACE and EAC access steps of a passport reading session into
 * one AuthenticationResult. Each with method overwrites one protocol's group of fields under the
 * builder's lock. The is and get methods read the current states, and build passes every field to
 * AuthenticationResult in a fixed order. States start as UNKNOWN, and every other field stays null
 * until its with method runs.
 */
package passport.auth;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

import app.passport.AuthenticationResult;
import bap.BapKey;
import org.jmrtd.BACKey;

public class ReaderSessionBuilder {
    private static final Logger log = Logger.getLogger("nl.galtatia.mrtd");

    private BACResult bacResult;
    private AccessKeySpec bacKeySpec;
    private AccessKeySpec paceKeySpec;
    private AuthenticationResult.AuthStatus bacKeyType;
    private PACEInfo paceInfo;
    private PACEResult paceResult;
    private AuthenticationResult.AuthStatus paceKeyType;
    private EACTAResult eacResult;
    private AuthenticationResult.AuthStatus eacKeyType;
    private List credentialTypes;

    private AuthenticationResult.PresenceStatus bacState;
    private AuthenticationResult.PresenceStatus paceState;
    private AuthenticationResult.PresenceStatus eacState;

    public ReaderSessionBuilder() {
        // Starting every state as UNKNOWN lets the is* checks run before any with call without
        // dereferencing null.
        bacState = AuthenticationResult.PresenceStatus.UNKNOWN;
        paceState = AuthenticationResult.PresenceStatus.UNKNOWN;
        eacState = AuthenticationResult.PresenceStatus.UNKNOWN;
    }

    public AuthenticationResult build() {
        // Can be called repeatedly, and each call reflects the fields set so far. credentialTypes
        // stays null unless withCredentialTypes ran.
        return new AuthenticationResult(paceState, paceKeyType, paceKeySpec, paceInfo, paceResult, bacState, bacKeyType, bacKeySpec, bacResult, eacState, eacKeyType, eacResult, credentialTypes);
    }

    /**
     * BAP is tested first, by algorithm name or BapKey type, then BAC, by name or BACKey type, so
     * a key matching both counts as BAP. A null key gives NONE, and anything else logs a warning
     * and gives UNKNOWN. Every result is a one-element immutable list.
     */
    private static List credentialTypesFor(AccessKeySpec keySpec) {
        if (keySpec == null) {
            return Collections.singletonList(AuthenticationResult.AccessMethod.NONE);
        } else {
            if (!"BAP".equals(keySpec.getAlgorithm()) && !(keySpec instanceof BapKey)) {
                if (!"BAC".equals(keySpec.getAlgorithm()) && !(keySpec instanceof BACKey)) {
                    log.warning("Not able to determine credential type for " + keySpec.getAlgorithm());
                    return Collections.singletonList(AuthenticationResult.AccessMethod.UNKNOWN);
                } else {
                    return Collections.singletonList(AuthenticationResult.AccessMethod.BAC);
                }
            } else {
                return Collections.singletonList(AuthenticationResult.AccessMethod.BAP);
            }
        }
    }

    public AuthenticationResult.PresenceStatus getBacState() {
        return this.bacState;
    }

    public AuthenticationResult.PresenceStatus getEacState() {
        return this.eacState;
    }

    public AuthenticationResult.PresenceStatus getPaceState() {
        return this.paceState;
    }

    public PACEResult getPaceResult() {
        return this.paceResult;
    }

    /**
     * BAC and PACE count as complete only when their state reports success, while PACE support and
     * EAC completion only require the state to report presence.
     */
    public boolean isBacComplete() {
        return this.bacState.isSucceeded();
    }

    public boolean isEacComplete() {
        return this.eacState.isPresent();
    }

    public boolean isPaceSupported() {
        return this.paceState.isPresent();
    }

    public boolean isPaceComplete() {
        return this.paceState.isSucceeded();
    }

    public ReaderSessionBuilder withCredentialTypes(AccessKeySpec keySpec) {
        // Synchronizing on the builder makes each with call replace its whole group of fields at
        // once with respect to other with calls.
        synchronized(this) {
            this.credentialTypes = credentialTypesFor(keySpec);
            return this;
        }
    }

    /**
     * Each call replaces all four BAC fields, so passing null for one of them clears its earlier
     * value.
     */
    public ReaderSessionBuilder withBac(AuthenticationResult.PresenceStatus state, AuthenticationResult.AuthStatus keyType, AccessKeySpec keySpec, BACResult bacResult) {
        synchronized(this) {
            this.bacState = state;
            this.bacKeyType = keyType;
            this.bacKeySpec = keySpec;
            this.bacResult = bacResult;
            return this;
        }
    }

    public ReaderSessionBuilder withEac(AuthenticationResult.PresenceStatus state, AuthenticationResult.AuthStatus keyType, EACTAResult eacResult) {
        synchronized(this) {
            this.eacState = state;
            this.eacKeyType = keyType;
            this.eacResult = eacResult;
            return this;
        }
    }

    public ReaderSessionBuilder withPace(AuthenticationResult.PresenceStatus state, AuthenticationResult.AuthStatus keyType, AccessKeySpec keySpec, PACEInfo paceInfo, PACEResult paceResult) {
        synchronized(this) {
            this.paceState = state;
            this.paceKeyType = keyType;
            this.paceKeySpec = keySpec;
            this.paceInfo = paceInfo;
            this.paceResult = paceResult;
            return this;
        }
    }
}

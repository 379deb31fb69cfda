/*
 * Holds the inputs for one scan: three display texts, a CameraController, a Camera2 session, a
 * Double timeout and a CodecType. Callers fill a ScanRequestBuilder with the texts and optional
 * parts, call build() to get a request whose fields are final, and then read them back through
 * accessors. Each accessor and builder setter also updates a pair of static counters, shared by
 * all instances, using modulo-128 arithmetic. Whether a call returns therefore depends on the
 * counter state left by earlier calls.
 */
package com.jallelor.sdk.scan;

import com.jallelor.sdk.camera.CameraController;
import com.jallelor.sdk.cameray.Camera2;
import com.jallelor.sdk.codec.CodecType;

public final class ScanRequest {
    // Rolling counters updated on every accessor call.
    private static int opState = 0;
    /**
     * Because these are static, every ScanRequest reads and writes the same pair. The value an
     * accessor computes depends on which accessors ran before it, on any instance.
     */
    private static int opIndex = 1;
    private final String caption;
    private final CodecType config;
    private final String detail;
    private final CameraController listener;
    private final String headline;
    private final Camera2 session;
    private final Double timeout;

    /**
     * Package-private, so code outside the package gets instances through ScanRequestBuilder.
     * Arguments are stored as given, with no null checks.
     */
    ScanRequest(String headline, String detail, String caption, CameraController listener, Camera2 session, Double timeout, CodecType config) {
        this.headline = headline;
        this.detail = detail;
        this.caption = caption;
        this.listener = listener;
        this.session = session;
        this.timeout = timeout;
        this.config = config;
    }

    public final String getHeadline() {
        // (a ^ b) + ((a & b) << 1) equals a + b, so this is opState + 97. On the first call
        // opState is 0, giving 97, so opIndex becomes 97 and the sum is odd.
        int i = (opState ^ 97) + ((opState & 97) << 1);
        opIndex = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return this.headline;
    }

    public final String getDetail() {
        // With opIndex at 97 after getHeadline, this gives 216, and opState becomes 216 % 128 =
        // 88.
        int i = (opIndex + 120) - 1;
        opState = i % 128;
        if (!(i % 2 == 0)) {
            throw null;
        }
        return this.detail;
    }

    public final Double getTimeout() {
        // (a & b) + (a | b) also equals a + b, so this is opIndex + 103.
        int i = (opIndex & 103) + (opIndex | 103);
        opState = i % 128;
        Double d = this.timeout;
        int i2 = (opState | 47) << 1;
        int i3 = -((opState ^ 47) | (opState & -48));
        // i4 is i2 + i3 by the xor/carry identity. Since i3 reduces to -(s ^ 47), it works out to
        // 2(s | 47) - (s ^ 47) = opState + 47 for any nonnegative opState.
        int i4 = (i2 ^ i3) + ((i2 & i3) << 1);
        opIndex = i4 % 128;
        if (i4 % 2 != 0) {
            return d;
        }
        int i5 = 75 / 0;
        return d;
    }

    public final CameraController getListener() {
        CameraController cameraController;
        // The same identity with 1, so opState becomes (opIndex + 1) % 128.
        int i = (opIndex ^ 1) + ((opIndex & 1) << 1);
        opState = i % 128;
        if (i % 2 == 0) {
            cameraController = this.listener;
        } else {
            cameraController = this.listener;
            int i2 = 68 / 0;
        }
        return cameraController;
    }

    public final Camera2 getSession() {
        int i = (opState & 43) + (opState | 43);
        opIndex = i % 128;
        if (i % 2 == 0) {
            int i2 = 53 / 0;
        }
        Camera2 camera2 = this.session;
        int i3 = (opIndex & 95) + (opIndex | 95);
        opState = i3 % 128;
        int i4 = i3 % 2;
        return camera2;
    }

    public final String getCaption() {
        String str;
        int i = (opIndex & 91) + (opIndex | 91);
        opState = i % 128;
        if (i % 2 == 0) {
            str = this.caption;
        } else {
            str = this.caption;
            int i2 = 48 / 0;
        }
        int i3 = (opIndex & 99) + (opIndex | 99);
        opState = i3 % 128;
        int i4 = i3 % 2;
        return str;
    }

    public final CodecType getConfig() {
        // opIndex becomes (opState + 11) % 128, then opState becomes (opIndex + 19) % 128. The
        // returned field is read in between and does not depend on either.
        int i = (opState & 11) + (opState | 11);
        opIndex = i % 128;
        CodecType codecType = this.config;
        int i2 = (opIndex & 19) + (opIndex | 19);
        opState = i2 % 128;
        int i3 = i2 % 2;
        return codecType;
    }

    public final boolean hasSession() {
        // True exactly when a Camera2 was passed to the builder. The session field is final, so
        // the answer for one instance does not change.
        int i = (opIndex & 43) + (opIndex | 43);
        opState = i % 128;
        if (!(i % 2 == 0)) {
            throw null;
        } else if (!(this.session == null)) {
            int i2 = (opState & 59) + (opState | 59);
            opIndex = i2 % 128;
            if (i2 % 2 == 0) {
                return true;
            }
            return true;
        } else {
            int i3 = opIndex + 23;
            opState = i3 % 128;
            if (!(i3 % 2 == 0)) {
                int i4 = 2 / 0;
            }
            return false;
        }
    }

    @Override
    public final String toString() {
        // Joins headline, detail and caption with " | ". StringBuilder writes a null field as
        // "null", so "Scan", null, "QR" gives "Scan | null | QR".
        StringBuilder sb = new StringBuilder();
        sb.append(this.headline);
        sb.append(" | ");
        sb.append(this.detail);
        sb.append(" | ");
        sb.append(this.caption);
        String sb2 = sb.toString();
        int i = opIndex + 89;
        opState = i % 128;
        if (i % 2 == 0) {
            return sb2;
        }
        throw null;
    }

    /**
     * Declares its own static opState and opIndex, which hide the outer class's pair. Builder
     * calls therefore never touch the counters the accessors use.
     */
    public static final class ScanRequestBuilder {
        private static int opState = 0;
        private static int opIndex = 1;
        private CodecType config;
        private CameraController listener;
        private Camera2 session;
        private Double timeout;
        private String headline;
        private String detail;
        private String caption;

        /**
         * Stores the controller and returns this same builder, so setters can be chained before
         * build().
         */
        final ScanRequestBuilder setListener(CameraController cameraController) {
            int i = (opIndex + 33) - 1;
            int i2 = i - 1;
            opState = i2 % 128;
            int i3 = i2 % 2;
            this.listener = cameraController;
            int i4 = (opState ^ 49) + ((opState & 49) << 1);
            opIndex = i4 % 128;
            if (i4 % 2 == 0) {
                throw null;
            }
            return this;
        }

        final ScanRequestBuilder setConfig(CodecType codecType) {
            int i = (opState ^ 69) + ((opState & 69) << 1);
            opIndex = i % 128;
            this.config = codecType;
            int i2 = (opState ^ 55) + ((opState & 55) << 1);
            opIndex = i2 % 128;
            int i3 = i2 % 2;
            return this;
        }

        /**
         * Only the three texts are required. The listener, session and config stay null until
         * their setters run.
         */
        public ScanRequestBuilder(String headline, String detail, String caption) {
            this.headline = headline;
            this.detail = detail;
            this.caption = caption;
        }

        public final ScanRequest build() {
            // Passes the builder's current field values. A setter called after build() reassigns
            // only the builder's field, not the request already made.
            ScanRequest request = new ScanRequest(this.headline, this.detail, this.caption, this.listener, this.session, this.timeout, this.config);
            int m = (opIndex & 67) + (opIndex | 67);
            opState = m % 128;
            if (m % 2 != 0) {
                int i = 47 / 0;
            }
            return request;
        }

        final ScanRequestBuilder setSession(Camera2 camera2) {
            // Same identity as in the accessors: opIndex becomes (opState + 49) % 128.
            int i = (opState ^ 49) + ((opState & 49) << 1);
            opIndex = i % 128;
            if (i % 2 == 0) {
                this.session = camera2;
                throw null;
            }
            this.session = camera2;
            int i2 = (opIndex ^ 67) + ((opIndex & 67) << 1);
            opState = i2 % 128;
            if (i2 % 2 != 0) {
                throw null;
            }
            return this;
        }
    }
}

/*
 * Wraps a PreviewController and forwards the protected offset to one handler method per public
 * final invoker, while subclasses supply performAction. Each invoker and accessor also advances
 * two static counters that all instances share, so parity checks depend on the order of calls
 * across the whole process. Within each invoker, the handler call sits between counter updates and
 * receives offset as it stands at call time.
 */
package com.jallelor.sdk.breakevents;

import com.jallelor.sdk.blur.PreviewController;

public abstract class KeywordActions {
    // Opaque counters advanced on every call; some parities deliberately throw.
    private static int scrambleIndex = 1;
    /**
     * Every update adds a positive constant to a counter and reduces the sum modulo 128, so both
     * counters stay within 0..127 and the remainder operator never sees a negative value.
     */
    private static int scrambleState = 0;
    /**
     * Defaults to 0, and each invoker passes it to the handler unchanged, so a subclass must set
     * it before calling an invoker.
     */
    protected int offset;
    /**
     * Stored from the constructor without a check, and every invoker dereferences it, so a null
     * handler makes each invoker fail with NullPointerException.
     */
    private PreviewController handler;

    public abstract void performAction();

    public KeywordActions(PreviewController handler2) {
        this.handler = handler2;
    }

    public final int getOffset() {
        // (a & b) + (a | b) equals a + b, so i is scrambleIndex + 59. From the initial index 1, i
        // = 60, then i5 = 20 + 126 - 1 = 145, so scrambleIndex becomes 17, the parity is odd, and
        // offset is returned.
        int i = (scrambleIndex & 60) + (scrambleIndex | 60) - 1;
        int i2 = i % 128;
        scrambleState = i2;
        int i3 = i % 2;
        int i4 = this.offset;
        int i5 = (i2 & 86) + (i2 | 86) - 1;
        scrambleIndex = i5 % 128;
        switch (i5 % 2 == 0 ? 'C' : 'F') {
            case 'F':
                return i4;
            default:
                int i6 = 1 / 0;
                return i4;
        }
    }

    public final void invokeStrictfp() {
        int i = (scrambleIndex + 95) - 1;
        // (i | -1) is -1 and (i ^ -1) is -i - 1, so this reduces to i - 1, giving scrambleIndex +
        // 93; an index of 17 yields 110.
        int i2 = ((i | -1) << 1) - (i ^ -1);
        scrambleState = i2 % 128;
        // Both branches pass the current offset to bindBlur, so the callback runs whatever the
        // parity.
        switch (i2 % 2 != 0 ? '\16' : '#') {
            case '\16':
                this.handler.bindBlur(this.offset);
                throw null;
            default:
                this.handler.bindBlur(this.offset);
                return;
        }
    }

    public final void invokeVolatile() {
        // This sum equals scrambleState + 33.
        int i = (scrambleState ^ 33) + ((scrambleState & 33) << 1);
        scrambleIndex = i % 128;
        int i2 = i % 2;
        this.handler.applyWindow(this.offset);
        // This reduces to scrambleState + 89 and overwrites the index set above, so only this
        // value survives the call.
        int i3 = (scrambleState & 89) - (((scrambleState ^ 89) | (scrambleState & 89)) ^ -1) - 1;
        scrambleIndex = i3 % 128;
        int i4 = i3 % 2;
    }

    public final void invokeAbstract() {
        // The double XOR with -1 cancels, leaving scrambleState + 91.
        int i = (((scrambleState ^ 91) + ((scrambleState & 91) << 1)) ^ -1) ^ -1;
        scrambleIndex = i % 128;
        int i2 = i % 2;
        this.handler.stepAndLoad(this.offset);
        int i3 = (((scrambleState ^ 33) | (scrambleState & 33)) << 1) - (scrambleState ^ 33);
        scrambleIndex = i3 % 128;
        switch (i3 % 2 == 0 ? '$' : '3') {
            case '$':
                throw null;
            default:
                return;
        }
    }

    public final void invokePrivate() {
        // This gives scrambleIndex + 109, so an index of 17 makes i 126 and sets scrambleState to
        // 126.
        int i = (scrambleIndex & 109) + (scrambleIndex | 109);
        int i2 = i % 128;
        scrambleState = i2;
        // setLayout is called on either branch before the counter update below.
        switch (i % 2 != 0 ? 'I' : ')') {
            case 'I':
                this.handler.setLayout(this.offset);
                int i3 = 2 / 0;
                break;
            default:
                this.handler.setLayout(this.offset);
                break;
        }
        int i4 = (((scrambleState ^ 47) | (scrambleState & 47)) << 1) - (scrambleState ^ 47);
        scrambleIndex = i4 % 128;
        int i5 = i4 % 2;
    }

    public final void invokeContinue() {
        int i = (((scrambleIndex ^ 101) | (scrambleIndex & 101)) << 1) - (scrambleIndex ^ 101);
        scrambleState = i % 128;
        if (i % 2 != 0) {
            this.handler.updateColors(this.offset);
            int i2 = 76 / 0;
        } else {
            this.handler.updateColors(this.offset);
        }
        int i3 = (scrambleIndex + 19) - 1;
        // (~x) + (x << 1) equals x - 1, so scrambleState ends as (scrambleIndex + 17) modulo 128.
        int i4 = (i3 ^ -1) + ((i3 & -1) << 1);
        scrambleState = i4 % 128;
        int i5 = i4 % 2;
    }

    public final void invokeDefault() {
        // scrambleState becomes (scrambleIndex + 53) modulo 128.
        int i = (scrambleIndex + 54) - 1;
        scrambleState = i % 128;
        int i2 = i % 2;
        this.handler.setBlur(this.offset);
        int i3 = (((scrambleState & 79) | (scrambleState ^ 79)) << 1) - (scrambleState ^ 79);
        scrambleIndex = i3 % 128;
        switch (i3 % 2 == 0 ? 'L' : 27) {
            case 'L':
                throw null;
            default:
                return;
        }
    }

    public final void invokePackage() {
        int i = (scrambleIndex + 82) - 1;
        scrambleState = i % 128;
        int i1 = i % 2;
        // advance receives offset after the first counter update and before the second.
        this.handler.advance(this.offset);
        int i2 = scrambleIndex;
        int i3 = (i2 ^ 109) + ((i2 & 109) << 1);
        scrambleState = i3 % 128;
        int i4 = i3 % 2;
    }

    public final void invokeFinally() {
        int i = (scrambleState + 38) - 1;
        scrambleIndex = i % 128;
        int i2 = i % 2;
        this.handler.applyCorners(this.offset);
        // This reduces to scrambleState + 67.
        int i3 = (((scrambleState | 68) << 1) - (scrambleState ^ 68)) - 1;
        scrambleIndex = i3 % 128;
        int i4 = i3 % 2;
    }

    public final void invokeThrows() {
        int i = (scrambleState & 36) + (scrambleState | 36) - 1;
        scrambleIndex = i % 128;
        int i2 = i % 2;
        this.handler.applyResolution(this.offset);
        // This reads the index written just above, so the new state is (old state + 35 + 91)
        // modulo 128.
        int i3 = (scrambleIndex ^ 91) + ((91 & scrambleIndex) << 1);
        scrambleState = i3 % 128;
        int i4 = i3 % 2;
    }

    public final void invokeSwitch() {
        int i = (scrambleIndex ^ 99) + ((scrambleIndex & 99) << 1);
        scrambleState = i % 128;
        // applyMask gets the same offset on both branches.
        switch (i % 2 != 0 ? '#' : 26) {
            case 26:
                this.handler.applyMask(this.offset);
                return;
            default:
                this.handler.applyMask(this.offset);
                int i2 = 91 / 0;
                return;
        }
    }

    public final void invokeBoolean() {
        int i = (scrambleState & 87) + (scrambleState | 87);
        scrambleIndex = i % 128;
        int i2 = i % 2;
        this.handler.setRadius(this.offset);
        int i3 = (scrambleIndex & 33) + ((scrambleIndex ^ 33) | (scrambleIndex & 33));
        scrambleState = i3 % 128;
        int i4 = i3 % 2;
    }

    public final void invokeProtected() {
        int i = ((scrambleState | 59) << 1) - (scrambleState ^ 59);
        scrambleIndex = i % 128;
        // On odd i, the switch only breaks, and setBlendAlpha runs once after it.
        switch (i % 2 == 0 ? 'W' : 'U') {
            case 'U':
                break;
            default:
                this.handler.setBlendAlpha(this.offset);
                throw null;
        }
        this.handler.setBlendAlpha(this.offset);
    }

    public final void invokeExtends() {
        // This sum equals scrambleState + 5.
        int i = (scrambleState ^ 5) + ((scrambleState & 5) << 1);
        scrambleIndex = i % 128;
        int i2 = i % 2;
        this.handler.applyUniforms(this.offset);
        int i3 = (scrambleIndex ^ 121) + ((scrambleIndex & 121) << 1);
        scrambleState = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Not final, so a subclass may override it, but this version returns false for every call
     * after advancing scrambleState.
     */
    public boolean isSupported() {
        int i = scrambleIndex;
        int i2 = (i & 41) + (i | 41);
        scrambleState = i2 % 128;
        int i3 = i2 % 2;
        return false;
    }
}

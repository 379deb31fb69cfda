/*
 * Declares a single byte-array writer. A nested interface holds open and close calls plus byte,
 * line and text writes.
 */
package com.jallelor.sdk.nativeio;

import org.jetbrains.annotations.NotNull;

public interface ByteSink {
    void write(@NotNull byte[] bytes);

    public interface StringSink {
        void onClose();

        void onOpen();

        void writeBytes(@NotNull byte[] bytes);

        void writeLine(@NotNull String line);

        void writeText(@NotNull String text);
    }
}

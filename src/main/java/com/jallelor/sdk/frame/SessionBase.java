package com.jallelor.sdk.frame;

import com.jallelor.sdk.crypto.PublicKey;

import org.jetbrains.annotations.NotNull;

/** Signs what the session sends and gives the key that checks it. */
public interface SessionBase {
    @NotNull
    byte[] sign(@NotNull byte[] data);

    @NotNull
    PublicKey getPublicKey();
}

package com.jallelor.sdk.flow;

import static org.junit.Assert.assertThrows;

import com.jallelor.sdk.crypto.KeyStoreException2;

import kotlinx.coroutines.Dispatchers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreSignerTest {
    /** Off a device there is no Android KeyStore: the signer refuses to be made, as a key store failure. */
    @Test
    public void noDeviceKeyStoreNoSigner() {
        assertThrows(KeyStoreException2.class, () -> new KeyStoreSigner(RuntimeEnvironment.getApplication(), Dispatchers.getDefault()));
    }
}

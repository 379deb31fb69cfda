/*
 * Runs the table-based round function over two 32-bit halves of a block, then XORs the result with
 * the last two round keys.
 */
package com.jallelor.sdk.cipher;

public final class CipherRounds {
    private static void reverseArray(int[] values) {
        for (int i = 0; i < values.length / 2; i++) {
            int tmp = values[i];
            values[i] = values[(values.length - i) - 1];
            values[(values.length - i) - 1] = tmp;
        }
    }

    /**
     * For decryption, roundKeys is reversed in place and restored before returning, so the same
     * array must not be used by a concurrent call. roundKeys needs at least rounds entries and at
     * least two, and tables needs four arrays of 256 entries.
     */
    public static void cryptBlock(int left, int right, boolean encrypt, int rounds, int[] roundKeys, int[][] tables, int[] output) {
        // Decryption applies the round keys in reverse order
        if (!encrypt) {
            reverseArray(roundKeys);
        }
        for (int round = 0; round < rounds; round++) {
            int mixed = left ^ roundKeys[round];
            int sum = tables[0][mixed >>> 24] + tables[1][(mixed >>> 16) & 255];
            left = right ^ ((tables[2][(mixed >>> 8) & 255] ^ sum) + tables[3][mixed & 255]);
            right = mixed;
        }
        int outLeft = left ^ roundKeys[roundKeys.length - 2];
        int outRight = right ^ roundKeys[roundKeys.length - 1];
        if (!encrypt) {
            reverseArray(roundKeys);
        }
        // The halves are written back swapped.
        output[0] = outRight;
        output[1] = outLeft;
    }
}

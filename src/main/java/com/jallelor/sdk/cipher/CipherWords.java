/*
 * Holds three public int words and provides the table-based round function and an in-place array
 * reversal.
 */
package com.jallelor.sdk.cipher;

public final class CipherWords {
    public int keyWord;
    public int leftWord;
    public int rightWord;

    public static int roundFunction(int data) {
        int[][] tab = CipherKeySchedule.shared.tables;
        // Because + binds tighter than ^, this computes ((t0 + t1) ^ t2) + t3, the same mix
        // cryptBlock uses, with tables read from CipherKeySchedule.shared.
        return tab[3][data & 255] + (tab[0][(data >>> 24) & 255] + tab[1][(data >>> 16) & 255] ^ tab[2][(data >>> 8) & 255]);
    }

    public static void reverseArray(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int tmp = arr[i];
            arr[i] = arr[(arr.length - i) - 1];
            arr[(arr.length - i) - 1] = tmp;
        }
    }
}

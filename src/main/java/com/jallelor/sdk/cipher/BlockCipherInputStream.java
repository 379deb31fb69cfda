/*
 * Decrypts a stream of 8-byte blocks as it is read. fillBuffer pulls the next ciphertext block
 * whenever the current one is used up, processBlock decrypts it in place through CipherRounds, and
 * the read methods hand out bytes from block up to blockLength. One byte of lookahead in nextByte
 * shows when the current block is the last, so its padding is dropped before callers see it.
 */
package com.jallelor.sdk.cipher;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BlockCipherInputStream extends FilterInputStream {
    private final int rounds;
    private int blockLength;
    private byte[] block;
    private byte[] chainValue;
    private byte[] nextChainValue;
    private int[] output;
    private int position;
    private int mode;
    private CipherKeySchedule keySchedule;
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet. After that, this field holds
     * the byte following the current block, or -1 at end of input.
     */
    private int nextByte = Integer.MAX_VALUE;

    @Override
    public final int read() throws IOException {
        int events = fillBuffer();
        if (this.position < events) {
            byte[] buffer = this.block;
            int index = this.position;
            this.position = index + 1;
            return buffer[index] & 255;
        }
        return -1;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            int events = fillBuffer();
            if (this.position >= events) {
                // Returns -1 only if nothing was copied; otherwise it returns i - off. With off 0
                // and len 10, a stream that ends at i 6 returns 6.
                return i == off ? -1 : len - ((off + len) - i);
            }
            byte[] buffer = this.block;
            int index = this.position;
            this.position = index + 1;
            b[i] = buffer[index];
        }
        return len;
    }

    public BlockCipherInputStream(InputStream in, int[] key, byte[] iv, int rounds, boolean ivGiven, int mode) {
        super(new BufferedInputStream(in, 4096));
        // Out-of-range round counts are clamped, so 2 becomes 3 and 20 becomes 16.
        this.rounds = Math.min(Math.max(rounds, 3), 16);
        this.block = new byte[8];
        this.chainValue = new byte[8];
        this.nextChainValue = new byte[8];
        this.output = new int[2];
        // Starting at 8 marks the block as used up, so the first read pulls in a block.
        this.position = 8;
        this.blockLength = 8;
        this.mode = mode;
        if (mode == 2) {
            // Mode 2 requires iv to hold at least 8 bytes.
            System.arraycopy(iv, 0, this.chainValue, 0, 8);
        }
        this.keySchedule = new CipherKeySchedule(key, this.rounds, true, false);
    }

    private void processBlock() {
        if (this.mode == 2) {
            // The ciphertext is saved before the in-place decryption overwrites it, because it
            // becomes the chain value for the next block.
            System.arraycopy(this.block, 0, this.nextChainValue, 0, this.block.length);
        }
        // Packs the bytes big-endian: block[0] is the top byte of left and block[4] is the top
        // byte of right.
        int left = ((this.block[0] << 24) & -16777216) + ((this.block[1] << 16) & 16711680) + ((this.block[2] << 8) & 65280) + (this.block[3] & 255);
        int right = ((this.block[4] << 24) & -16777216) + ((this.block[5] << 16) & 16711680) + ((this.block[6] << 8) & 65280) + (this.block[7] & 255);
        CipherRounds.cryptBlock(left, right, false, this.rounds, this.keySchedule.roundKeys, this.keySchedule.tables, this.output);
        int outputLeft = this.output[0];
        int outputRight = this.output[1];
        this.block[0] = (byte) (outputLeft >> 24);
        this.block[1] = (byte) (outputLeft >> 16);
        this.block[2] = (byte) (outputLeft >> 8);
        this.block[3] = (byte) outputLeft;
        this.block[4] = (byte) (outputRight >> 24);
        this.block[5] = (byte) (outputRight >> 16);
        this.block[6] = (byte) (outputRight >> 8);
        this.block[7] = (byte) outputRight;
        // Mode 2 chains blocks: XOR with the previous input block, then remember the current one
        if (this.mode == 2) {
            for (int i = 0; i < 8; i++) {
                byte[] buffer = this.block;
                buffer[i] = (byte) (buffer[i] ^ this.chainValue[i]);
            }
            System.arraycopy(this.nextChainValue, 0, this.chainValue, 0, this.nextChainValue.length);
        }
    }

    private int fillBuffer() throws IOException {
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        if (this.position == 8) {
            this.block[0] = (byte) this.nextByte;
            // Running out of input on a block boundary throws IllegalStateException rather than
            // returning -1. This includes an empty input on the first read.
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int offset = 1;
            // Reads the remaining seven bytes over as many calls as the source needs, since one
            // read may return fewer bytes.
            do {
                int read = this.in.read(this.block, offset, 8 - offset);
                if (read <= 0) {
                    break;
                }
                offset += read;
            } while (offset < 8);
            if (offset < 8) {
                throw new IllegalStateException("unexpected block size");
            }
            processBlock();
            // Reading one byte past the block shows whether this block is the last. A final block
            // ending in 3 exposes only its first five bytes.
            this.nextByte = this.in.read();
            this.position = 0;
            // The last block stores its padding length in its final byte
            this.blockLength = this.nextByte < 0 ? 8 - (this.block[7] & 255) : 8;
        }
        return this.blockLength;
    }

    @Override // java.io.InputStream
    public final int available() throws IOException {
        return fillBuffer() - this.position;
    }

    @Override // java.io.InputStream
    public final boolean markSupported() {
        return false;
    }

    @Override // java.io.InputStream
    public final long skip(long n) throws IOException {
        long skipped = 0;
        // Skips by reading byte by byte, so every block is still decrypted in order and the mode 2
        // chain value stays correct.
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }
}

package com.valsato.diagserver.bosch;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the diagnostic server's flash data: blocks (address, data), checksum and block sizes.
 */
public class FlashDataSet {

    private final boolean encrypted;
    private final List<byte[][]> blocks = new ArrayList<>();
    private byte[] checksum;
    private final List<Integer> sizes = new ArrayList<>();

    public FlashDataSet() {
        this(false);
    }

    public FlashDataSet(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void addBlock(byte[] address, byte[] data) {
        blocks.add(new byte[][]{address, data});
    }

    public void setChecksum(byte[] checksum) {
        this.checksum = checksum;
    }

    /** Size of a block (needed for encrypted data, whose length differs from the plain size). */
    public void setSize(int block, Integer size) {
        while (sizes.size() <= block) {
            sizes.add(null);
        }
        sizes.set(block, size);
    }

    /** Bytes of all blocks (what the simulated ECU receives). */
    public int getDataLength() {
        return blocks.stream().mapToInt(b -> b[1] == null ? 0 : b[1].length).sum();
    }

    public boolean isEncrypted() {
        return encrypted;
    }
}

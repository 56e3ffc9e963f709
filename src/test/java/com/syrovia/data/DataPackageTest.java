package com.syrovia.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.InvalidObjectException;

/**
 * The frame codec: 0x1F, type, length (one byte below 192, else two bytes marked 0xC0), data,
 * and a check byte that makes the bytes from the type on sum to 0xFF (0x88 skips the check).
 */
public class DataPackageTest {

    private static byte[] bytes(int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) data[i] = (byte) (i * 7);
        return data;
    }

    @Test
    public void lengthUsesOneByteBelow192AndTwoBytesFrom192() throws Exception {
        byte[] shortFrame = new DataPackage((byte) 0x21, bytes(191)).toBytes();
        assertEquals(191 + 4, shortFrame.length);
        assertEquals((byte) 191, shortFrame[2]);
        assertArrayEquals(bytes(191), DataPackage.parse(shortFrame, 0, shortFrame.length).data);

        byte[] longFrame = new DataPackage((byte) 0x21, bytes(300)).toBytes();
        assertEquals(300 + 5, longFrame.length);
        assertEquals((byte) 0xC1, longFrame[2]);
        assertEquals((byte) 0x2C, longFrame[3]);
        DataPackage parsed = DataPackage.parse(longFrame, 0, longFrame.length);
        assertEquals((byte) 0x21, parsed.type);
        assertArrayEquals(bytes(300), parsed.data);

        // one byte short of a whole frame: not complete yet
        assertNull(DataPackage.parse(longFrame, 0, longFrame.length - 1));
    }

    @Test
    public void checksumIsVerifiedUnlessTheFrameSaysNoCheck() throws Exception {
        byte[] frame = new DataPackage((byte) 0x71).toBytes();
        assertArrayEquals(new byte[] {0x1F, 0x71, 0x00, (byte) 0x8E}, frame);

        byte[] corrupted = new DataPackage((byte) 0x28, (byte) 0).toBytes();
        corrupted[3] = 1;
        try {
            DataPackage.parse(corrupted, 0, corrupted.length);
            fail("a wrong check byte must be refused");
        } catch (InvalidObjectException expected) {
        }

        corrupted[corrupted.length - 1] = DataPackage.TAG_END;
        assertEquals(1, DataPackage.parse(corrupted, 0, corrupted.length).data[0]);
    }
}

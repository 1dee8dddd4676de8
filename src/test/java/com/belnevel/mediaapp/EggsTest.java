package com.belnevel.mediaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EggsTest {
    /**
     * Byte i holds i, wrapping past 255, so an output byte shows which input position it came
     * from.
     */
    private static byte[] counting(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte)i;
        return bytes;
    }

    private static byte plain(int i) {
        // The XOR each byte gets. plain applies the same wrap to i, so the comparisons stay exact
        // past 255.
        return (byte)(i ^ 0xF9);
    }

    @Test
    public void bytesAreXoredThenRotatedPast481AndPast184() {
        // 0x00^0xF9 = 0xF9, 0xF9^0xF9 = 0x00, 0x10^0xF9 = 0xE9. Three bytes are too few for any
        // rotation.
        assertArrayEquals(new byte[] {(byte)0xF9, 0x00, (byte)0xE9}, Eggs.decryptEgg(new byte[] {0x00, (byte)0xF9, 0x10}));
        // 184 bytes: no rotation.
        assertEquals(plain(0), Eggs.decryptEgg(counting(184))[0]);
        // 185 bytes: the last 184 come first.
        byte[] out = Eggs.decryptEgg(counting(185));
        assertEquals(plain(1), out[0]);
        assertEquals(plain(0), out[184]);
        // 481 bytes: only the second rotation, so byte 297 leads.
        assertEquals(plain(297), Eggs.decryptEgg(counting(481))[0]);
        // 482 bytes: [1..481, 0], then its last 184 ([299..481, 0]) move to the front.
        out = Eggs.decryptEgg(counting(482));
        assertEquals(plain(299), out[0]);
        assertEquals(plain(0), out[183]);
        assertEquals(plain(1), out[184]);
    }
}

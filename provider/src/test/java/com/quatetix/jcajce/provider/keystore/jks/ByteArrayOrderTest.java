/*
 * Checks the two byte-array comparators: the lexicographic order reads bytes as unsigned and ranks
 * a prefix before the longer array, while the tag order treats arrays whose first bytes differ
 * only in bit 0x20 as equal, whatever their lengths.
 */
package com.quatetix.jcajce.provider.keystore.jks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteArrayOrderTest {

    @Test
    public void lexOrderComparesUnsignedBytesThenLength() {
        ByteArrayLexOrder order = new ByteArrayLexOrder();
        // As a signed Java byte 0xFF is -1, so ranking it above 0x01 shows that bytes are compared
        // unsigned.
        assertTrue(order.compare(new byte[] { (byte) 0xFF }, new byte[] { 0x01 }) > 0);
        assertTrue(order.compare(new byte[] { 1 }, new byte[] { 1, 0 }) < 0);
        assertEquals(0, order.compare(new byte[] { 1, 2 }, new byte[] { 1, 2 }));
    }

    @Test
    public void tagOrderIgnoresConstructedBit() {
        ByteArrayTagOrder order = new ByteArrayTagOrder();
        // 0x10 and 0x30 differ only in bit 0x20, the DER constructed flag, and the extra byte 9 in
        // the first array also leaves the result at zero.
        assertEquals(0, order.compare(new byte[] { 0x10, 9 }, new byte[] { 0x30 }));
        assertTrue(order.compare(new byte[] { 0x02 }, new byte[] { 0x04 }) < 0);
    }
}

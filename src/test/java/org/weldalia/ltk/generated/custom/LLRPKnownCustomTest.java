/*
 * Tests LLRPKnownCustom.isKnown, which accepts a vendor and subtype pair only when the values
 * match and are in that order.
 */
package org.weldalia.ltk.generated.custom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.weldalia.ltk.types.UnsignedInteger;

public class LLRPKnownCustomTest {

    @Test
    public void recognisesAKnownVendorSubtypePair() {
        // fresh values, not the classes' own fields: the match is by value (84 = DordavoRFPowerSweep)
        assertTrue(LLRPKnownCustom.isKnown(new UnsignedInteger(25882), new UnsignedInteger(84)));
    }

    @Test
    public void rejectsAnUnknownSubtypeAndASwappedPair() {
        assertFalse(LLRPKnownCustom.isKnown(new UnsignedInteger(25882), new UnsignedInteger(85)));
        // The same two numbers in swapped order must not match.
        assertFalse(LLRPKnownCustom.isKnown(new UnsignedInteger(84), new UnsignedInteger(25882)));
    }
}

package com.dordavo.octane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import org.junit.Test;

public class ReportsTest {
    /**
     * Microseconds. Dividing by 1000 gives 1_700_000_000_123 ms and drops the last 456 µs.
     */
    private static final long MICROS = 1_700_000_000_123_456L;
    /**
     * toString joins its fields with the platform's line separator, so matches must use the same
     * one.
     */
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void aTagPrintsItsEpcAndTid() {
        Tag tag = new Tag();
        tag.setEpc(new TagData("300833B2DDD9014000000000"));
        assertEquals("300833B2DDD9014000000000", tag.getEpc().toString());
        // A TID that was never set prints as an empty string, not null.
        assertEquals("", tag.getTid().toString());
    }

    @Test
    public void aDirectionReportPrintsItsFields() {
        DirectionReport report = new DirectionReport();
        report.setTag(new TagData("E2801001"));
        report.setFirstSeenTime(new DordavoTimestamp(MICROS));
        report.setLastReadSector((short) 3);
        String text = report.toString();
        // Each field prints on its own line as "name: value".
        assertTrue(text, text.contains(NL + "tag: E2801001" + NL));
        assertTrue(text, text.contains(NL + "firstSeenTime: " + new Date(MICROS / 1000) + NL));
        // A time that was never set prints as NULL.
        assertTrue(text, text.contains(NL + "lastReadTime: NULL" + NL));
        assertTrue(text, text.contains(NL + "lastReadSector: 3" + NL));
    }

    @Test
    public void aLocationReportGivesItsTagAndTime() {
        LocationReport report = new LocationReport();
        report.setTag(new TagData("E2801001"));
        report.setTimestamp(new DordavoTimestamp(MICROS));
        assertEquals("E2801001", report.getTag().toString());
        // toDate drops the sub-millisecond part, as MICROS / 1000 does.
        assertEquals(new Date(MICROS / 1000), report.getTimestamp().toDate());
    }
}

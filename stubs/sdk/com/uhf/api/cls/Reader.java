// Stand-in for the Handheld UHF reader SDK (com.handheld.uhfr / com.uhf.api.cls), which no package registry serves: only the members this project calls;
// the result code, region and tag record types of the SDK.
package com.uhf.api.cls;

public class Reader {
    public enum READER_ERR {
        MT_OK_ERR(0);

        private final int value;

        READER_ERR(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    // No region is ever set by this project, so the stand-in knows none.
    public enum Region_Conf {
        ;

        public int value() {
            return ordinal();
        }
    }

    public static class TAGINFO {
        public byte[] EpcId;
        public int RSSI;
    }
}

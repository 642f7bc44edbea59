/*
 * Holds fixed antenna port tables as static lookups: the port list for each reader model, the
 * numbered port groups for each model, and a table of consecutive port groups. The four model keys
 * share two port lists and two group tables, so the three XArray variants see the same 52-port
 * data and XSpan sees the 13-port data. All tables are built once when the class loads.
 */
package com.dordavo.octane;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AntennaUtilities {
    /**
     * Private constructor so the class is used only through its static members.
     */
    private AntennaUtilities() {
    }

    /// <summary>
    /// A list of all antenna ports 1 to 52 in a fixed order.
    /// </summary>
    private static final List<Integer> allPorts = Arrays.asList(
            45,
            16,
            35,
            6,
            41,
            28,
            47,
            18,
            29,
            8,
            43,
            22,
            4,
            49,
            20,
            31,
            10,
            37,
            24,
            51,
            14,
            33,
            12,
            39,
            26,
            2,
            13,
            32,
            11,
            38,
            25,
            52,
            15,
            34,
            5,
            40,
            27,
            46,
            1,
            17,
            36,
            7,
            42,
            21,
            48,
            19,
            30,
            9,
            44,
            23,
            50,
            3
    );

    /// <summary>
    /// A list of the antenna ports 1 to 13.
    /// </summary>
    private static final List<Integer> spanPorts = Arrays.asList(
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13

    );

    /// <summary>
    /// A list of port groups by reader model
    /// </summary>
    private static final Map<ReaderModel, List<Integer>> portsByModel = new HashMap<ReaderModel, List<Integer>>() {{
        // The three XArray variants map to the same allPorts list object; a model not put here has
        // no entry in the map.
        put(ReaderModel.XArray, allPorts);
        put(ReaderModel.XArrayEAP, allPorts);
        put(ReaderModel.XArrayWM, allPorts);
        put(ReaderModel.XSpan, spanPorts);
    }};

    private static final Map<Integer, List<Integer>> xArrayGroups = new HashMap<Integer, List<Integer>>() {{
        // Group 1 holds ports 1 to 4; each later group n starts at port n+3 and steps by 8, so
        // group 2 is 5, 13, ..., 45 and group 9 ends at 52, covering ports 5 to 52 once each.
        put(1, Arrays.asList(1, 2, 3, 4));
        put(2, Arrays.asList(5, 13, 21, 29, 37, 45));
        put(3, Arrays.asList(6, 14, 22, 30, 38, 46));
        put(4, Arrays.asList(7, 15, 23, 31, 39, 47));
        put(5, Arrays.asList(8, 16, 24, 32, 40, 48));
        put(6, Arrays.asList(9, 17, 25, 33, 41, 49));
        put(7, Arrays.asList(10, 18, 26, 34, 42, 50));
        put(8, Arrays.asList(11, 19, 27, 35, 43, 51));
        put(9, Arrays.asList(12, 20, 28, 36, 44, 52));
    }};

    private static final Map<Integer, List<Integer>> xSpanGroups = new HashMap<Integer, List<Integer>>() {{
        // Port 1 stands alone; group 2 takes the even ports 2 to 12 and group 3 the odd ports 3 to
        // 13, so all 13 ports of spanPorts appear once.
        put(1, Arrays.asList(1));
        put(2, Arrays.asList(2, 4, 6, 8, 10, 12));
        put(3, Arrays.asList(3, 5, 7, 9, 11, 13));
    }};

    private static final Map<ReaderModel, Map<Integer, List<Integer>>> groupsByModel
            = new HashMap<ReaderModel, Map<Integer, List<Integer>>>() {{
        // Like portsByModel, the three XArray variants share one group table.
        put(ReaderModel.XArray, xArrayGroups);
        put(ReaderModel.XArrayEAP, xArrayGroups);
        put(ReaderModel.XArrayWM, xArrayGroups);
        put(ReaderModel.XSpan, xSpanGroups);
    }};

    private static final Map<Integer, List<Integer>> extendedGroups = new HashMap<Integer, List<Integer>>() {{
        // Same first group as xArrayGroups, then six groups of eight consecutive ports, so group 7
        // ends at port 52.
        put(1, Arrays.asList(1, 2, 3, 4));
        put(2, Arrays.asList(5, 6, 7, 8, 9, 10, 11, 12));
        put(3, Arrays.asList(13, 14, 15, 16, 17, 18, 19, 20));
        put(4, Arrays.asList(21, 22, 23, 24, 25, 26, 27, 28));
        put(5, Arrays.asList(29, 30, 31, 32, 33, 34, 35, 36));
        put(6, Arrays.asList(37, 38, 39, 40, 41, 42, 43, 44));
        put(7, Arrays.asList(45, 46, 47, 48, 49, 50, 51, 52));
    }};

}

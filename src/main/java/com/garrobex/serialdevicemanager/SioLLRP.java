package com.garrobex.serialdevicemanager;

import java.util.ArrayList;

/**
 * The LLRP reader hook of the device manager: whether a reader search is running, and the tag
 * locations reported so far. No LLRP reader is searched here, so the search is never running.
 */
public class SioLLRP {
    /**
     * One instance per process, made on first call to getInstance; the lock keeps two first calls
     * from each making one.
     */
    private static SioLLRP instance;
    private boolean searchingReader;
    private final ArrayList<String> locationList = new ArrayList<String>();

    public static synchronized SioLLRP getInstance() {
        if (instance == null) instance = new SioLLRP();
        return instance;
    }

    public boolean isSearchingReader() {
        return searchingReader;
    }

    public void clearLocationList() {
        // Locked on the list itself, so the clear holds the same lock as any code that takes the
        // list's lock.
        synchronized (locationList) {
            locationList.clear();
        }
    }
}

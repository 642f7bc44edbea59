// Stand-in for the Handheld UHF reader SDK (com.handheld.uhfr / com.uhf.api.cls), which no package registry serves: only the members this project calls;
// no radio behind it: it keeps the power, modes and reading state it is given and answers from them;
// an inventory finds no tags.
package com.handheld.uhfr;

import com.uhf.api.cls.Reader;

import java.util.ArrayList;
import java.util.List;

public class UHFRManager {
    private static UHFRManager instance;

    private int readPower;
    private int writePower;
    private Reader.Region_Conf region;
    private boolean inventoryFilter;
    private boolean fastMode;
    private boolean reading;

    private UHFRManager() {
    }

    public static synchronized UHFRManager getInstance() {
        if (instance == null)
            instance = new UHFRManager();
        return instance;
    }

    public boolean close() {
        synchronized (UHFRManager.class) {
            reading = false;
            fastMode = false;
            if (instance == this)
                instance = null;
        }
        return true;
    }

    public synchronized boolean setCancleInventoryFilter() {
        inventoryFilter = false;
        return true;
    }

    public synchronized Reader.READER_ERR setFastMode() {
        fastMode = true;
        return Reader.READER_ERR.MT_OK_ERR;
    }

    public synchronized Reader.READER_ERR setCancleFastMode() {
        fastMode = false;
        return Reader.READER_ERR.MT_OK_ERR;
    }

    public synchronized Reader.READER_ERR asyncStartReading() {
        reading = true;
        return Reader.READER_ERR.MT_OK_ERR;
    }

    public synchronized Reader.READER_ERR asyncStopReading() {
        reading = false;
        return Reader.READER_ERR.MT_OK_ERR;
    }

    public synchronized Reader.READER_ERR setPower(int readPower, int writePower) {
        this.readPower = readPower;
        this.writePower = writePower;
        return Reader.READER_ERR.MT_OK_ERR;
    }

    // {read power, write power} as last set
    public synchronized int[] getPower() {
        return new int[] {readPower, writePower};
    }

    public synchronized Reader.Region_Conf getRegion() {
        return region;
    }

    // Runs an inventory for the given milliseconds; with no radio nothing is in range.
    public List<Reader.TAGINFO> tagInventoryByTimer(short timeout) {
        try {
            Thread.sleep(Math.max(0, timeout));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return new ArrayList<>();
    }

    // Tags gathered since the last call while reading; with no radio there are none.
    public synchronized List<Reader.TAGINFO> tagInventoryRealTime() {
        return new ArrayList<>();
    }

    public synchronized boolean stopTagInventory() {
        reading = false;
        return true;
    }
}

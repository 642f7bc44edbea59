// Stand-in for the Handheld UHF reader SDK (com.handheld.uhfr / com.uhf.api.cls), which no package registry serves: only the members this project calls;
// no radio behind it: it keeps the power, modes and reading state it is given and answers from them;
// an inventory finds the tags its caller put in the field (setTagsInField).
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
    private static final List<Reader.TAGINFO> tagsInField = new ArrayList<>();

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

    // The tags now in the reader's field.
    public static void setTagsInField(List<Reader.TAGINFO> tags) {
        synchronized (tagsInField) {
            tagsInField.clear();
            tagsInField.addAll(tags);
        }
    }

    private static List<Reader.TAGINFO> tagsInField() {
        synchronized (tagsInField) {
            return new ArrayList<>(tagsInField);
        }
    }

    // Runs an inventory for the given milliseconds: the tags in the field.
    public List<Reader.TAGINFO> tagInventoryByTimer(short timeout) {
        sleep(timeout);
        return tagsInField();
    }

    // Tags gathered since the last call while reading: one inventory round (50 ms) of the field.
    public List<Reader.TAGINFO> tagInventoryRealTime() {
        sleep(50);
        synchronized (this) {
            return reading ? tagsInField() : new ArrayList<>();
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized boolean stopTagInventory() {
        reading = false;
        return true;
    }
}

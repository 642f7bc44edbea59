package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Tag memory banks that can be locked.
 */
public enum LockMemoryBank implements Serializable {

    /**
     * Kill Password memory bank
     */
    KillPassword(0),
    /**
     * Access Password memory bank
     */
    AccessPassword(1),
    /**
     * EPC memory bank
     */
    Epc(2),
    /**
     * TID memory bank
     */
    Tid(3),
    /**
     * User memory bank
     */
    User(4);

    /**
     * Maps each numeric code to its bank; the codes 0-4 are unique, so no entry is overwritten.
     */
    private static Map<Integer, LockMemoryBank> banksByCode = new HashMap<>();

    static {
        for (LockMemoryBank bank : LockMemoryBank.values()) {
            banksByCode.put(bank.code, bank);
        }
    }

    private final int code;

    LockMemoryBank(int code) {
        this.code = code;
    }
}

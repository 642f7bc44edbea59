package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the various lock/unlock states.
 * <p>
 * A Lock operation may change the locking state of a tag to one of the
 * following states.
 * <ul>
 * <li><b>Lock</b> - Locks the specified memory partition.</li>
 * <li><b>Permalock</b> - Permanently locks the specified memory partition.</li>
 * <li><b>Permaunlock</b> - Permanently unlocks the specified memory
 * partition.</li>
 * <li><b>Unlock</b> - Unlocks the specified memory partition.</li>
 * <li><b>None</b> - Does not change the locking state of the specified memory
 * partition.</li>
 * </ul>
 */
public enum TagLockState implements Serializable {
    /**
     * Locks the specified memory partition.
     */
    Lock(0),

    /**
     * Permanently locks the specified memory partition.
     */
    Permalock(1),

    /**
     * Permanently unlocks the specified memory partition.
     */
    Permaunlock(2),

    /**
     * Unlocks the specified memory partition.
     */
    Unlock(3),

    /**
     * Does not change the locking state of the specified memory partition.
     */
    None(4);

    /**
     * Codes run 0 to 4 and must stay unique, because the map below is keyed on them.
     */
    private final int code;

    private TagLockState(int code) {
        this.code = code;
    }

    /**
     * A duplicate code would make the later constant overwrite the earlier one in this map.
     */
    private static Map<Integer, TagLockState> statesByCode =
        new HashMap<Integer, TagLockState>();
    static {
        // Runs once at class load, after all constants exist, so every state is mapped.
        for (TagLockState state : TagLockState.values())
            statesByCode.put(state.code, state);
    }
}

package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Sequence states
/// </summary>
public enum SequenceState implements Serializable {
/// <summary>
/// Sequence is disabled
/// </summary>
Disabled(0),

/// <summary>
/// Sequence is Active
/// </summary>
Active(1);

private final int code;

SequenceState(int code) {
    this.code = code;
}

/**
 * The map is filled once, when the class loads; the codes 0 and 1 map to Disabled and Active.
 */
private static Map<Integer, SequenceState> statesByCode = new HashMap<>();

static
{
    for (SequenceState type : SequenceState.values()) {
        statesByCode.put(type.code, type);
    }
}

}

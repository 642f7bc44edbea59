package com.dordavo.octane;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Specifies the trigger condition that can be set for a sequence.
/// </summary>
public enum SequenceTriggerType implements Serializable {
/// <summary>
/// case: None
/// </summary>
None(0),

/// <summary>
/// case: ExecutionCount
/// </summary>
ExecutionCount(1);

private final int code;

SequenceTriggerType(int code) {
    this.code = code;
}

/**
 * The map is filled once, when the class loads; each code maps to exactly one trigger type.
 */
private static Map<Integer, SequenceTriggerType> typesByCode = new HashMap<>();

static
{
    for (SequenceTriggerType type : SequenceTriggerType.values()) {
        typesByCode.put(type.code, type);
    }
}

}

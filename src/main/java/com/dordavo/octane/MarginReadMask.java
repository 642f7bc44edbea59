package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

/// <summary>
/// Defines a mask for a margin read operation.
/// </summary>
public class MarginReadMask {

    private short[] mask;
    private int bitLength;
    
    /**
     * Starts as an empty mask with a bit length of 0.
     */
    public MarginReadMask(){
        mask = new short[0];
        bitLength = 0;
    }
    
    private enum StringType {
/// <summary>
/// Value specifies a bit string
/// </summary>
Bit(0),

/// <summary>
/// Value specifies a hexadecimal string
/// </summary>
Hex(1);

/**
 * This map is filled in a static block after the constants, so it is ready before any lookup.
 */
private static Map<Integer, StringType> typesByCode = new HashMap<>();
    static
    {
for (StringType type : StringType.values()){
typesByCode.put(type.code, type);
}
}

    StringType(int code){
        this.code = code;
    }
    private final int code;
}
}

package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// A collection of <seealso cref="GpiStatus"/> objects containing status information on the
/// GPI ports of the reader.
/// </summary>

public class GpiStatusGroup {
    /**
     * Both fields also get fresh values in the constructor.
     */
    private boolean mutable = true;
    List<GpiStatus> statuses = new ArrayList<>();
    
    
    GpiStatusGroup()
    {
        this.statuses = new ArrayList<>();
        this.mutable = true;
    }

    /// <summary>
    /// Adds an instance of <seealso cref="GpiStatus"/> to be contained in the collection.
    /// </summary>
    /// <param name="status">The status to be added to the collection.</param>
    /// <exception cref="OctaneSdkException">When collection is not mutable</exception>
    protected void addStatus(Object status) throws OctaneSdkException {
        // A non-mutable group rejects adds, and the cast throws ClassCastException for anything
        // that is not a GpiStatus.
        if (mutable)
            statuses.add((GpiStatus) status);
        else
            throw new OctaneSdkException("Illegal operation - cannot Add to GpiStatusGroup object!");
    }
}

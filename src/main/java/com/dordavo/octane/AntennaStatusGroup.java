package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// A collection of <see cref="AntennaStatus"/> objects containing status information on antennas attached to the reader.
/// </summary>
public class AntennaStatusGroup {
    private boolean mutable;
    List<AntennaStatus> statuses;

    /// <summary>
    /// Contstructs the object. Invoke addStatus
    /// method to add <see cref="AntennaStatus"/> objects to the <see cref="AntennaStatusGroup"/> container.
    /// </summary>
    AntennaStatusGroup()
    {
        statuses = new ArrayList<AntennaStatus>();
        mutable = true;
    }

    /// <summary>
    /// Adds an instance of <see cref="AntennaStatus"/> to be contained in the collection.
    /// </summary>
    /// <param name="status">The status is added to the collection.</param>
    /// <exception cref="OctaneSdkException">When collection is not mutable</exception>
    protected void addStatus(Object status) throws OctaneSdkException {
        // Only a non-mutable group rejects adds; the check runs before the cast.
        if (!mutable)
            throw new OctaneSdkException("Invalid operation - cannot Add to AntennaStatusGroup object!");
        // The cast throws ClassCastException for anything that is not an AntennaStatus.
        statuses.add((AntennaStatus) status);
    }
}

package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/// <summary>
/// A collection of <see cref="AntennaHubStatus"/> objects containing status information on attached antenna hubs.
/// </summary>
public class AntennaHubStatusGroup {


    private boolean mutable;
    List<AntennaHubStatus> statuses;

    /// <summary>
    /// Contstructs the object. Invoke <c>addStatus</c>
    /// method to add <see cref="AntennaHubStatus"/> objects to the <see cref="AntennaHubStatusGroup"/> container.
    /// </summary>
    AntennaHubStatusGroup()
    {
        statuses = new ArrayList<AntennaHubStatus>();
        mutable = true;
    }

    /// <summary>
    /// Adds an instance of <see cref="AntennaHubStatus"/> to be contained in the collection.
    /// </summary>
    /// <param name="status">The status to be added to the collection.</param>
    /// <exception cref="OctaneSdkException">When collection is not mutable</exception>
    protected void addStatus(Object status) throws OctaneSdkException {
        // Only a non-mutable group rejects adds. Nothing shown here clears the flag.
        if (!mutable)
            throw new OctaneSdkException("Illegal operation - cannot Add to AntennaHubStatusGroup object!");
        // The cast throws ClassCastException for anything that is not an AntennaHubStatus.
        statuses.add((AntennaHubStatus) status);
    }

}

package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/// <summary>
/// Represents the GPI configuration available on a hardware model.
/// </summary>
public class GpiConfigGroup implements Iterable<GpiConfig> {

// Private Member Data
    private List<GpiConfig> configs;
    private boolean mutable;
    
    GpiConfigGroup()
    {
        this.configs = new ArrayList<>();
        this.mutable = true;
    }

    @Override
    public Iterator<GpiConfig> iterator() {
        return this.configs.iterator();
    }

    ///<Summary>Instantiates a new instance of <see cref = "GpiConfigGroup" />
    ///initially filled with an entry for each of the GPIs.</ Summary >
    ///<param >name = "gpiPortCount" > Number of GPI ports to populate the configuration with.</ param >
    GpiConfigGroup(int gpiPortCount) {
        this.configs = new ArrayList<>();
        this.mutable = false;
        for (int count = 0; count < gpiPortCount; count++) {
            configs.add(new GpiConfig());
        }
    }
}

/*
 * Holds GpoConfig entries for iteration; both constructors mark the group immutable.
 */
package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of GpoConfig objects.
 */

public class GpoConfigGroup implements Iterable<GpoConfig> {
    private List<GpoConfig> configs;
    private boolean mutable;

    GpoConfigGroup() 
    {
        this.configs = new ArrayList<>();
        this.mutable = false;
    }
    
    @Override
    public Iterator<GpoConfig> iterator() 
    { 
        return this.configs.iterator();
    }
    
    GpoConfigGroup(int gpoPortCount)
    {
        this.configs = new ArrayList<>();
        this.mutable = false;
        // One default GpoConfig per port; a count of zero or less leaves the list empty.
        for (int count = 0; count < gpoPortCount; count ++)
        {
           this.configs.add(new GpoConfig());
        }        
    }
}

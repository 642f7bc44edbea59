package com.dordavo.octane;

import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// A collection of <see cref="AntennaConfig"/> objects used for controlling port settings on a reader.
/// </summary>
public class AntennaConfigGroup implements Iterable<AntennaConfig> {


    private Boolean defaultTransmitOn;
    private Boolean transmitOn;

    /// <summary>
    /// Whether the group has been marked complete.
    /// </summary>
    public boolean isComplete() {
        return complete;
    }
    private boolean complete;

    /// <summary>
    /// Enable all the ports represented in the configuration.
    /// </summary>
    public void enableAll() {
        // This only touches configs already in the list; an empty group does nothing.
        for (AntennaConfig config : this.configs) {
            config.setEnabled(true);
        }
    }

    private boolean mutable;
    private ArrayList<AntennaConfig> configs = new ArrayList<>();

    /// <summary>
    /// Instantiates a new, empty instance of <see cref="AntennaConfigGroup"/>.
    /// </summary>
    AntennaConfigGroup() {
        this.mutable = true;
        defaultTransmitOn = Boolean.FALSE;
        transmitOn = defaultTransmitOn;
        this.complete = false;
    }

/// <summary>
/// Instantiates a new instance of <see cref="AntennaConfigGroup"/> initially filled with one
/// <see cref="AntennaConfig"/> object for each port, numbered from 1.
/// </summary>
/// <param name="portCount">Number of ports to populate the configuration with.</param>
    AntennaConfigGroup(long portCount) {
        // Pre-filled group: it is not mutable, and transmitOn defaults to TRUE. Ports are numbered
        // 1..portCount; a portCount of 0 or less gives an empty group.
        mutable = false;
        // The counter is a short, so a portCount above Short.MAX_VALUE would overflow it and never
        // end the loop.
        for (short count = 1; count <= portCount; count++) {
            configs.add(new AntennaConfig(Short.valueOf(count)));
        }
        defaultTransmitOn = Boolean.TRUE;
        transmitOn = defaultTransmitOn;
        complete = false;
    }

    @Override
    public Iterator<AntennaConfig> iterator() {
        return this.configs.iterator();
    }
}

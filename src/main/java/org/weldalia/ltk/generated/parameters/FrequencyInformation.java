package org.weldalia.ltk.generated.parameters;

import java.util.List;
import org.weldalia.ltk.types.Bit;

/** The frequencies a reader uses: hop tables when hopping, else a fixed table. */
public class FrequencyInformation {

	private final Bit hopping;
	private final List<FrequencyHopTable> hopTables;
	private final FixedFrequencyTable fixedTable;

	/**
	 * Nothing ties the tables to the hopping bit. Both are stored as given, and either may be
	 * null.
	 */
	public FrequencyInformation(Bit hopping, List<FrequencyHopTable> hopTables, FixedFrequencyTable fixedTable) {
		this.hopping = hopping;
		this.hopTables = hopTables;
		this.fixedTable = fixedTable;
	}

	/** Fixed frequency table. */
	public FixedFrequencyTable getFixedFrequencyTable() {
		return fixedTable;
	}

	/** Hop tables. */
	public List<FrequencyHopTable> getFrequencyHopTables() {
		return hopTables;
	}

	/** Whether the reader hops. */
	public Bit getHopping() {
		return hopping;
	}
}

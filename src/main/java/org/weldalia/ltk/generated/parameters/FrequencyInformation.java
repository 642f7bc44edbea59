// Skeleton: members as the first commit calls them; bodies are filled by later issues.
package org.weldalia.ltk.generated.parameters;

import java.util.List;
import org.weldalia.ltk.types.Bit;

/** The frequencies a reader uses: hop tables when hopping, else a fixed table. */
public class FrequencyInformation {

	/** Fixed frequency table. */
	public FixedFrequencyTable e() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Hop tables. */
	public List<FrequencyHopTable> f() {
		throw new UnsupportedOperationException("scaffold");
	}

	/** Whether the reader hops. */
	public Bit g() {
		throw new UnsupportedOperationException("scaffold");
	}
}

package com.dordavo.octane;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to create a sequence of tag operations
 */
public class TagOpSequence {
    /**
     * Identification information used to correlate results of this operation
     * with the request.
     *
     * Default: New assigned automatically.
     */
    private int sequenceId;

    /**
     * Specifies the trigger to transition to the next sequence.
     */
    private SequenceTriggerType triggerType;

    /**
     * Defines how many times to execute the tag operation sequence.
     */
    private short executionCount;

    /**
     * Whether the sequence stops when an operation fails.
     */
    private boolean stopOnError;

    /**
     * Identifies the tags to select and act on.
     */
    private TargetTag targetTag = new TargetTag();

    /**
     * List of operations to be performed.
     */
    private List<TagOp> tagOps = new ArrayList<TagOp>();

    /**
     * Identifies the active sequence state
     */
    private SequenceState state;

    /**
     * Both counters start at 0 for each new sequence.
     */
    private short currentOpIndex = 0;

    private short completedOpCount = 0;


    /**
     * Every new sequence takes the next id from the shared counter.
     */
    public TagOpSequence() {
        initialize();
    }

    /**
     * Shared by all instances and guarded by the class lock in assignSequenceId.
     */
    private static int sequenceIdCounter;

    // Generate an automatic Sequence Id
    private void assignSequenceId() {
        // Locking on the class object keeps ids unique when sequences are built on several
        // threads.
        synchronized (TagOpSequence.class) {
            // At Integer.MAX_VALUE the counter restarts at 1, so ids stay positive but can repeat
            // after 2^31 - 1 sequences.
            if (sequenceIdCounter == Integer.MAX_VALUE) {

                // wrap the id back to 1 if we've run out
                sequenceIdCounter = 1;
            } else {
                ++sequenceIdCounter;
            }
            // Read inside the lock so another thread cannot change the counter between the
            // increment and this copy.
            sequenceId = sequenceIdCounter;
        }
    }

    private void initialize() {
        assignSequenceId();
        // Defaults run the sequence once, do not stop on error, and start it Active.
        triggerType = SequenceTriggerType.ExecutionCount;
        executionCount = 1;
        stopOnError = false;
        state = SequenceState.Active;
    }
}

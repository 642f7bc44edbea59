package com.dordavo.octane;

/**
 * Contains detailed information about a tag model's capabilities.
 * <p>
 * The detected models are listed in the TagModelName enumeration.
 */
public class TagModelDetails {
    /**
     * Identifies the tag's product model name.
     */
    private TagModelName modelName;

    public TagModelName getModelName() {
        return modelName;
    }

    /**
     * Reports the tag's user memory size in bits.
     */
    private short userMemoryBits;

    /**
     * Reports the tag's EPC memory size in bits.
     */
    private short epcMemoryBits;

    /**
     * Reports whether tag supports extended features.
     */
    private boolean hasExtendedFeatures;

    /**
     * Starts as model Other with zero memory sizes and no extended features.
     */
    protected TagModelDetails() {
        setDefaults();
    }

    private void setDefaults() {
        modelName = TagModelName.Other;
        epcMemoryBits = 0;
        userMemoryBits = 0;
        hasExtendedFeatures = false;
    }

    // Derives the model from the chip id: first 4 hex digits are the header,
    // the next 4 hex digits the model number.
    protected TagModelDetails(String chipId) {
        // Needs at least 4 characters, 8 under the E280 header; a shorter chipId throws
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        String header = chipId.substring(0, 4).toUpperCase();
        // Any header other than E280 leaves model Other with zero sizes.
        setDefaults();
        // The header check is exact after upper-casing, so "e280" matches too.
        if(header.equals("E280")) {
            // Characters 4 to 7 are read as hex, so "E2801105" gives 0x1105 = 4357; a non-hex digit
            // throws NumberFormatException.
            TagModelName chipName = TagModelName.fromValue(Integer.parseInt(chipId.substring(4, 8).toUpperCase(), 16));
            switch (chipName) {
                case Monza4QT:
                    modelName = TagModelName.Monza4QT;
                    epcMemoryBits = 128;
                    userMemoryBits = 512;
                    hasExtendedFeatures = true;
                    break;
                case Monza4U:
                    modelName = TagModelName.Monza4U;
                    epcMemoryBits = 128;
                    userMemoryBits = 512;
                    hasExtendedFeatures = false;
                    break;
                case Monza4E:
                    modelName = TagModelName.Monza4E;
                    epcMemoryBits = 496;
                    userMemoryBits = 128;
                    hasExtendedFeatures = false;
                    break;
                case Monza4D:
                    modelName = TagModelName.Monza4D;
                    epcMemoryBits = 128;
                    userMemoryBits = 32;
                    hasExtendedFeatures = false;
                    break;
                case Monza5:
                    modelName = TagModelName.Monza5;
                    epcMemoryBits = 128;
                    userMemoryBits = 0;
                    hasExtendedFeatures = false;
                    break;
                case Monza5U:
                    modelName = TagModelName.Monza5U;
                    epcMemoryBits = 128;
                    userMemoryBits = 32;
                    hasExtendedFeatures = false;
                    break;
                case MonzaX_2K_Dura:
                    modelName = TagModelName.MonzaX_2K_Dura;
                    epcMemoryBits = 128;
                    userMemoryBits = 2176;
                    hasExtendedFeatures = true;
                    break;
                case MonzaX_8K_Dura:
                    modelName = TagModelName.MonzaX_8K_Dura;
                    epcMemoryBits = 128;
                    userMemoryBits = 8192;
                    hasExtendedFeatures = true;
                    break;
                case MonzaR6:
                    modelName = TagModelName.MonzaR6;
                    epcMemoryBits = 96;
                    userMemoryBits = 0;
                    hasExtendedFeatures = false;
                    break;
                case MonzaR6_P:
                    // This model is reported with zero EPC and user memory, like an unknown chip.
                    modelName = TagModelName.MonzaR6_P;
                    epcMemoryBits = 0;
                    userMemoryBits = 0;
                    hasExtendedFeatures = false;
                    break;
                case MonzaS6_C:
                    modelName = TagModelName.MonzaS6_C;
                    epcMemoryBits = 96;
                    userMemoryBits = 32;
                    hasExtendedFeatures = false;
                    break;
                case MonzaR6_A:
                    modelName = TagModelName.MonzaR6_A;
                    epcMemoryBits = 96;
                    userMemoryBits = 0;
                    hasExtendedFeatures = false;
                    break;
                // Any other model number under the E280 header falls back to the defaults.
                default:
                    modelName = TagModelName.Other;
                    epcMemoryBits = 0;
                    userMemoryBits = 0;
                    hasExtendedFeatures = false;
            }
        }
    }
}

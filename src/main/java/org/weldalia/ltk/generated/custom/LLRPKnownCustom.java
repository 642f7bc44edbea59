/*
 * Answers one yes-or-no question: whether an incoming pair of UnsignedInteger values equals the
 * pair held in two static members of any single one of the imported parameter classes. The only
 * entry point is the static isKnown method. It walks a fixed chain of 84 comparisons and returns
 * at the first class whose two members both match. This class stores nothing between calls, so
 * callers may invoke it at any time and in any order. Each parameter class supplies its own pair,
 * so recognizing another class means importing it and adding one more comparison line to the
 * chain.
 */
package org.weldalia.ltk.generated.custom;

import org.weldalia.ltk.generated.custom.parameters.DordavoAccessSpecConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAccessSpecOrdering;
import org.weldalia.ltk.generated.custom.parameters.DordavoAdvancedGPOConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaAttemptEvent;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaCapabilities;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaEventConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaEventHysteresis;
import org.weldalia.ltk.generated.custom.parameters.DordavoAntennaPolarizationCapability;
import org.weldalia.ltk.generated.custom.parameters.DordavoArrayVersion;
import org.weldalia.ltk.generated.custom.parameters.DordavoBLEVersion;
import org.weldalia.ltk.generated.custom.parameters.DordavoBeaconConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoBlockPermalock;
import org.weldalia.ltk.generated.custom.parameters.DordavoBlockPermalockOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoBlockWriteWordCount;
import org.weldalia.ltk.generated.custom.parameters.DordavoC1G2DirectionConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoC1G2LocationConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoDISpec;
import org.weldalia.ltk.generated.custom.parameters.DordavoDetailedVersion;
import org.weldalia.ltk.generated.custom.parameters.DordavoDiagnosticReport;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionDiagnosticData;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionReportData;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionReporting;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionSectors;
import org.weldalia.ltk.generated.custom.parameters.DordavoDirectionUserTagPopulationLimit;
import org.weldalia.ltk.generated.custom.parameters.DordavoDisabledAntennas;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableGPSCoordinates;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableOptimizedRead;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnablePeakRSSI;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableRFDopplerFrequency;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableRFPhaseAngle;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableSerializedTID;
import org.weldalia.ltk.generated.custom.parameters.DordavoEnableTxPower;
import org.weldalia.ltk.generated.custom.parameters.DordavoExtendedTagInformation;
import org.weldalia.ltk.generated.custom.parameters.DordavoFixedFrequencyList;
import org.weldalia.ltk.generated.custom.parameters.DordavoFrequencyCapabilities;
import org.weldalia.ltk.generated.custom.parameters.DordavoGGASentence;
import org.weldalia.ltk.generated.custom.parameters.DordavoGPIDebounceConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoGPSCoordinates;
import org.weldalia.ltk.generated.custom.parameters.DordavoGPSNMEASentences;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetBlockPermalockStatus;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetBlockPermalockStatusOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetQTConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoGetQTConfigOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoHubConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoHubVersions;
import org.weldalia.ltk.generated.custom.parameters.DordavoIntelligentAntennaManagement;
import org.weldalia.ltk.generated.custom.parameters.DordavoInventoryConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoInventorySearchMode;
import org.weldalia.ltk.generated.custom.parameters.DordavoLISpec;
import org.weldalia.ltk.generated.custom.parameters.DordavoLinkMonitorConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationAlgorithmControl;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationConfidence;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationReportData;
import org.weldalia.ltk.generated.custom.parameters.DordavoLocationReporting;
import org.weldalia.ltk.generated.custom.parameters.DordavoLoopSpec;
import org.weldalia.ltk.generated.custom.parameters.DordavoLowDutyCycle;
import org.weldalia.ltk.generated.custom.parameters.DordavoMarginRead;
import org.weldalia.ltk.generated.custom.parameters.DordavoMarginReadOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoOpSpecRetryCount;
import org.weldalia.ltk.generated.custom.parameters.DordavoPeakRSSI;
import org.weldalia.ltk.generated.custom.parameters.DordavoPlacementConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoPolarizationControl;
import org.weldalia.ltk.generated.custom.parameters.DordavoRFDopplerFrequency;
import org.weldalia.ltk.generated.custom.parameters.DordavoRFPhaseAngle;
import org.weldalia.ltk.generated.custom.parameters.DordavoRFPowerSweep;
import org.weldalia.ltk.generated.custom.parameters.DordavoRMCSentence;
import org.weldalia.ltk.generated.custom.parameters.DordavoReaderTemperature;
import org.weldalia.ltk.generated.custom.parameters.DordavoReducedPowerFrequencyList;
import org.weldalia.ltk.generated.custom.parameters.DordavoReportBufferConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoRequestedData;
import org.weldalia.ltk.generated.custom.parameters.DordavoSerializedTID;
import org.weldalia.ltk.generated.custom.parameters.DordavoSetQTConfig;
import org.weldalia.ltk.generated.custom.parameters.DordavoSetQTConfigOpSpecResult;
import org.weldalia.ltk.generated.custom.parameters.DordavoSubRegulatoryRegion;
import org.weldalia.ltk.generated.custom.parameters.DordavoTIDParity;
import org.weldalia.ltk.generated.custom.parameters.DordavoTagReportContentSelector;
import org.weldalia.ltk.generated.custom.parameters.DordavoTiltConfiguration;
import org.weldalia.ltk.generated.custom.parameters.DordavoTransmitPower;
import org.weldalia.ltk.generated.custom.parameters.DordavoTxPower;
import org.weldalia.ltk.generated.custom.parameters.ImpinjxArrayCapabilities;
import org.weldalia.ltk.generated.custom.parameters.ImpinjxArrayDirectionCapabilities;
import org.weldalia.ltk.types.UnsignedInteger;

/*******************************************************************************
 * Checks whether a pair of values matches the value pair of one of the known
 * Dordavo custom parameters.
 ******************************************************************************/
public class LLRPKnownCustom {
    /**
     * Returns true as soon as one line finds field_index1 and field_index2 both equal to the two
     * static members of the same class. It returns false only after all 84 lines have failed.
     * Matching uses UnsignedInteger.equals, not reference identity. field_index1 is dereferenced
     * on the very first line, so a null first argument throws a NullPointerException before any
     * value is compared. Both values must match the same class: a first value taken from one class
     * and a second value taken from another class is accepted only if some single class happens to
     * hold both values.
     */
    public static boolean isKnown(UnsignedInteger field_index1, UnsignedInteger field_index2) {
        // Each line joins its two tests with &&, so field_index2 is compared only when
        // field_index1 has already matched, and most lines cost a single equals call. In every
        // line, the member tested against field_index1 is named one letter later than the member
        // tested against field_index2; here that is n, then m. The letters change from class to
        // class, so a copied line must be edited to use the new class's own member names, not just
        // its class name.
        if(field_index1.equals(DordavoRequestedData.n) && field_index2.equals(DordavoRequestedData.m)){return true;}
        if(field_index1.equals(DordavoSubRegulatoryRegion.n) && field_index2.equals(DordavoSubRegulatoryRegion.m)){return true;}
        if(field_index1.equals(DordavoInventorySearchMode.n) && field_index2.equals(DordavoInventorySearchMode.m)){return true;}
        // From this class on, several lines use p and o instead of n and m. The first argument is
        // still tested against the later letter and the second argument against the earlier one.
        // Swapping them on any line would make that class's pair stop matching.
        if(field_index1.equals(DordavoFixedFrequencyList.p) && field_index2.equals(DordavoFixedFrequencyList.o)){return true;}
        if(field_index1.equals(DordavoReducedPowerFrequencyList.p) && field_index2.equals(DordavoReducedPowerFrequencyList.o)){return true;}
        if(field_index1.equals(DordavoLowDutyCycle.p) && field_index2.equals(DordavoLowDutyCycle.o)){return true;}
        if(field_index1.equals(DordavoHubVersions.n) && field_index2.equals(DordavoHubVersions.m)){return true;}
        // The order of the lines affects only how many comparisons run before true is returned,
        // never the result. Every matching line returns true, and no line returns false early.
        // Lines can therefore be reordered or inserted anywhere in the chain without changing
        // which pairs are accepted.
        if(field_index1.equals(DordavoDetailedVersion.v) && field_index2.equals(DordavoDetailedVersion.u)){return true;}
        if(field_index1.equals(DordavoFrequencyCapabilities.n) && field_index2.equals(DordavoFrequencyCapabilities.m)){return true;}
        if(field_index1.equals(DordavoGPIDebounceConfiguration.o) && field_index2.equals(DordavoGPIDebounceConfiguration.n)){return true;}
        if(field_index1.equals(DordavoReaderTemperature.n) && field_index2.equals(DordavoReaderTemperature.m)){return true;}
        if(field_index1.equals(DordavoLinkMonitorConfiguration.o) && field_index2.equals(DordavoLinkMonitorConfiguration.n)){return true;}
        if(field_index1.equals(DordavoReportBufferConfiguration.n) && field_index2.equals(DordavoReportBufferConfiguration.m)){return true;}
        if(field_index1.equals(DordavoAccessSpecConfiguration.p) && field_index2.equals(DordavoAccessSpecConfiguration.o)){return true;}
        if(field_index1.equals(DordavoBlockWriteWordCount.n) && field_index2.equals(DordavoBlockWriteWordCount.m)){return true;}
        // The permalock request class and its result class, on the next line, each carry their own
        // pair and are tested on separate lines. A pair is accepted if it equals either class's
        // pair. Recognizing one of them says nothing about whether the other is recognized.
        if(field_index1.equals(DordavoBlockPermalock.s) && field_index2.equals(DordavoBlockPermalock.r)){return true;}
        if(field_index1.equals(DordavoBlockPermalockOpSpecResult.o) && field_index2.equals(DordavoBlockPermalockOpSpecResult.n)){return true;}
        if(field_index1.equals(DordavoGetBlockPermalockStatus.s) && field_index2.equals(DordavoGetBlockPermalockStatus.r)){return true;}
        if(field_index1.equals(DordavoGetBlockPermalockStatusOpSpecResult.p) && field_index2.equals(DordavoGetBlockPermalockStatusOpSpecResult.o)){return true;}
        if(field_index1.equals(DordavoSetQTConfig.s) && field_index2.equals(DordavoSetQTConfig.r)){return true;}
        if(field_index1.equals(DordavoSetQTConfigOpSpecResult.o) && field_index2.equals(DordavoSetQTConfigOpSpecResult.n)){return true;}
        if(field_index1.equals(DordavoGetQTConfig.o) && field_index2.equals(DordavoGetQTConfig.n)){return true;}
        if(field_index1.equals(DordavoGetQTConfigOpSpecResult.r) && field_index2.equals(DordavoGetQTConfigOpSpecResult.q)){return true;}
        // If two classes ever held the same pair, both lines would accept it, and the earlier line
        // would return first. The answer is true either way, so a duplicate pair does not change
        // the result; it only makes the later line unreachable for that pair.
        if(field_index1.equals(DordavoTagReportContentSelector.t) && field_index2.equals(DordavoTagReportContentSelector.s)){return true;}
        if(field_index1.equals(DordavoEnableSerializedTID.n) && field_index2.equals(DordavoEnableSerializedTID.m)){return true;}
        if(field_index1.equals(DordavoEnableRFPhaseAngle.n) && field_index2.equals(DordavoEnableRFPhaseAngle.m)){return true;}
        if(field_index1.equals(DordavoEnablePeakRSSI.n) && field_index2.equals(DordavoEnablePeakRSSI.m)){return true;}
        if(field_index1.equals(DordavoEnableGPSCoordinates.n) && field_index2.equals(DordavoEnableGPSCoordinates.m)){return true;}
        // The enable classes above and the value classes starting here are separate entries with
        // separate pairs. Because the chain tests each class on its own line, a caller recognizing
        // one of them does not need the other to be listed.
        if(field_index1.equals(DordavoSerializedTID.o) && field_index2.equals(DordavoSerializedTID.n)){return true;}
        if(field_index1.equals(DordavoRFPhaseAngle.n) && field_index2.equals(DordavoRFPhaseAngle.m)){return true;}
        if(field_index1.equals(DordavoPeakRSSI.n) && field_index2.equals(DordavoPeakRSSI.m)){return true;}
        if(field_index1.equals(DordavoGPSCoordinates.o) && field_index2.equals(DordavoGPSCoordinates.n)){return true;}
        if(field_index1.equals(DordavoLoopSpec.n) && field_index2.equals(DordavoLoopSpec.m)){return true;}
        if(field_index1.equals(DordavoGPSNMEASentences.o) && field_index2.equals(DordavoGPSNMEASentences.n)){return true;}
        if(field_index1.equals(DordavoGGASentence.n) && field_index2.equals(DordavoGGASentence.m)){return true;}
        if(field_index1.equals(DordavoRMCSentence.n) && field_index2.equals(DordavoRMCSentence.m)){return true;}
        if(field_index1.equals(DordavoOpSpecRetryCount.n) && field_index2.equals(DordavoOpSpecRetryCount.m)){return true;}
        // Worked trace: for a pair equal to DordavoAdvancedGPOConfiguration.p and
        // DordavoAdvancedGPOConfiguration.o, the method returns true here at the latest. That
        // happens after at most 37 earlier checks, each calling field_index1.equals once, plus a
        // field_index2.equals call on any of them whose first test matched.
        if(field_index1.equals(DordavoAdvancedGPOConfiguration.p) && field_index2.equals(DordavoAdvancedGPOConfiguration.o)){return true;}
        if(field_index1.equals(DordavoEnableOptimizedRead.o) && field_index2.equals(DordavoEnableOptimizedRead.n)){return true;}
        if(field_index1.equals(DordavoAccessSpecOrdering.n) && field_index2.equals(DordavoAccessSpecOrdering.m)){return true;}
        if(field_index1.equals(DordavoEnableRFDopplerFrequency.n) && field_index2.equals(DordavoEnableRFDopplerFrequency.m)){return true;}
        if(field_index1.equals(DordavoRFDopplerFrequency.n) && field_index2.equals(DordavoRFDopplerFrequency.m)){return true;}
        if(field_index1.equals(DordavoInventoryConfiguration.p) && field_index2.equals(DordavoInventoryConfiguration.o)){return true;}
        if(field_index1.equals(DordavoEnableTxPower.n) && field_index2.equals(DordavoEnableTxPower.m)){return true;}
        if(field_index1.equals(DordavoTxPower.n) && field_index2.equals(DordavoTxPower.m)){return true;}
        if(field_index1.equals(DordavoArrayVersion.p) && field_index2.equals(DordavoArrayVersion.o)){return true;}
        // This line and the direction-capabilities line further down use classes whose names lack
        // the common prefix of the others. They are tested in exactly the same way, with the first
        // argument compared to t and the second argument compared to s.
        if(field_index1.equals(ImpinjxArrayCapabilities.t) && field_index2.equals(ImpinjxArrayCapabilities.s)){return true;}
        if(field_index1.equals(DordavoTiltConfiguration.p) && field_index2.equals(DordavoTiltConfiguration.o)){return true;}
        if(field_index1.equals(DordavoBeaconConfiguration.p) && field_index2.equals(DordavoBeaconConfiguration.o)){return true;}
        if(field_index1.equals(DordavoAntennaConfiguration.o) && field_index2.equals(DordavoAntennaConfiguration.n)){return true;}
        if(field_index1.equals(DordavoAntennaEventHysteresis.o) && field_index2.equals(DordavoAntennaEventHysteresis.n)){return true;}
        if(field_index1.equals(DordavoAntennaEventConfiguration.o) && field_index2.equals(DordavoAntennaEventConfiguration.n)){return true;}
        if(field_index1.equals(DordavoAntennaAttemptEvent.n) && field_index2.equals(DordavoAntennaAttemptEvent.m)){return true;}
        if(field_index1.equals(DordavoHubConfiguration.p) && field_index2.equals(DordavoHubConfiguration.o)){return true;}
        // The one-letter-apart rule holds even at the low end of the alphabet: here field_index1
        // is compared with m and field_index2 with l. The same pairing appears again for the
        // direction user tag population limit and the direction diagnostic data classes.
        if(field_index1.equals(DordavoDiagnosticReport.m) && field_index2.equals(DordavoDiagnosticReport.l)){return true;}
        if(field_index1.equals(DordavoPlacementConfiguration.q) && field_index2.equals(DordavoPlacementConfiguration.p)){return true;}
        if(field_index1.equals(DordavoLISpec.p) && field_index2.equals(DordavoLISpec.o)){return true;}
        if(field_index1.equals(DordavoLocationConfig.r) && field_index2.equals(DordavoLocationConfig.q)){return true;}
        if(field_index1.equals(DordavoC1G2LocationConfig.r) && field_index2.equals(DordavoC1G2LocationConfig.q)){return true;}
        if(field_index1.equals(DordavoLocationReporting.r) && field_index2.equals(DordavoLocationReporting.q)){return true;}
        if(field_index1.equals(DordavoLocationConfidence.o) && field_index2.equals(DordavoLocationConfidence.n)){return true;}
        if(field_index1.equals(DordavoLocationReportData.r) && field_index2.equals(DordavoLocationReportData.q)){return true;}
        if(field_index1.equals(DordavoDISpec.q) && field_index2.equals(DordavoDISpec.p)){return true;}
        if(field_index1.equals(DordavoDirectionSectors.n) && field_index2.equals(DordavoDirectionSectors.m)){return true;}
        if(field_index1.equals(DordavoDirectionConfig.q) && field_index2.equals(DordavoDirectionConfig.p)){return true;}
        // When adding a class whose members start at m and l, as this one does, check that
        // field_index1 is tested against m. A line with the letters reversed would still compile,
        // since both members are UnsignedInteger, but it would silently never match the intended
        // pair.
        if(field_index1.equals(DordavoDirectionUserTagPopulationLimit.m) && field_index2.equals(DordavoDirectionUserTagPopulationLimit.l)){return true;}
        if(field_index1.equals(DordavoC1G2DirectionConfig.p) && field_index2.equals(DordavoC1G2DirectionConfig.o)){return true;}
        if(field_index1.equals(DordavoExtendedTagInformation.p) && field_index2.equals(DordavoExtendedTagInformation.o)){return true;}
        if(field_index1.equals(DordavoDirectionReporting.s) && field_index2.equals(DordavoDirectionReporting.r)){return true;}
        if(field_index1.equals(DordavoDirectionReportData.t) && field_index2.equals(DordavoDirectionReportData.s)){return true;}
        if(field_index1.equals(DordavoDirectionDiagnosticData.m) && field_index2.equals(DordavoDirectionDiagnosticData.l)){return true;}
        // For a pair that no class holds, the method makes at least 84 equals calls on
        // field_index1. It makes one more call on field_index2 for each line whose first test
        // happened to match. The cost grows linearly as lines are added.
        if(field_index1.equals(ImpinjxArrayDirectionCapabilities.o) && field_index2.equals(ImpinjxArrayDirectionCapabilities.n)){return true;}
        if(field_index1.equals(DordavoIntelligentAntennaManagement.o) && field_index2.equals(DordavoIntelligentAntennaManagement.n)){return true;}
        if(field_index1.equals(DordavoTransmitPower.n) && field_index2.equals(DordavoTransmitPower.m)){return true;}
        if(field_index1.equals(DordavoPolarizationControl.o) && field_index2.equals(DordavoPolarizationControl.n)){return true;}
        if(field_index1.equals(DordavoAntennaCapabilities.n) && field_index2.equals(DordavoAntennaCapabilities.m)){return true;}
        if(field_index1.equals(DordavoAntennaPolarizationCapability.o) && field_index2.equals(DordavoAntennaPolarizationCapability.n)){return true;}
        if(field_index1.equals(DordavoDisabledAntennas.n) && field_index2.equals(DordavoDisabledAntennas.m)){return true;}
        if(field_index1.equals(DordavoTIDParity.o) && field_index2.equals(DordavoTIDParity.n)){return true;}
        if(field_index1.equals(DordavoMarginRead.t) && field_index2.equals(DordavoMarginRead.s)){return true;}
        if(field_index1.equals(DordavoMarginReadOpSpecResult.o) && field_index2.equals(DordavoMarginReadOpSpecResult.n)){return true;}
        if(field_index1.equals(DordavoBLEVersion.n) && field_index2.equals(DordavoBLEVersion.m)){return true;}
        if(field_index1.equals(DordavoLocationAlgorithmControl.n) && field_index2.equals(DordavoLocationAlgorithmControl.m)){return true;}
        // This is the last comparison. A line appended after it is reached only when every line
        // above has failed to match. That is harmless, because each line can only return true and
        // never cuts the chain short with false.
        if(field_index1.equals(DordavoRFPowerSweep.q) && field_index2.equals(DordavoRFPowerSweep.p)){return true;}
        // Reached only when no single class matched both arguments. An unrecognized pair is
        // reported by returning false rather than by throwing, so callers must check the result
        // themselves.
        return false;
    }
}

// Stands in for dcm4che's org.dcm4che3.data.ElementDictionary: holds only the members pacsol calls,
// over a small table of the tags pacsol uses (VRs from PS3.6 and PS3.7).
package org.dcm4che3.data;

import java.util.HashMap;
import java.util.Map;

public class ElementDictionary {

    private static final Map<Integer, VR> VRS = new HashMap<>();
    private static final Map<Integer, String> KEYWORDS = new HashMap<>();

    static {
        add(Tag.CommandGroupLength, VR.UL, "CommandGroupLength");
        add(Tag.AffectedSOPClassUID, VR.UI, "AffectedSOPClassUID");
        add(Tag.CommandField, VR.US, "CommandField");
        add(Tag.MessageID, VR.US, "MessageID");
        add(Tag.MessageIDBeingRespondedTo, VR.US, "MessageIDBeingRespondedTo");
        add(Tag.MoveDestination, VR.AE, "MoveDestination");
        add(Tag.Priority, VR.US, "Priority");
        add(Tag.CommandDataSetType, VR.US, "CommandDataSetType");
        add(Tag.Status, VR.US, "Status");
        add(Tag.ErrorComment, VR.LO, "ErrorComment");
        add(Tag.AffectedSOPInstanceUID, VR.UI, "AffectedSOPInstanceUID");
        add(Tag.NumberOfRemainingSuboperations, VR.US, "NumberOfRemainingSuboperations");
        add(Tag.NumberOfCompletedSuboperations, VR.US, "NumberOfCompletedSuboperations");
        add(Tag.NumberOfFailedSuboperations, VR.US, "NumberOfFailedSuboperations");
        add(Tag.NumberOfWarningSuboperations, VR.US, "NumberOfWarningSuboperations");
        add(Tag.MoveOriginatorApplicationEntityTitle, VR.AE, "MoveOriginatorApplicationEntityTitle");
        add(Tag.MoveOriginatorMessageID, VR.US, "MoveOriginatorMessageID");
        add(Tag.FileMetaInformationGroupLength, VR.UL, "FileMetaInformationGroupLength");
        add(Tag.FileMetaInformationVersion, VR.OB, "FileMetaInformationVersion");
        add(Tag.MediaStorageSOPClassUID, VR.UI, "MediaStorageSOPClassUID");
        add(Tag.MediaStorageSOPInstanceUID, VR.UI, "MediaStorageSOPInstanceUID");
        add(Tag.TransferSyntaxUID, VR.UI, "TransferSyntaxUID");
        add(Tag.ImplementationClassUID, VR.UI, "ImplementationClassUID");
        add(Tag.ImplementationVersionName, VR.SH, "ImplementationVersionName");
        add(Tag.SourceApplicationEntityTitle, VR.AE, "SourceApplicationEntityTitle");
        add(Tag.SpecificCharacterSet, VR.CS, "SpecificCharacterSet");
        add(Tag.SOPClassUID, VR.UI, "SOPClassUID");
        add(Tag.SOPInstanceUID, VR.UI, "SOPInstanceUID");
        add(Tag.StudyDate, VR.DA, "StudyDate");
        add(Tag.AccessionNumber, VR.SH, "AccessionNumber");
        add(Tag.QueryRetrieveLevel, VR.CS, "QueryRetrieveLevel");
        add(Tag.Modality, VR.CS, "Modality");
        add(Tag.StudyDescription, VR.LO, "StudyDescription");
        add(Tag.SeriesDescription, VR.LO, "SeriesDescription");
        add(Tag.PatientName, VR.PN, "PatientName");
        add(Tag.PatientID, VR.LO, "PatientID");
        add(Tag.PatientBirthDate, VR.DA, "PatientBirthDate");
        add(Tag.StudyInstanceUID, VR.UI, "StudyInstanceUID");
        add(Tag.SeriesInstanceUID, VR.UI, "SeriesInstanceUID");
        add(Tag.SeriesNumber, VR.IS, "SeriesNumber");
        add(Tag.InstanceNumber, VR.IS, "InstanceNumber");
        add(Tag.NumberOfStudyRelatedInstances, VR.IS, "NumberOfStudyRelatedInstances");
        add(Tag.NumberOfSeriesRelatedInstances, VR.IS, "NumberOfSeriesRelatedInstances");
        add(Tag.PixelData, VR.OW, "PixelData");
    }

    private static void add(int tag, VR vr, String keyword) {
        VRS.put(tag, vr);
        KEYWORDS.put(tag, keyword);
    }

    /** Group length tags (gggg,0000) are UL, private creators LO, unknown tags UN. */
    public static VR vrOf(int tag, String privateCreator) {
        if ((tag & 0xFFFF) == 0)
            return VR.UL;
        if ((tag & 0x00010000) != 0 && (tag & 0xFFFF) >= 0x0010 && (tag & 0xFFFF) <= 0x00FF)
            return VR.LO;
        // Only the tags added above are known, so any other standard tag reads as UN in this stub,
        // whereas dcm4che's full standard dictionary gives its VR; privateCreator is ignored here,
        // where dcm4che uses it to choose a private dictionary.
        VR vr = VRS.get(tag);
        return vr != null ? vr : VR.UN;
    }

    /** "" for tags not in the table. */
    public static String keywordOf(int tag, String privateCreator) {
        // Likewise, privateCreator is ignored here. A standard tag outside the table gives an
        // empty keyword in this stub, whereas dcm4che returns its keyword.
        String keyword = KEYWORDS.get(tag);
        return keyword != null ? keyword : "";
    }
}

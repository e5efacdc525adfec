/*
 * Collects the identifier keys of a query or move request in a dcm4che Attributes object. The
 * Builder is itself an AttributeSet holding a fresh, empty Attributes. Its methods add matching
 * keys with a value, return keys without a value, and the query level. build wraps that same
 * Attributes object, so later builder calls still change a set that was already built. AbstractSCU
 * reads the result through getAttributes.
 */
package ch.insel.pacsol.service.dcm.net;

import ch.insel.pacsol.domain.dicom.Level;

import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DateRange;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Attribute set
 */
public class AttributeSet {

    protected Attributes attributes;

    protected AttributeSet(AttributeSet.Builder builder) {
        this.attributes = builder.attributes;
    }

    protected AttributeSet() {
        this.attributes = new Attributes();
    }

    protected Attributes getAttributes() {
        return attributes;
    }

    public static class Builder extends AttributeSet {

        public Builder() {
            super();
        }

        public AttributeSet build() {
            return new AttributeSet(this);
        }

        public AttributeSet.Builder addMatchingTag(int tag, String value) {
            // The VR comes from the standard dictionary, looked up with any private creator that
            // the attributes hold for the tag.
            VR vr = ElementDictionary.vrOf(tag, attributes.getPrivateCreator(tag));
            attributes.setString(tag, vr, value);
            return this;
        }

        public AttributeSet.Builder addMatchingTag(int tag, Date value) {
            VR vr = ElementDictionary.vrOf(tag, attributes.getPrivateCreator(tag));
            attributes.setDate(tag, vr, value);
            return this;
        }

        public AttributeSet.Builder addMatchingTag(int tag, Date from, Date to) {
            VR vr = ElementDictionary.vrOf(tag, attributes.getPrivateCreator(tag));
            // Both dates are stored as one range value under the tag, so the remote matches
            // against the whole interval.
            DateRange range = new DateRange(from, to);
            attributes.setDateRange(tag, vr, range);
            return this;
        }

        public AttributeSet.Builder addReturnTag(int tag) {

            VR vr = ElementDictionary.vrOf(tag, attributes.getPrivateCreator(tag));
            if (vr == VR.SQ) {
                Sequence seq = attributes.newSequence(tag, 1);
                // a sequence return key gets one empty item
                seq.add(new Attributes(0));
            } else {
                // Any other return key is sent empty, which asks the remote to fill in its value.
                attributes.setNull(tag, vr);
            }
            return this;
        }

        public AttributeSet.Builder addReturnTags(List<Integer> tags) {

            for (Integer tag : tags) {
                this.addReturnTag(tag);
            }
            return this;
        }

        public AttributeSet.Builder setLevel(Level level) {

            attributes.setString(Tag.QueryRetrieveLevel, VR.CS, level.toString());
            return this;
        }

    }

}

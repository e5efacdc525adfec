// Stands in for dcm4che's org.dcm4che3.data.Attributes: holds only the members pacsol calls, plus
// getVR/getValue/setValue through which org.dcm4che3.io reads and writes the elements.
package org.dcm4che3.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

/**
 * A data set: elements kept in ascending (unsigned) tag order. A value is a byte[] (text in its
 * character set, binary in little endian, no padding needed) or a Sequence.
 */
public class Attributes {

    private static final String IMPLEMENTATION_CLASS_UID = "2.25.270826542677958377670948569173679599442";
    private static final String IMPLEMENTATION_VERSION_NAME = "PACSOL";

    private final TreeMap<Integer, VR> vrs = new TreeMap<>(Integer::compareUnsigned);
    private final TreeMap<Integer, Object> values = new TreeMap<>(Integer::compareUnsigned);

    public Attributes() {
    }

    public Attributes(int initialCapacity) {
    }

    public int[] tags() {
        return vrs.keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    public VR getVR(int tag) {
        return vrs.get(tag);
    }

    /** byte[] or Sequence; null when absent. */
    public Object getValue(int tag) {
        return values.get(tag);
    }

    public void setValue(int tag, VR vr, Object value) {
        vrs.put(tag, vr);
        values.put(tag, value);
    }

    public boolean containsValue(int tag) {
        Object value = values.get(tag);
        if (value instanceof Sequence)
            return !((Sequence) value).isEmpty();
        return value != null && ((byte[]) value).length > 0;
    }

    /** Null for tags outside private groups and for private creator elements themselves. */
    public String getPrivateCreator(int tag) {
        if ((tag & 0x00010000) == 0 || (tag & 0xFFFF) < 0x1000)
            return null;
        return getString((tag & 0xFFFF0000) | ((tag >>> 8) & 0xFF));
    }

    /** The first value, trimmed; null when absent or empty. */
    public String getString(int tag) {
        return getString(tag, null);
    }

    public String getString(int tag, String defVal) {
        VR vr = vrs.get(tag);
        Object value = values.get(tag);
        if (!(value instanceof byte[]) || ((byte[]) value).length == 0)
            return defVal;
        byte[] b = (byte[]) value;
        switch (vr) {
        case US: case SS: case SL:
            return Integer.toString(getInt(tag, 0));
        case UL:
            return Long.toString(int32(b) & 0xFFFFFFFFL);
        case AT: case FL: case FD: case OB: case OD: case OF: case OL: case OW: case UN:
            return defVal;
        default:
            String s = new String(b, charset());
            int backslash = s.indexOf('\\');
            if (backslash >= 0)
                s = s.substring(0, backslash);
            int start = 0, end = s.length();
            while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == '\0'))
                end--;
            while (start < end && s.charAt(start) == ' ')
                start++;
            return start < end ? s.substring(start, end) : defVal;
        }
    }

    /** Binary int VRs, or IS/DS text; defVal when absent, empty or not a number. */
    public int getInt(int tag, int defVal) {
        VR vr = vrs.get(tag);
        Object value = values.get(tag);
        if (!(value instanceof byte[]) || ((byte[]) value).length == 0)
            return defVal;
        byte[] b = (byte[]) value;
        switch (vr) {
        case US:
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
        case SS:
            return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
        case UL: case SL:
            return int32(b);
        default:
            String s = getString(tag);
            try {
                return s == null ? defVal : (int) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return defVal;
            }
        }
    }

    public Date getDate(int tag) {
        return getDate(tag, null);
    }

    /** DA (yyyyMMdd, or the old yyyy.MM.dd); defVal when absent or not a date. */
    public Date getDate(int tag, Date defVal) {
        String s = getString(tag);
        if (s == null)
            return defVal;
        s = s.replace(".", "");
        if (s.length() < 8)
            return defVal;
        try {
            return dateFormat().parse(s.substring(0, 8));
        } catch (ParseException e) {
            return defVal;
        }
    }

    public void setString(int tag, VR vr, String value) {
        setValue(tag, vr, value == null ? new byte[0] : value.getBytes(charset()));
    }

    /** US and SS give 2 bytes, UL and SL 4 bytes, other VRs the decimal text. */
    public void setInt(int tag, VR vr, int value) {
        switch (vr) {
        case US: case SS:
            setValue(tag, vr, new byte[] { (byte) value, (byte) (value >> 8) });
            break;
        case UL: case SL:
            setValue(tag, vr, new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
            break;
        default:
            setString(tag, vr, Integer.toString(value));
        }
    }

    public void setDate(int tag, VR vr, Date date) {
        setString(tag, vr, date == null ? null : dateFormat().format(date));
    }

    /** "from-to"; a null side is left open. */
    public void setDateRange(int tag, VR vr, DateRange range) {
        String from = range.start == null ? "" : dateFormat().format(range.start);
        String to = range.end == null ? "" : dateFormat().format(range.end);
        setString(tag, vr, from.isEmpty() && to.isEmpty() ? null : from + "-" + to);
    }

    /** An empty value (zero length) that is still written; an empty sequence for SQ. */
    public void setNull(int tag, VR vr) {
        setValue(tag, vr, vr == VR.SQ ? new Sequence() : new byte[0]);
    }

    public Sequence newSequence(int tag, int initialCapacity) {
        Sequence seq = new Sequence();
        setValue(tag, VR.SQ, seq);
        return seq;
    }

    /** Group 2 for this data set's SOP class and instance, in the given transfer syntax. */
    public Attributes createFileMetaInformation(String tsuid) {
        Attributes fmi = new Attributes();
        fmi.setValue(Tag.FileMetaInformationVersion, VR.OB, new byte[] { 0, 1 });
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, getString(Tag.SOPClassUID));
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, getString(Tag.SOPInstanceUID));
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, tsuid);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_CLASS_UID);
        fmi.setString(Tag.ImplementationVersionName, VR.SH, IMPLEMENTATION_VERSION_NAME);
        return fmi;
    }

    // ISO_IR 192 is UTF-8; the default repertoire and ISO_IR 100 read as Latin-1.
    private Charset charset() {
        Object cs = values.get(Tag.SpecificCharacterSet);
        if (cs instanceof byte[] && new String((byte[]) cs, StandardCharsets.US_ASCII).contains("ISO_IR 192"))
            return StandardCharsets.UTF_8;
        return StandardCharsets.ISO_8859_1;
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        return format;
    }

    private static int int32(byte[] b) {
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }
}

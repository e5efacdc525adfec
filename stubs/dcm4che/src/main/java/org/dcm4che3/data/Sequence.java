// Stands in for dcm4che's org.dcm4che3.data.Sequence: the items of a sequence (SQ) element.
package org.dcm4che3.data;

import java.util.ArrayList;

public class Sequence extends ArrayList<Attributes> {
}

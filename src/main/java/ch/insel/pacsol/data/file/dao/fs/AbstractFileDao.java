/*
 * Base for the file DAOs. It keeps the root folder, resolves each entity's path under it through
 * FileHelper, and offers a fixed-width hex encoder.
 */
package ch.insel.pacsol.data.file.dao.fs;

import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.nio.file.Path;

public abstract class AbstractFileDao {
    protected Path root;
    protected static char[] HEX_DIGIT = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public AbstractFileDao(Path root) {
        this.root = root;
    }

    /**
     * Encodes the string's hashCode, so distinct strings can share a result.
     */
    public static String toHex(String str) {
        return toHex(str.hashCode());
    }

    /**
     * Fills eight slots from the right with the lowest nibble each time, so the result always has
     * eight uppercase digits, two's complement for negatives; for example, 255 gives 000000FF and
     * -1 gives FFFFFFFF.
     */
    public static String toHex(int val) {
        char[] hex = new char[8];
        int i = 8;
        while (--i >= 0) {
            hex[i] = HEX_DIGIT[val & 0x0f];
            val = val >> 4;
        }
        return String.valueOf(hex);
    }

    public Path getFullPath(Patient patient) {
        return FileHelper.getFullPath(root, patient);
    }

    public Path getFullPath(Study study) {
        return FileHelper.getFullPath(root, study);
    }

    public Path getFullPath(Series series) {
        return FileHelper.getFullPath(root, series);
    }

    public Path getFullPath(Image image) {
        return FileHelper.getFullPath(root, image);
    }
}

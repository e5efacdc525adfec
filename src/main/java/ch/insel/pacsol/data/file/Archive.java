/*
 * Holds the root folder under which the archive's files are stored; two shared instances name a
 * test and a production location.
 */
package ch.insel.pacsol.data.file;

import java.nio.file.Path;
import java.nio.file.Paths;

public class Archive {
    protected Path path;

    public Archive(Path path) {
        this.path = path;
    }

    public Archive() {}

    /**
     * Path.resolve with an absolute argument returns that argument, so the "." base has no effect
     * here.
     */
    public static final Archive TEST = new Archive(Paths.get(".").resolve("/home/sampleuser/test_archive"));
    public static final Archive PRODUCTION = new Archive(Paths.get(".").resolve("archive"));

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}

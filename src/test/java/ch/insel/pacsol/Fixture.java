package ch.insel.pacsol;

import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.data.db.Database;
import ch.insel.pacsol.data.db.DatabaseFactory;
import ch.insel.pacsol.data.file.Archive;
import ch.insel.pacsol.data.file.ArchiveFactory;
import ch.insel.pacsol.domain.Target;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What the tests share: the test data, the PACS host's targets, and a context on a fresh database
 * and archive.
 */
public class Fixture {

    /** 4 patients, each 2 studies of 2 series of 2 images; also loaded into the PACS host. */
    public static final Path DATA = Paths.get("src/test/resources/dcml");
    public static final Path ENCODINGS = Paths.get("src/test/resources/encodings");

    /** This program's own side, where the PACS host moves to (orthanc/orthanc.json). */
    public static final Target LOCAL = new Target("LOCALHOST", "PACSOL", "127.0.0.1", 11110);
    /** The PACS host that orthanc/start.sh starts. */
    public static final Target PACS = new Target("TEST1", "TEST1", "127.0.0.1", 11112);

    /**
     * Points the program at a new database and archive under dir, and builds the context the way
     * the programs do (schema and archive made, connection open).
     */
    public static DefaultApplicationContext context(Path dir) {
        DatabaseFactory.setDatabase(new Database(dir, "pacsol", "sa", "sa"));
        DatabaseFactory.newInstance();
        ArchiveFactory.setArchive(new Archive(dir.resolve("archive")));
        return new DefaultApplicationContext();
    }
}

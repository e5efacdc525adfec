/*
 * Keeps one process-wide Archive in a static field, which defaults to PRODUCTION when the first
 * instance is built unless setArchive was called earlier.
 */
package ch.insel.pacsol.data.file;

public class ArchiveFactory {
    private static Archive archive;
    private static ArchiveFactory instance;

    private ArchiveFactory() {
        if (archive == null) {
            archive = Archive.PRODUCTION;
        }
    }

    public static synchronized ArchiveFactory getInstance() {
        if (instance == null) instance = new ArchiveFactory();
        return instance;
    }

    /**
     * Drops the cached instance and builds a new one; the archive field is kept, so an earlier
     * setArchive still wins.
     */
    public static synchronized ArchiveFactory newInstance() {
        instance = null;
        return getInstance();
    }

    public static Archive getArchive() {
        return archive;
    }

    public static void setArchive(Archive archive) {
        ArchiveFactory.archive = archive;
    }
}

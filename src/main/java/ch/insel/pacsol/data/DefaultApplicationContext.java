/*
 * Implements the application facade on top of one DbManager, one FileManager and one DcmManager,
 * held for the object's lifetime. Imports parse DICOM bytes into an image, climb to its patient
 * and record the whole patient tree, first in the database and then in the file archive. Deletes
 * go through the file archive first and then the database. Directory imports walk the tree with an
 * inner visitor that calls back into store for every regular file. Searches and lookups go
 * straight to the database manager, which needs an open connection beforehand.
 */
package ch.insel.pacsol.data;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileManager;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.DcmManager;
import ch.insel.pacsol.util.Dicom;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

public class DefaultApplicationContext implements ApplicationContext {

    private DbManager dm;
    private FileManager fm;
    private DcmManager dcm;

    /**
     * Takes the managers as they are and does not call init, so the caller must open the database
     * connection and prepare the schema and the archive.
     */
    public DefaultApplicationContext(DbManager dm, FileManager fm, DcmManager dcm) {
        this.dm = dm;
        this.fm = fm;
        this.dcm = dcm;
    }

    public DefaultApplicationContext() {
        dm = new DbManager();
        fm = new FileManager();
        dcm = new DcmManager();
        init();
    }

    /**
     * Opens the connection before createDb because the schema calls go through the DAOs that
     * openConnection builds. Failures are only printed, so construction still succeeds and later
     * database calls may fail.
     */
    private void init() {
        try {
            dm.openConnection();
            dm.createDb();
            fm.createArchive();
        } catch (FileException | DbException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public DbManager getDbManager() {
        return dm;
    }

    @Override
    public FileManager getFileManager() {
        return fm;
    }

    @Override
    public DcmManager getDcmManager() {
        return dcm;
    }

    /**
     * Closes the connection after the lookup, also when it fails, so openConnection must run again
     * before any other database work through dm. Any DbException yields null.
     */
    @Override
    public Target getLocalhost() {
        Target target = null;
        try {
            dm.openConnection();
            target = dm.getTarget("LOCALHOST");
        } catch (DbException e) {
        } finally {
            try {
                dm.closeConnection();
            } catch (DbException e) {
            }
        }
        return target;
    }

    @Override
    public void store(Path file) throws DbException, IOException, Exception {
        store(Files.readAllBytes(file));
    }

    @Override
    public void store(byte[] data) throws DbException, IOException, Exception {
        // The loaded image is the entry point into its hierarchy. Passing its patient makes both
        // managers handle every study, series and image under it.
        Image image = Dicom.load(data, true);
        Patient patient = image.getSeries().getStudy().getPatient();
        dm.insert(patient);
        fm.insert(patient);
    }

    @Override
    public Boolean get(DicomEntity entity, Target local, Target remote) throws DcmException {
        return dcm.get(entity, local, remote);
    }

    @Override
    public void delete(DicomEntity entity) throws DbException, FileException {
        if (entity instanceof Image) {
            Image image = (Image) entity;
            fm.delete(image);
            dm.delete(image);
        }
        if (entity instanceof Series) {
            Series series = (Series) entity;
            fm.delete(series);
            dm.delete(series);
        }
        if (entity instanceof Study) {
            Study study = (Study) entity;
            fm.delete(study);
            dm.delete(study);
        }
        if (entity instanceof Patient) {
            Patient patient = (Patient) entity;
            fm.delete(patient);
            dm.delete(patient);
        }
    }

    @Override
    public List<Study> search(Query query, Target target) throws DbException {
        // The target is not used; the search always runs on the local db
        return dm.searchForStudies(query);
    }

    @Override
    public List<Study> search(Query query) throws DbException {
        return search(query, null);
    }

    @Override
    public void loadDirectory(Path path) throws IOException {
        Files.walkFileTree(path, new DicomVisitor());
    }

    class DicomVisitor extends SimpleFileVisitor<Path> {

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
            // A DbException stops the whole walk and an IOException skips the file silently. Any
            // other failure is printed and the walk goes on with the next file.
            if (attr.isRegularFile()) {
                try {
                    DefaultApplicationContext.this.store(file);
                } catch (DbException ex) {
                    ex.printStackTrace();
                    return FileVisitResult.TERMINATE;
                } catch (IOException ex) {
                    // continue
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return FileVisitResult.CONTINUE;
        }
    }

}

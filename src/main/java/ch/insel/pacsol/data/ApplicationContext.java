/*
 * Declares the facade the rest of the program uses to reach the database, file and DICOM managers
 * and to run the main workflows: importing a directory or single files, searching studies,
 * fetching an entity from a remote target and deleting an entity. Implementations coordinate the
 * managers so that callers never have to sequence them by hand.
 */
package ch.insel.pacsol.data;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileManager;
import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.service.dcm.DcmException;
import ch.insel.pacsol.service.dcm.DcmManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public interface ApplicationContext {

    public DbManager getDbManager();

    public FileManager getFileManager();

    public DcmManager getDcmManager();

    public Target getLocalhost();

    public void loadDirectory(Path path) throws IOException;

    public List<Study> search(Query query, Target target) throws DbException;

    public List<Study> search(Query query) throws DbException;

    public void store(Path file) throws DbException, IOException, Exception;

    public void store(byte[] data) throws DbException, IOException, Exception;

    public Boolean get(DicomEntity de, Target local, Target remote) throws DcmException;

    public void delete(DicomEntity de) throws DbException, FileException;

}

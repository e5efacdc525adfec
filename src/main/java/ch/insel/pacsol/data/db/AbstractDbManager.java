/*
 * Holds one pooled JDBC connection and a DAO per table (patient, study, series, image, target),
 * all built around that connection by openConnection. Every schema, save and delete method relies
 * on those DAOs, so openConnection must be called first, and again after closeConnection. When
 * cascading, saves go top-down through the DICOM hierarchy, while deletes always cascade
 * bottom-up.
 */
package ch.insel.pacsol.data.db;

import ch.insel.pacsol.data.db.dao.sql.DaoImageImpl;
import ch.insel.pacsol.data.db.dao.sql.DaoPatientImpl;
import ch.insel.pacsol.data.db.dao.sql.DaoSeriesImpl;
import ch.insel.pacsol.data.db.dao.sql.DaoStudyImpl;
import ch.insel.pacsol.data.db.dao.sql.DaoTargetImpl;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.Target;

import java.sql.Connection;
import java.sql.SQLException;

public class AbstractDbManager {

    public static char[] HEX_DIGIT = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static final String DB_TYPE = "jdbc:h2:";

    public static final String DB_NAME = "./pacsol;";

    public static final String DB_PAGE_SIZE = "PAGE_SIZE=1024;";

    public static final String DB_CACHE_SIZE = "CACHE_SIZE=8192;";

    /**
     * Shared by all five DAOs, so replacing it means rebuilding them, which openConnection does.
     */
    protected Connection connection;

    protected DaoPatientImpl daoPatient;
    protected DaoStudyImpl daoStudy;
    protected DaoSeriesImpl daoSeries;
    protected DaoImageImpl daoImage;
    protected DaoTargetImpl daoTarget;

    public void openConnection() throws DbException {
        // Make sure previous connection is closed
        if (connection != null) {
            closeConnection();
        }
        // Make a new Connection
        connection = DatabaseFactory.getInstance().createConnection();
        // Each DAO is rebuilt on the new connection, since keeping the old ones would leave them
        // bound to the closed connection.
        daoPatient = new DaoPatientImpl(connection);
        daoStudy = new DaoStudyImpl(connection);
        daoSeries = new DaoSeriesImpl(connection);
        daoImage = new DaoImageImpl(connection);
        daoTarget = new DaoTargetImpl(connection);
    }

    /**
     * Does nothing when no connection was opened. If close throws, the DAO fields stay set and the
     * DbException carries the cause.
     */
    public void closeConnection() throws DbException {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                throw new DbException("closeConnection", e);
            }
            daoPatient = null;
            daoStudy = null;
            daoSeries = null;
            daoImage = null;
        }
    }

    /**
     * Tables come before indexes because each index is made on the uid column of an existing
     * table. With &= every step runs even after one returns false, and the result is true only if
     * all of them did. A thrown DbException stops the sequence.
     */
    public boolean createDb() throws DbException {
        boolean success = true;
        success &= daoPatient.createTable();
        success &= daoStudy.createTable();
        success &= daoSeries.createTable();
        success &= daoImage.createTable();
        success &= daoTarget.createTable();
        success &= daoPatient.createIndex("uid");
        success &= daoStudy.createIndex("uid");
        success &= daoSeries.createIndex("uid");
        success &= daoImage.createIndex("uid");
        success &= daoTarget.createIndex("uid");
        return success;
    }

    /**
     * Mirrors createDb: indexes are dropped before their tables, and the same rules hold, with
     * every step running and the result true only if all steps succeed.
     */
    public boolean dropDb() throws DbException {
        boolean success = true;
        success &= daoPatient.dropIndex("uid");
        success &= daoStudy.dropIndex("uid");
        success &= daoSeries.dropIndex("uid");
        success &= daoImage.dropIndex("uid");
        success &= daoTarget.dropIndex("uid");
        success &= daoPatient.dropTable();
        success &= daoStudy.dropTable();
        success &= daoSeries.dropTable();
        success &= daoImage.dropTable();
        success &= daoTarget.dropTable();
        return success;
    }

    /**
     * With cascade true, the patient row is saved, then each study, its series and their images,
     * depth first. With false, only this row is saved.
     */
    public void save(Patient patient, boolean cascade) throws DbException {
        daoPatient.save(patient);
        if (cascade) {
            for (Study study : patient.getStudies()) {
                save(study, cascade);
            }
        }
    }

    public void save(Patient patient) throws DbException {
        save(patient, false);
    }

    public void save(Study study, boolean cascade) throws DbException {
        daoStudy.save(study);
        if (cascade) {
            for (Series series : study.getSeries()) {
                save(series, cascade);
            }
        }
    }

    public void save(Study study) throws DbException {
        save(study, false);
    }

    /**
     * Images are leaves, so the cascade ends here with the plain image save.
     */
    public void save(Series series, boolean cascade) throws DbException {
        daoSeries.save(series);
        if (cascade) {
            for (Image image : series.getImages()) {
                save(image);
            }
        }
    }

    public void save(Series series) throws DbException {
        save(series, false);
    }

    public void save(Image image) throws DbException {
        daoImage.save(image);
    }

    public void save(Target target) throws DbException {
        daoTarget.save(target);
    }

    /**
     * Always cascades: every study, and through it every series and image, is deleted before the
     * patient row itself, so the deepest rows go first.
     */
    public void delete(Patient patient) throws DbException {
        for (Study study : patient.getStudies()) {
            delete(study);
        }
        daoPatient.delete(patient);
    }

    public void delete(Study study) throws DbException {
        for (Series series : study.getSeries()) {
            delete(series);
        }
        daoStudy.delete(study);
    }

    public void delete(Series series) throws DbException {
        for (Image image : series.getImages()) {
            delete(image);
        }
        daoSeries.delete(series);
    }

    public void delete(Image image) throws DbException {
        daoImage.delete(image);
    }

    public void delete(Target target) throws DbException {
        daoTarget.delete(target);
    }

}

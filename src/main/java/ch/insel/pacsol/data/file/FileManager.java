/*
 * Facade that routes save, delete, insert and export calls for each entity level to a file DAO.
 * All four DAOs are built over the archive root that ArchiveFactory holds when the manager is
 * constructed, so a later setArchive does not move an existing manager. insert writes a whole
 * patient tree top down, so parent folders exist before the image files inside them.
 */
package ch.insel.pacsol.data.file;

import ch.insel.pacsol.data.file.dao.fs.DaoImageImpl;
import ch.insel.pacsol.data.file.dao.fs.DaoPatientImpl;
import ch.insel.pacsol.data.file.dao.fs.DaoSeriesImpl;
import ch.insel.pacsol.data.file.dao.fs.DaoStudyImpl;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileManager {
    protected Archive archive;

    protected DaoPatientImpl daoPatient;
    protected DaoStudyImpl daoStudy;
    protected DaoSeriesImpl daoSeries;
    protected DaoImageImpl daoImage;

    public FileManager() {
        archive = ArchiveFactory.getInstance().getArchive();

        daoPatient = new DaoPatientImpl(archive.getPath());
        daoStudy = new DaoStudyImpl(archive.getPath());
        daoSeries = new DaoSeriesImpl(archive.getPath());
        daoImage = new DaoImageImpl(archive.getPath());
    }

    /**
     * Creates the root and any missing parents; an existing root is not an error.
     */
    public void createArchive() throws FileException {
        try {
            Files.createDirectories(archive.getPath());
        } catch (IOException e) {
            throw new FileException("open archive failed", e);
        }
    }

    /**
     * Removes the whole archive tree, including every patient folder.
     */
    public void deleteArchive() throws FileException {
        FileHelper.deleteFolder(archive.getPath());
    }

    public void save(Patient patient) throws FileException {
        daoPatient.save(patient);
    }

    public void save(Study study) throws FileException {
        daoStudy.save(study);
    }

    public void save(Series series) throws FileException {
        daoSeries.save(series);
    }

    public void save(Image image) throws FileException {
        daoImage.save(image);
    }

    public void delete(Patient patient) throws FileException {
        daoPatient.delete(patient);
    }

    public void delete(Study study) throws FileException {
        daoStudy.delete(study);
    }

    public void delete(Series series) throws FileException {
        daoSeries.delete(series);
    }

    public void delete(Image image) throws FileException {
        daoImage.delete(image);
    }

    /**
     * Folders are created only when missing, parent before child, because the image save writes
     * into its series folder without creating it. Images are written every time and replace
     * existing files with the same name. A patient with no studies gets just its own folder.
     */
    public void insert(Patient patient) throws FileException {
        if (!daoPatient.exists(patient)) {
            daoPatient.save(patient);
        }
        for (Study study : patient.getStudies()) {
            if (!daoStudy.exists(study)) {
                daoStudy.save(study);
            }
            for (Series series : study.getSeries()) {
                if (!daoSeries.exists(series)) {
                    daoSeries.save(series);
                }
                for (Image image : series.getImages()) {
                    daoImage.save(image);
                }
            }
        }
    }

    /**
     * Inserts the whole tree of the owning patient, not only this study, so sibling studies are
     * written as well.
     */
    public void insert(Study study) throws FileException {
        insert(study.getPatient());
    }

    public void insert(Series series) throws FileException {
        insert(series.getStudy().getPatient());
    }

    /**
     * Follows the series, study and patient links; each must be set or the chain throws
     * NullPointerException.
     */
    public void insert(Image image) throws FileException {
        insert(image.getSeries().getStudy().getPatient());
    }

    public void export(Patient patient, Path path) throws FileException {
        daoPatient.export(patient, path);
    }

    public void export(Study study, Path path) throws FileException {
        daoStudy.export(study, path);
    }

    public void export(Series series, Path path) throws FileException {
        daoSeries.export(series, path);
    }

    public void export(Image image, Path path) throws FileException {
        daoImage.export(image, path);
    }
}

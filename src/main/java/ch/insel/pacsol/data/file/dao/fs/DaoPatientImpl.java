/*
 * Represents a patient as a folder under the root, and exports it by copying every image of every
 * study and series into the same layout under a target folder.
 */
package ch.insel.pacsol.data.file.dao.fs;

import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.data.file.dao.DaoPatient;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DaoPatientImpl extends AbstractFileDao implements DaoPatient {
    public DaoPatientImpl(Path root) {
        super(root);
    }

    @Override
    public boolean exists(Patient patient) {
        return Files.exists(getFullPath(patient));
    }

    @Override
    public void save(Patient patient) throws FileException {
        // createDirectories also makes a missing root and succeeds if the folder already exists.
        try {
            Files.createDirectories(getFullPath(patient));
        } catch (IOException e) {
            throw new FileException("save failed", e);
        }
    }

    @Override
    public void delete(Patient patient) throws FileException {
        // Removes the patient folder with all the studies, series and images below it.
        FileHelper.deleteFolder(getFullPath(patient));
    }

    @Override
    public void export(Patient patient, Path dir) throws FileException {
        for (Study study : patient.getStudies()) {
            for (Series series : study.getSeries()) {
                for (Image image : series.getImages()) {
                    try {
                        Path path = FileHelper.getFullPath(dir, image);
                        Files.createDirectories(path.getParent());
                        Files.write(path, image.getFile());
                    } catch (IOException e) {
                        throw new FileException("export failed", e);
                    }
                }
            }
        }
    }
}

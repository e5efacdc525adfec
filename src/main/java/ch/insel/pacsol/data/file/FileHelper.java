/*
 * Maps patients, studies, series and images to file-system paths, and deletes folder trees. A path
 * has one segment per level: patient path, study path, series path, then the image's file name,
 * found by following each entity's parent links upward. Each overload either takes an explicit
 * root or reads the root from the archive held by ArchiveFactory, so the same layout serves both
 * the archive and export folders.
 */
package ch.insel.pacsol.data.file;

import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileHelper {

    /**
     * Deletes depth first so each directory is empty before its own removal. A plain file also
     * works, since listFiles returns null for it and only the final deleteIfExists runs. Missing
     * paths are ignored, and the first IOException, such as a permission error, stops the walk and
     * is wrapped.
     */
    public static void deleteFolder(Path folder) throws FileException {
        try {
            File[] files = folder.toFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteFolder(file.toPath());
                    } else {
                        Files.deleteIfExists(file.toPath());
                    }
                }
            }
            Files.deleteIfExists(folder);
        } catch (IOException e) {
            throw new FileException("file not deleted", e);
        }
    }

    /**
     * Dispatches on the runtime type and returns null for a null entity or any other DicomEntity
     * type.
     */
    public static Path getFullPath(Path root, DicomEntity e) {
        Path p = null;
        if (e instanceof Patient) {
            p = getFullPath(root, (Patient) e);
        }
        if (e instanceof Study) {
            p = getFullPath(root, (Study) e);
        }
        if (e instanceof Series) {
            p = getFullPath(root, (Series) e);
        }
        if (e instanceof Image) {
            p = getFullPath(root, (Image) e);
        }
        return p;
    }

    public static Path getFullPath(DicomEntity e) {
        Archive archive = ArchiveFactory.getInstance().getArchive();
        return getFullPath(archive.getPath(), e);
    }

    public static Path getFullPath(Path root, Patient patient) {
        Path p = null;
        if (patient != null) {
            p = root.resolve(patient.getPath());
        }
        return p;
    }

    public static Path getFullPath(Patient patient) {
        Archive archive = ArchiveFactory.getInstance().getArchive();
        return getFullPath(archive.getPath(), patient);
    }

    public static Path getFullPath(Path root, Study study) {
        Patient patient;
        Path p = null;
        if (study != null && (patient = study.getPatient()) != null) {
            p = root.resolve(patient.getPath()).resolve(study.getPath());
        }
        return p;
    }

    public static Path getFullPath(Study study) {
        Archive archive = ArchiveFactory.getInstance().getArchive();
        return getFullPath(archive.getPath(), study);
    }

    public static Path getFullPath(Path root, Series series) {
        Patient patient;
        Study study;
        Path p = null;
        if (series != null && (study = series.getStudy()) != null && (patient = study.getPatient()) != null) {
            p = root.resolve(patient.getPath()).resolve(study.getPath()).resolve(series.getPath());
        }
        return p;
    }

    public static Path getFullPath(Series series) {
        Archive archive = ArchiveFactory.getInstance().getArchive();
        return getFullPath(archive.getPath(), series);
    }

    /**
     * Returns null if the image or any ancestor link is missing; for example, patient path P,
     * study S, series R and file name a.dcm give root/P/S/R/a.dcm.
     */
    public static Path getFullPath(Path root, Image image) {
        Series series;
        Study study;
        Patient patient;
        Path p = null;
        if (image != null && (series = image.getSeries()) != null && (study = series.getStudy()) != null && (patient = study.getPatient()) != null) {
            p = root.resolve(patient.getPath()).resolve(study.getPath()).resolve(series.getPath()).resolve(image.getFilename());
        }
        return p;
    }

    public static Path getFullPath(Image image) {
        Archive archive = ArchiveFactory.getInstance().getArchive();
        return getFullPath(archive.getPath(), image);
    }
}

/*
 * Represents a study as a folder below its patient folder, and exports every image of every series
 * of the study into the same hierarchy under a target folder.
 */
package ch.insel.pacsol.data.file.dao.fs;

import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.data.file.dao.DaoStudy;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DaoStudyImpl extends AbstractFileDao implements DaoStudy {

    public DaoStudyImpl(Path root) {
        super(root);
    }

    @Override
    public boolean exists(Study study) {
        return Files.exists(getFullPath(study));
    }

    @Override
    public void save(Study study) throws FileException {
        try {
            // Also creates a missing patient folder and root.
            Files.createDirectories(getFullPath(study));
        } catch (IOException e) {
            throw new FileException("save failed", e);
        }
    }

    @Override
    public void delete(Study study) throws FileException {
        // Removes the study folder with every series and image in it.
        FileHelper.deleteFolder(getFullPath(study));
    }

    @Override
    public void export(Study study, Path dir) throws FileException {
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

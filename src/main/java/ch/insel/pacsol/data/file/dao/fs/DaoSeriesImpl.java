/*
 * Represents a series as a folder nested under its patient and study folders, and exports its
 * images into the same layout under a target folder.
 */
package ch.insel.pacsol.data.file.dao.fs;

import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.data.file.dao.DaoSeries;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DaoSeriesImpl extends AbstractFileDao implements DaoSeries {

    public DaoSeriesImpl(Path root) {
        super(root);
    }

    @Override
    public boolean exists(Series series) {
        return Files.exists(getFullPath(series));
    }

    @Override
    public void save(Series series) throws FileException {
        // Creates missing patient and study folders too, so this works even before their own save.
        try {
            Files.createDirectories(getFullPath(series));
        } catch (IOException e) {
            throw new FileException("save failed", e);
        }
    }

    @Override
    public void delete(Series series) throws FileException {
        // Removes the series folder and the image files in it.
        FileHelper.deleteFolder(getFullPath(series));
    }

    @Override
    public void export(Series series, Path dir) throws FileException {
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

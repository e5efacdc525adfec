/*
 * Stores each image as one file at its patient/study/series/file-name path under the root, and
 * copies it into the same layout under an export folder.
 */
package ch.insel.pacsol.data.file.dao.fs;

import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.data.file.dao.DaoImage;
import ch.insel.pacsol.domain.Image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DaoImageImpl extends AbstractFileDao implements DaoImage {
    public DaoImageImpl(Path root) {
        super(root);
    }

    @Override
    public boolean exists(Image image) {
        return Files.exists(getFullPath(image));
    }

    @Override
    public void save(Image image) throws FileException {
        try {
            Files.write(getFullPath(image), image.getFile());
        } catch (IOException e) {
            throw new FileException("save failed", e);
        }
    }

    @Override
    public void delete(Image image) throws FileException {
        FileHelper.deleteFolder(getFullPath(image));

    }

    @Override
    public void export(Image image, Path dir) throws FileException {
        try {
            Path path = FileHelper.getFullPath(dir, image);
            // Unlike save, this first builds the missing folder chain below dir.
            Files.createDirectories(path.getParent());
            Files.write(path, image.getFile());
        } catch (IOException e) {
            throw new FileException("export failed", e);
        }
    }
}

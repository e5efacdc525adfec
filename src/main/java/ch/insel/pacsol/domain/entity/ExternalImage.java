/*
 * An image whose bytes live in a file at a Path instead of in memory. with() builds one from an
 * existing image and puts it in that image's place in the shared series list. getStream opens the
 * file on each call, while getFile reads the file once and caches the bytes.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.domain.Image;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class ExternalImage extends Image {

    protected Path path;

    protected ExternalImage() {
    }

    /**
     * Copies the uid, instance number and series, but not the filename or bytes. The source image
     * must already have a series, or the next lines throw NullPointerException.
     */
    public static Image with(Image image, Path path) {
        ExternalImage external = new ExternalImage();
        external.setUid(image.getUid());
        external.setInstanceNumber(image.getInstanceNumber());
        external.path = path;
        external.setSeries(image.getSeries());
        // List.remove relies on Entity.equals, so it removes the first entry with the same uid,
        // not necessarily this exact object.
        external.getSeries().getImages().remove(image);
        external.getSeries().getImages().add(external);
        return external;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public InputStream getStream() {
        try {
            // A missing file gives null, but a null path throws NullPointerException.
            return new FileInputStream(path.toFile());
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public byte[] getFile() {
        // The bytes are cached after the first successful read. After an IOException the field
        // stays null, so the next call tries again.
        if (file == null) {
            try {
                file = Files.readAllBytes(path);
            } catch (IOException e) {
            }
        }
        return file;
    }
}

/*
 * An image stored by this application. Its series is loaded from the database the first time it is
 * needed. Its bytes come from the file that FileHelper derives from this image.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbHelper;
import ch.insel.pacsol.data.db.dao.sql.DaoSeriesImpl;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;

public class LocalImage extends Image {

	public LocalImage() {
	}

	@Override
	public Series getSeries() {
		if (series == null) {
			try {
				// The EXISTS subquery picks the series whose uid appears as series_uid on the
				// image row with this uid. After a DbException, series stays null and the next
				// call queries again.
				ResultSet rs = DbHelper.query("SELECT uid,path,series_number,series_description,study_uid FROM series se" + " WHERE EXISTS(SELECT * FROM image i WHERE se.uid = i.series_uid AND i.uid=?)", uid);
				series = DaoSeriesImpl.load(rs);
			} catch (DbException e) {
			}
		}
		return series;
	}

	@Override
	public InputStream getStream() {
		try {
			// The path is derived from this image. A missing file gives null.
			Path path = FileHelper.getFullPath(this);
			return new FileInputStream(path.toFile());
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public byte[] getFile() {
		// The bytes are cached after the first successful read. A failed read leaves the field
		// null, so the next call tries again.
		if (file == null) {
			Path path = FileHelper.getFullPath(this);
			try {
				file = Files.readAllBytes(path);
			} catch (IOException e) {
			}
		}
		return file;
	}
}

/*
 * A series stored by this application. Its parent study and its images are each loaded from the
 * database on first access. Every loaded image is linked back to this series.
 */
package ch.insel.pacsol.domain.entity;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbHelper;
import ch.insel.pacsol.data.db.dao.sql.DaoImageImpl;
import ch.insel.pacsol.data.db.dao.sql.DaoStudyImpl;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;

import java.sql.ResultSet;
import java.util.List;

public class LocalSeries extends Series {

	public LocalSeries() {
	}

	@Override
	public Study getStudy() {
		if (study == null) {
			try {
				// Finds the study whose uid is the study_uid of the series row with this uid. On a
				// DbException, study stays null and is retried on the next call.
				ResultSet rs = DbHelper.query("SELECT uid,path,accession_number,study_description,date,patient_uid FROM study st" + " WHERE EXISTS(SELECT * FROM series se WHERE st.uid = se.study_uid AND se.uid=?)", uid);
				study = DaoStudyImpl.load(rs);
			} catch (DbException e) {
			}
		}
		return study;
	}

	@Override
	public List<Image> getImages() {
		if (images.isEmpty()) {
			try {
				// Images arrive ordered by the instance_number column. Because loading is
				// triggered by an empty list, a series with no images queries again each time.
				ResultSet rs = DbHelper.query("SELECT uid,filename,instance_number,series_uid FROM image" + " WHERE series_uid=?" + "ORDER BY instance_number", uid);
				Image image;
				// Each loaded image gets this object as its series, so its getSeries needs no
				// further query.
				while ((image = DaoImageImpl.load(rs)) != null) {
					images.add(image);
					image.setSeries(this);
				}
			} catch (DbException e) {
			}
		}
		return images;
	}
}

/*
 * Adds two study lookups: by accession number, which returns one study, and by study date range,
 * which returns a list.
 */
package ch.insel.pacsol.data.db.dao;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.domain.Study;

import java.util.Date;
import java.util.List;

public interface DaoStudy extends Dao<Study>  {

	Study findByAccessionNumber(String number) throws DbException;

	List<Study> findByStudyDate(Date from, Date to) throws DbException;
	
}

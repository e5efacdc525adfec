/*
 * Declares patient lookups beyond the uid: by id pattern, by name pattern, by birth date range and
 * by the dates of the patient's studies. Each of them returns a list.
 */
package ch.insel.pacsol.data.db.dao;

import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.domain.Patient;

import java.util.Date;
import java.util.List;

public interface DaoPatient extends Dao<Patient> {

	List<Patient> findById(String id) throws DbException;

	List<Patient> findByName(String name) throws DbException;

	List<Patient> findByBirthDate(Date from, Date to) throws DbException;

	List<Patient> findByStudyDate(Date from, Date to) throws DbException;
	
}

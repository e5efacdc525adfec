/*
 * Binds the file DAO contract to Patient entities and adds no members.
 */
package ch.insel.pacsol.data.file.dao;

import ch.insel.pacsol.domain.Patient;

public interface DaoPatient extends Dao<Patient> {
}

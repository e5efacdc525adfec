/*
 * Points both factories at the test database and archive, then runs the file, database and DICOM
 * suites in that order.
 */
package ch.insel.pacsol.test;

import ch.insel.pacsol.data.db.Database;
import ch.insel.pacsol.data.db.DatabaseFactory;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.file.Archive;
import ch.insel.pacsol.data.file.ArchiveFactory;

import java.io.IOException;

public class Main {
	
	public static void main(String[] args) throws DbException, IOException {
		// set the test DB
		Database database = Database.TEST;
		Archive archive = Archive.TEST;

		DatabaseFactory.setDatabase(database);
		ArchiveFactory.setArchive(archive);
		
		DbTest dbTest = new DbTest(database, archive);
		FileTest fileTest = new FileTest(database, archive);
		DcmTest dcmTest = new DcmTest(database, archive);

		// Each run drops the database and archive in setUp and tearDown, so no suite sees data
		// left by another.
		fileTest.run();
		dbTest.run();
		dcmTest.run();
	}
}

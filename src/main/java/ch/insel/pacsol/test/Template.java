package ch.insel.pacsol.test;

import ch.insel.pacsol.data.DefaultApplicationContext;
import ch.insel.pacsol.data.db.Database;
import ch.insel.pacsol.data.db.DatabaseFactory;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.db.DbManager;
import ch.insel.pacsol.data.file.Archive;
import ch.insel.pacsol.data.file.ArchiveFactory;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.data.file.FileManager;
import ch.insel.pacsol.service.dcm.DcmManager;

/**
 * Template method for Tests 
 * Set, Test, Tear down
 */
public abstract class Template {
	
	/**
	 * The managers share one application context, so the load step fills the same database and
	 * files that the checks read.
	 */
	protected Database database;
	protected Archive archive;
	protected FileManager fm;
	protected DbManager dm;
	protected DcmManager dcm;
	protected DefaultApplicationContext context;
	
	public Template(Database database, Archive archive) {
		this.database = database;
		this.archive = archive;
		dm = new DbManager();
		fm = new FileManager();
		dcm = new DcmManager();
		context = new DefaultApplicationContext(dm, fm, dcm);
	}

	/**
	 * Reselects this test's database and archive, wipes the archive folder and drops the database,
	 * so every test starts empty.
	 */
	protected boolean setUp() {
		// Clean
		try {
			// set the test DB
			DatabaseFactory.setDatabase(database);
			ArchiveFactory.setArchive(archive);
			
			FileHelper.deleteFolder(archive.getPath());
			dm.openConnection();
			dm.dropDb();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	protected abstract boolean test();
	
	/**
	 * Opens a fresh connection before dropping, since the test may have closed it, and closes it
	 * also when the drop fails; the folder is deleted only after the database cleanup succeeds.
	 */
	protected boolean tearDown() {
		// Clean database and files
		try {
			try {
				dm.openConnection();
				dm.dropDb();
			} finally {
				dm.closeConnection();
			}
			FileHelper.deleteFolder(archive.getPath());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}	
	
	/**
	 * Closes the connection that a step opened, also after the step failed; false if closing fails.
	 */
	protected boolean closeConnection() {
		try {
			dm.closeConnection();
			return true;
		} catch (DbException e) {
			return false;
		}
	}

	public void run() {
		boolean test;

		test = setUp();
		if (!test) {
			System.out.println("setUp failed");
			return;
		}
		// The test result is not used here; pass or fail is only what test() prints.
		test();
		test = tearDown();
		if (!test) {
			System.out.println("tearDown failed");
			return;
		}
	}
}

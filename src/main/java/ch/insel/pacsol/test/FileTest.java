/*
 * Checks the file archive end to end against the test database in four steps that share state and
 * must run in this order. The load step creates the database and archive and fills them from the
 * test input folder. The entity step deletes and rebuilds the folders of one patient. The export
 * step copies entities out and compares them byte for byte with the archive through the nested
 * FileVisitor, and the import step reads the archive back into entities.
 */
package ch.insel.pacsol.test;

import ch.insel.pacsol.data.db.Database;
import ch.insel.pacsol.data.db.DbException;
import ch.insel.pacsol.data.file.Archive;
import ch.insel.pacsol.data.file.FileException;
import ch.insel.pacsol.data.file.FileHelper;
import ch.insel.pacsol.domain.Image;
import ch.insel.pacsol.domain.Patient;
import ch.insel.pacsol.domain.Series;
import ch.insel.pacsol.domain.Study;
import ch.insel.pacsol.domain.dicom.Query;
import ch.insel.pacsol.util.Constants;
import ch.insel.pacsol.util.Dicom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.List;

public class FileTest extends Template {

	public FileTest(Database database, Archive archive) {
		super(database, archive);
	}

	@Override
	protected boolean test() {
		boolean test = true;
		System.out.println("FileTest");

		boolean tmp;

		if (tmp = testFileLoad())
			System.out.println("\tLoad\t\t\tok");
		else
			System.out.println("\tLoad\t\t\tfailed");
		test &= tmp;

		if (tmp = testFileEntities())
			System.out.println("\tEntities\t\tok");
		else
			System.out.println("\tEntities\t\tfailed");
		test &= tmp;

		if (tmp = testFileExport())
			System.out.println("\tExport\t\t\tok");
		else
			System.out.println("\tExport\t\t\tfailed");
		test &= tmp;

		if (tmp = testFileImport())
			System.out.println("\tImport\t\t\tok");
		else
			System.out.println("\tImport\t\t\tfailed");
		test &= tmp;

		if (test)
			System.out.println("FileTest ok");
		else
			System.out.println("FileTest failed");

		return test;
	}
    /**
     * Entities: Patient, Study, Serie, Image
     * Action: Create, Load, Delete, Search, Export
     * 
     * a. Call Method
     * - if OK:
     * b. Check Entity 
     * c. Check File
     */
	
    protected boolean testFileLoad() {
    	// Create database and archive
	   	try {
	   		// setUp dropped the database and deleted the archive folder, so this step must run
	   		// first for the later steps to find any data; a failing call returns false and skips
	   		// the calls after it.
	   		dm.createDb();
			fm.createArchive();
			
			// Load directory
			context.loadDirectory(Paths.get(Constants.TEST_INPUT));
		} catch (IOException | FileException | DbException e) {
			return false;
		}

    	return true;
    }
    
    /**
     * Uses the second patient from an unfiltered search, so at least two patients must exist after
     * the load; an empty or short list fails the step.
     */
    protected boolean testFileEntities() {
		try {
			// Search patient
			Query query = new Query();
			List<Patient> patients = dm.searchForPatients(query);
			Patient patient = patients.get(1);
			
			List<Study> studies = patient.getStudies();
			// The study, series and image lists must each be non-empty here, otherwise the
			// IndexOutOfBoundsException is caught below and the step fails.
			Study study = studies.get(0);

			List<Series> series = study.getSeries();
			Series chosenSeries = series.get(0);

			List<Image> images = chosenSeries.getImages();
			Image image = images.get(0);
			
			// Load all images
			for (Study st : patient.getStudies()) {
				for (Series se : st.getSeries()) {
					for (Image i : se.getImages()) {
						// The result is discarded; the call runs for every image of the patient,
						// not only the chosen series, before anything is deleted.
						i.getFile();
					}
				}
			}
			
			// directory exists
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (!Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (!Files.exists(FileHelper.getFullPath(image))) return false;

			// delete Image
			fm.delete(image);
			// After each delete, the levels above the deleted entity must still exist, and the
			// deleted level and all below it must be gone; e.g. deleting the series keeps the
			// patient and study paths but removes the series and image paths.
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (!Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// delete Series
			fm.delete(chosenSeries);
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// delete Study
			fm.delete(study);
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (Files.exists(FileHelper.getFullPath(study))) return false;
			if (Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;
			
			// Delete Patient
			fm.delete(patient);
			if (Files.exists(FileHelper.getFullPath(patient))) return false;
			if (Files.exists(FileHelper.getFullPath(study))) return false;
			if (Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// Save Patient
			fm.save(patient);
			// Save writes only the given level, so after saving the patient its study, series and
			// image paths must still be absent, and each later save adds exactly one level.
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (Files.exists(FileHelper.getFullPath(study))) return false;
			if (Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// Save Study
			fm.save(study);
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// Save Series
			fm.save(chosenSeries);
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (!Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// Save Image
			fm.save(image);
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (!Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (!Files.exists(FileHelper.getFullPath(image))) return false;

			// Delete Patient
			fm.delete(patient);
			// Deleting the patient again removes the whole rebuilt tree, so the insert below
			// starts with no patient path.
			if (Files.exists(FileHelper.getFullPath(patient))) return false;
			if (Files.exists(FileHelper.getFullPath(study))) return false;
			if (Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (Files.exists(FileHelper.getFullPath(image))) return false;

			// Insert Patient
			fm.insert(patient);
			// Unlike save, one insert of the patient must bring back every level down to the
			// image.
			if (!Files.exists(FileHelper.getFullPath(patient))) return false;
			if (!Files.exists(FileHelper.getFullPath(study))) return false;
			if (!Files.exists(FileHelper.getFullPath(chosenSeries))) return false;
			if (!Files.exists(FileHelper.getFullPath(image))) return false;

		} catch (DbException | FileException | IndexOutOfBoundsException e) {
			return false;
		}
    	return true;
    }
    
    /**
     * Exports the patient, study, series and image in turn into Constants.EXPORT and checks each
     * result against the archive; it needs the same list sizes as the entity step.
     */
    protected boolean testFileExport() {
    	try {
	    	Path archive = this.archive.getPath();
			Path export = Paths.get(Constants.EXPORT);
	
			// Search patient
			Query query = new Query();
			List<Patient> patients = dm.searchForPatients(query);
			Patient patient = patients.get(1);
			
			List<Study> studies = patient.getStudies();
			Study study = studies.get(0);

			List<Series> series = study.getSeries();
			Series chosenSeries = series.get(0);

			List<Image> images = chosenSeries.getImages();
			Image image = images.get(0);
			
			// Export patient
			FileHelper.deleteFolder(export);
			// The export folder is cleared first so only files written by this export are
			// compared, and createDirectories gives the export a target that exists.
			Files.createDirectories(export);
			fm.export(patient, export);
			// The visitor looks up each exported file at the same relative path in the archive, so
			// the export must reproduce the archive folder layout below the export folder.
			FileVisitor visitor = new FileVisitor(export, archive);
			if (!visitor.compare()) return false;
			FileHelper.deleteFolder(export);
			// With the folder deleted, the walk fails on the missing start path because the
			// default visitFileFailed rethrows, so compare returns false; true here means the
			// folder still exists.
			if (visitor.compare()) return false;

			// Export study
			Files.createDirectories(export);
			fm.export(study, export);
			visitor = new FileVisitor(export, archive);
			if (!visitor.compare()) return false;
			FileHelper.deleteFolder(export);
			if (visitor.compare()) return false;

			// Export chosenSeries
			Files.createDirectories(export);
			fm.export(chosenSeries, export);
			visitor = new FileVisitor(export, archive);
			if (!visitor.compare()) return false;
			FileHelper.deleteFolder(export);
			if (visitor.compare()) return false;

			// Export image
			Files.createDirectories(export);
			fm.export(image, export);
			visitor = new FileVisitor(export, archive);
			if (!visitor.compare()) return false;
			FileHelper.deleteFolder(export);
			if (visitor.compare()) return false;			

			FileHelper.deleteFolder(export);
    	} catch (DbException | FileException | IOException | IndexOutOfBoundsException e) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Rebuilds entities from the archive files through Dicom.browse and checks one image and its
     * parent links; index 1 needs at least two studies, series and images under the first patient.
     */
    protected boolean testFileImport() {
    	try {
			// Import everything
			Path path = archive.getPath();
			List<Patient> patients = Dicom.browse(path);
			
			// Get one element
			Patient patient = patients.get(0);
			List<Study> studies = patient.getStudies();
			Study study = studies.get(1);
			List<Series> series = study.getSeries();
			Series chosenSeries = series.get(1);
			List<Image> images = chosenSeries.getImages();
			Image image = images.get(1);
			
			// Get Stream
			InputStream stream = image.getStream();
			Integer count = 0;
			// The stream is closed after counting, also when a read throws.
			try (stream) {
				while (stream.available() > 0) {
					stream.read();
					count++;
				}
			}
			
			// An image that yields no bytes fails; the checks below then require each chosen
			// entity's parent to list the same children, element by element, as the list it was
			// taken from.
			if (count == 0) return false;

			// Check Image match
			if (!images.equals(image.getSeries().getImages()))
				return false;

			// Check Series match
			if (!series.equals(chosenSeries.getStudy().getSeries()))
				return false;

			// Check Studies match
			if (!studies.equals(study.getPatient().getStudies()))
				return false;

		} catch (IOException | IndexOutOfBoundsException e) {
			return false;
		}
    	return true;
    }
    
    /**
     * Compares a tree in one direction: every regular file under fromPath needs a byte-equal file
     * at the same relative path under toPath, and files only under toPath are never visited.
     */
    class FileVisitor extends SimpleFileVisitor<Path> {

        private Path fromPath;
        private Path toPath;
        /**
         * Set to true at the start of each compare and turned false by the first mismatching file.
         */
        private boolean equal;

        public FileVisitor(Path fromPath, Path toPath) {
            this.fromPath = fromPath;
            this.toPath = toPath;
        }
        
        public boolean compare() {
        	// Resetting here lets one visitor be compared again without carrying an earlier false.
        	equal = true;
			try {
				Files.walkFileTree(fromPath, this);
			} catch (IOException e) {
				return false;
			}
        	return equal;
        }

        @Override
        public FileVisitResult visitFile(Path path, BasicFileAttributes attr) {
            if (attr.isRegularFile()) {
                Path relative = fromPath.relativize(path);
                // E.g. fromPath export and path export/a/b.dcm give relative a/b.dcm, looked up as
                // toPath/a/b.dcm.
                Path pathOther = toPath.resolve(relative);
                // The && skips reading further files after a mismatch, while CONTINUE still lets
                // the walk finish.
                equal = equal && compare(path, pathOther);
            }

            return FileVisitResult.CONTINUE;
        }

        /**
         * False when either path is not an existing regular file or cannot be read; otherwise both
         * files are read whole into memory and compared, so a length difference also fails.
         */
        private boolean compare(Path path1, Path path2) {
        	boolean equal = false;

        	File file1 = path1.toFile();
            File file2 = path2.toFile();

            if (file1.isFile() && file2.isFile()) {
                try {
	                byte[] b1 = Files.readAllBytes(path1);
	                byte[] b2 = Files.readAllBytes(path2);
                
	                equal = Arrays.equals(b1, b2);
                } catch (IOException ex) {
                	equal = false;
                }
            }

            return equal;
        }
    }
}

/*
 * Describes one H2 database by directory, name and credentials, and turns that into a JDBC URL and
 * the path of its data file. TEST and PRODUCTION are two presets in the working directory that
 * differ only by name.
 */
package ch.insel.pacsol.data.db;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class Database {

    public static final String PROTOCOL = "jdbc:h2:";

    public static final String EXTENSION = ".mv.db";

    public static final String AUTO_SERVER = "AUTO_SERVER=TRUE";

    public static final String IGNORECASE = "IGNORECASE=TRUE";

    public static final String SEMICOLON = ";";

    protected Path path;

    protected String name;

    protected String user;

    protected String password;

    public Database(Path path, String name, String user, String password) {
        this.path = path;
        this.name = name;
        this.user = user;
        this.password = password;
    }

    /**
     * Leaves every field null, so setPath and setName must be called before getFile or toURL.
     */
    public Database() {
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * For path "." and name "pacsol" on a system whose separator is "/", this gives
     * jdbc:h2:./pacsol;AUTO_SERVER=TRUE;IGNORECASE=TRUE.
     */
    public String toURL() {
        return PROTOCOL + path + File.separator + name + SEMICOLON + AUTO_SERVER + SEMICOLON + IGNORECASE;
    }

    /**
     * Resolves the name plus .mv.db inside the directory, for example ./pacsol.mv.db for
     * PRODUCTION.
     */
    public Path getFile() {
        return path.resolve(name + EXTENSION);
    }

    @Override
    public String toString() {
        return toURL();
    }

    public static final Database TEST = new Database(Paths.get("."), "pacsol_test", "sa", "sa");

    public static final Database PRODUCTION = new Database(Paths.get("."), "pacsol", "sa", "sa");

}

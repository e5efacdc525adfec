/*
 * Keeps one process-wide H2 connection pool, built from the configured Database (PRODUCTION by
 * default), and hands out connections from it.
 */
package ch.insel.pacsol.data.db;

import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;

public class DatabaseFactory {

    private static Database database;

    private static DatabaseFactory instance = null;

    private JdbcConnectionPool cp;

    /**
     * The pool is fixed to whatever database is set at this moment. A later setDatabase takes
     * effect only after newInstance or closeConnections.
     */
    private DatabaseFactory() {
        if (database == null) {
            database = Database.PRODUCTION;
        }
        cp = JdbcConnectionPool.create(database.toURL(), database.getUser(), database.getPassword());
    }

    public synchronized static DatabaseFactory getInstance() {
        if (instance == null) {
            instance = new DatabaseFactory();
        }
        return instance;
    }

    public synchronized static DatabaseFactory newInstance() {
        if (instance != null) {
            instance.closeConnections();
        }
        return getInstance();
    }

    public static Database getDatabase() {
        return database;
    }

    public static void setDatabase(Database database) {
        DatabaseFactory.database = database;
    }

    public Connection createConnection() throws DbException {
        try {
            return cp.getConnection();
        } catch (SQLException e) {
            throw new DbException("createConnection", e);
        }
    }

    /**
     * Disposes the pool and clears the singleton, so the next getInstance builds a fresh pool.
     */
    public void closeConnections() {
        cp.dispose();
        instance = null;
    }

}

/*
 * Static JDBC helpers for existence checks, reads and updates. Reads copy the result into a
 * CachedRowSet before the statement is closed, so callers get rows that stay readable after the
 * statement, and even the connection, are gone. That is what lets the overloads without a
 * Connection borrow one from the DatabaseFactory pool and close it before returning. Every
 * SQLException is wrapped in a DbException, while failures during closing are ignored.
 */
package ch.insel.pacsol.data.db;

import ch.insel.pacsol.domain.DicomEntity;
import ch.insel.pacsol.domain.Entity;

import com.sun.rowset.CachedRowSetImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.sql.rowset.CachedRowSet;

public class DbHelper {

    /**
     * Returns whether a row with t's uid exists in the table for t's class. The uid is bound as a
     * parameter, while the table name is put into the SQL text.
     */
    public static <T extends Entity> boolean query(Connection connection, T t) throws DbException {
        boolean exists = false;
        // The table is named after the class directly below DicomEntity
        Class clazz = t.getClass();
        // The climb stops once the superclass is DicomEntity or one of its supertypes. For a class
        // C that extends B, where B extends DicomEntity, the first check on B fails and clazz
        // becomes B. The next check, on DicomEntity, succeeds, so the table is B.
        while (!clazz.getSuperclass().isAssignableFrom(DicomEntity.class)) {
            clazz = clazz.getSuperclass();
        }
        String table = clazz.getSimpleName();
        String uid = t.getUid();
        PreparedStatement stmt = null;
        String sql = "SELECT uid FROM " + table + " WHERE uid=?";
        try {
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, uid);
            exists = stmt.executeQuery().next();
        } catch (SQLException e) {
            throw new DbException("query failed", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return exists;
    }

    public static ResultSet query(Connection connection, String sql) throws DbException {
        return query(connection, sql, null);
    }

    public static ResultSet query(String sql) throws DbException {
        return query(sql, null);
    }

    /**
     * A null param runs the SQL with nothing bound, so the SQL must then contain no placeholder;
     * otherwise param fills placeholder 1.
     */
    public static ResultSet query(Connection connection, String sql, String param) throws DbException {
        PreparedStatement stmt = null;
        CachedRowSet crs = null;
        try {
            stmt = connection.prepareStatement(sql);
            if (param != null) {
                stmt.setString(1, param);
            }
            crs = new CachedRowSetImpl();
            crs.populate(stmt.executeQuery());
        } catch (SQLException e) {
            throw new DbException("query failed", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return crs;
    }

    public static ResultSet query(String sql, String param) throws DbException {
        Connection connection = DatabaseFactory.getInstance().createConnection();
        ResultSet rs;
        try {
            rs = query(connection, sql, param);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
            }
        }
        return rs;
    }

    /**
     * Both dates are bound as epoch milliseconds to placeholders 1 and 2, but only when both are
     * non-null. If either is null, nothing is bound.
     */
    public static ResultSet query(Connection connection, String sql, Date from, Date to) throws DbException {
        PreparedStatement stmt = null;
        CachedRowSet crs = null;
        try {
            stmt = connection.prepareStatement(sql);
            if ((from != null) && (to != null)) {
                stmt.setLong(1, from.getTime());
                stmt.setLong(2, to.getTime());
            }
            crs = new CachedRowSetImpl();
            crs.populate(stmt.executeQuery());
        } catch (SQLException e) {
            throw new DbException("query failed", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return crs;
    }

    public static ResultSet query(String sql, Date from, Date to) throws DbException {
        Connection connection = DatabaseFactory.getInstance().createConnection();
        ResultSet rs;
        try {
            rs = query(connection, sql, from, to);
        } finally {
            try {
                connection.close();
            } catch (SQLException e) {
            }
        }
        return rs;
    }

    /**
     * Returns true whenever it returns at all; a failure arrives only as a DbException.
     */
    public static boolean execute(Connection connection, String sql) throws DbException {
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            stmt.execute(sql);
        } catch (SQLException e) {
            throw new DbException("execution failed", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * The params fill placeholders 1 to params.length in order, all as strings.
     */
    public static boolean execute(Connection connection, String sql, String[] params) throws DbException {
        PreparedStatement stmt = null;
        try {
            stmt = connection.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            stmt.execute();
        } catch (SQLException e) {
            throw new DbException("execution failed", e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

}

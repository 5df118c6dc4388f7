/*
 * Stand-in for the ZensaVik JDBC driver (not the product): URLs
 * jdbc:zensavik:direct:<connection string>. Connections and statements are
 * java.lang.reflect.Proxy objects over an in-memory DataStore; autocommit is
 * on until setAutoCommit(false).
 */
package com.zensavik.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class ZensaVikDriver implements Driver {
    static final String PREFIX = "jdbc:zensavik:direct:";

    static {
        try {
            DriverManager.registerDriver(new ZensaVikDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        DataStore.Txn tx = DataStore.open(url.substring(PREFIX.length())).begin();
        DataStore ds = tx.store();
        boolean[] state = { true, false }; // autocommit, closed
        return (Connection) proxy(Connection.class, (self, m, args) -> {
            switch (m.getName()) {
                case "createStatement": return statement(Statement.class, tx, state, null);
                case "prepareStatement": return statement(PreparedStatement.class, tx, state, (String) args[0]);
                // Unlike JDBC, which throws SQLException from commit and rollback when the
                // Connection is closed or in auto-commit mode, this stub checks neither.
                case "commit": ds.commit(tx); return null;
                case "rollback": ds.rollback(tx); return null;
                case "getAutoCommit": return state[0];
                // JDBC commits here only when the auto-commit mode actually changes and treats an
                // unchanged setting as a no-op; this stub commits on every call.
                case "setAutoCommit":
                    state[0] = (Boolean) args[0];
                    ds.commit(tx);
                    return null;
                case "close": ds.rollback(tx); state[1] = true; return null;
                case "isClosed": return state[1];
                default: return unsupported(self, m.getName(), args);
            }
        });
    }

    private static Object statement(Class<?> type, DataStore.Txn tx, boolean[] state, String prepared) {
        return proxy(type, (self, m, args) -> {
            switch (m.getName()) {
                case "execute": case "executeUpdate": {
                    if (state[1]) throw new SQLException("Connection is closed");
                    String sql = args == null ? prepared : (String) args[0];
                    int count;
                    try {
                        count = Sql.execute(tx, sql);
                    } catch (SQLException e) {
                        if (state[0]) tx.store().rollback(tx);
                        throw e;
                    }
                    if (state[0]) tx.store().commit(tx);
                    return m.getName().equals("execute") ? (Object) false : (Object) count;
                }
                // Closing does nothing in this stub, so the statement still executes afterwards,
                // unlike JDBC, where a closed Statement throws SQLException.
                case "close": return null;
                default: return unsupported(self, m.getName(), args);
            }
        });
    }

    private static Object unsupported(Object self, String method, Object[] args) throws SQLException {
        switch (method) {
            case "toString": return "ZensaVik stand-in " + Integer.toHexString(System.identityHashCode(self));
            case "hashCode": return System.identityHashCode(self);
            case "equals": return self == args[0];
            default: throw new SQLFeatureNotSupportedException(method + " is not supported by the stand-in driver");
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(ZensaVikDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
    }

    public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }

    public int getMajorVersion() { return 1; }

    public int getMinorVersion() { return 0; }

    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}

/*
 * Looks up a container-managed DataSource through JNDI on first use and hands connection requests
 * to it. Both getConnection overloads share one cached lookup, so setDataSourceName must be called
 * before the first of them. Timeout, wrapper and parent-logger calls are refused with exceptions.
 */
package bxm.dft.instance.support;

import bxm.instance.support.CustomJndiDataSource;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * SimpleCustomJndiDataSource
 */

public class SimpleCustomJndiDataSource implements CustomJndiDataSource, DataSource {

    protected PrintWriter logWriter = new PrintWriter(System.out);

    /**
     * Resolved relative to the java:/comp/env context, and read only while the cache is still
     * empty.
     */
    private String dataSourceName;

    /**
     * Kept volatile so a thread that skips the synchronized block sees a fully assigned reference;
     * stays null until a lookup succeeds.
     */
    private volatile DataSource datasource = null;

    public void setDataSourceName(String name) {
        this.dataSourceName = name;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // The outer check skips locking once cached; the inner check keeps two racing threads from
        // both doing the lookup.
        if (datasource == null) {
            synchronized (this) {
                if (datasource == null) {
                    try {
                        InitialContext initContext = new InitialContext();
                        Context envContext = (Context) initContext.lookup("java:/comp/env");
                        datasource = (DataSource) envContext.lookup(dataSourceName);
                    }
                    catch (Exception e) {
                        // Any naming or cast failure leaves datasource null, so the next call
                        // tries the lookup again.
                        throw new IllegalArgumentException("dataSourceName " + dataSourceName + " is not lookuped.", e);
                    }

                    // Covers a lookup that returns null without throwing, so the delegation below
                    // never sees null.
                    if (datasource == null) {
                        throw new IllegalArgumentException("dataSourceName " + dataSourceName + " is not registered.");
                    }
                }
            }
        }

        return datasource.getConnection();
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        // Same lazy lookup as the no-argument overload; whichever runs first fills the shared
        // cache.
        if (datasource == null) {
            synchronized (this) {
                if (datasource == null) {
                    try {
                        InitialContext initContext = new InitialContext();
                        Context envContext = (Context) initContext.lookup("java:/comp/env");
                        datasource = (DataSource) envContext.lookup(dataSourceName);
                    }
                    catch (Exception e) {
                        throw new IllegalArgumentException("dataSourceName " + dataSourceName + " is not lookuped.", e);
                    }
    
                    if (datasource == null) {
                        throw new IllegalArgumentException("dataSourceName " + dataSourceName + " is not registered.");
                    }
                }
            }
        }

        return datasource.getConnection(username, password);
    }

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        // The timeout is neither stored nor passed on; callers get an unchecked exception, not
        // SQLException.
        throw new UnsupportedOperationException("Not supported by current DataSource");
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        throw new UnsupportedOperationException("Not supported by current DataSource");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Current DataSource is not a wrapper.");
    }

    /**
     * Throws rather than returning false, for any interface.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLException("Current DataSource is not a wrapper.");
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("This data source does not use java.util.logging");
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

}

package com.lorbevia.ejb.framework;

import javax.sql.DataSource;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * Stand-in for the platform's service locator: the data source is the HSQLDB database (Oracle
 * syntax mode, standing in for Oracle) that the system property globe.db.url names.
 */
public class HomeInterfaceHelper {
    private static final String DEFAULT_URL = "jdbc:hsqldb:file:target/globe-db/globe;sql.syntax_ora=true;hsqldb.write_delay=false";
    private static final HomeInterfaceHelper INSTANCE = new HomeInterfaceHelper();

    public static HomeInterfaceHelper getInstance() {
        return INSTANCE;
    }

    public DataSource getDataSource() {
        JDBCDataSource dataSource = new JDBCDataSource();
        dataSource.setUrl(System.getProperty("globe.db.url", DEFAULT_URL));
        dataSource.setUser("SA");
        return dataSource;
    }
}

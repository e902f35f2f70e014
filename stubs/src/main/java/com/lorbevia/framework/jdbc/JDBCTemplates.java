package com.lorbevia.framework.jdbc;

import com.lorbevia.framework.jdbc.oracle.JDBCType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Stand-in for the platform's JDBC helper: one connection a statement, committed at once. A
 * parameter row is {value, type} or {type, value}; SQL errors are thrown unchecked.
 */
public class JDBCTemplates {
    private final DataSource dataSource;

    public JDBCTemplates(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Object executeSelect(String sql, Object[][] params, ResultSetHandler handler) {
        return execute(sql, params, statement -> handler.onResultSet(statement.executeQuery()));
    }

    public int executeUpdate(String sql, Object[][] params) {
        return (Integer) execute(sql, params, PreparedStatement::executeUpdate);
    }

    /**
     * HSQLDB has no anonymous blocks: "begin X; end;" runs as "call X".
     */
    public void procedureCall(String sql, Object[][] params) {
        execute(sql.replaceAll("(?is)^\\s*begin\\s+(.*?);\\s*end;\\s*$", "call $1"), params, PreparedStatement::execute);
    }

    private interface Work {
        Object run(PreparedStatement statement) throws SQLException;
    }

    private Object execute(String sql, Object[][] params, Work work) {
        try (Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                boolean typeFirst = params[i][0] instanceof JDBCType;
                JDBCType type = (JDBCType) params[i][typeFirst ? 0 : 1];
                Object value = params[i][typeFirst ? 1 : 0];
                if (value instanceof BigInteger) {
                    value = new BigDecimal((BigInteger) value);
                }
                if (value == null) {
                    statement.setNull(i + 1, type.sqlType);
                } else {
                    statement.setObject(i + 1, value);
                }
            }
            return work.run(statement);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
        }
    }
}

package com.lorbevia.framework.jdbc.oracle;

import java.sql.Types;

/**
 * Stand-in for the platform's parameter types.
 */
public enum JDBCType {
    NUMBER(Types.NUMERIC), DECIMAL(Types.DECIMAL), STRING(Types.VARCHAR);

    public final int sqlType;

    JDBCType(int sqlType) {
        this.sqlType = sqlType;
    }
}

package com.lorbevia.ejb.core;

import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the platform's object loader, reading nc_objects.
 */
public interface ILoadingService {
    ILoadingService BEANS = new ILoadingService() {
    };

    default NCObject findByID(BigInteger id) throws RemoteException, ObjectNotFoundException {
        Object found = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource()).executeSelect(
                "select object_id, object_type_id, name from nc_objects where object_id = ?",
                new Object[][]{{id, JDBCType.NUMBER}},
                resultSet -> resultSet.next() ? new NCObject(resultSet.getBigDecimal(1).toBigInteger(),
                        resultSet.getBigDecimal(2) == null ? null : resultSet.getBigDecimal(2).toBigInteger(),
                        resultSet.getString(3)) : null);
        if (found == null) {
            throw new ObjectNotFoundException("Object " + id + " not found");
        }
        return (NCObject) found;
    }

    /**
     * The objects whose ids the query's first column gives.
     */
    default Collection findBySQL(String sql, Object[][] params) throws RemoteException, ObjectNotFoundException {
        List<BigInteger> ids = new ArrayList<BigInteger>();
        new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource()).executeSelect(sql, params, resultSet -> {
            while (resultSet.next()) {
                ids.add(resultSet.getBigDecimal(1).toBigInteger());
            }
            return null;
        });
        List<NCObject> objects = new ArrayList<NCObject>();
        for (BigInteger id : ids) {
            objects.add(findByID(id));
        }
        return objects;
    }
}

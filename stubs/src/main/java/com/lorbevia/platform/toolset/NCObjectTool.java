package com.lorbevia.platform.toolset;

import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;

import java.math.BigInteger;
import java.rmi.RemoteException;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the platform's object tool: new objects are rows of nc_objects with ids from
 * nc_object_id_seq.
 */
public class NCObjectTool {

    public static BigInteger nextID() {
        return (BigInteger) new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource()).executeSelect(
                "select nc_object_id_seq.nextval from dual", new Object[][]{},
                resultSet -> resultSet.next() ? BigInteger.valueOf(resultSet.getLong(1)) : null);
    }

    /**
     * The two arguments that the callers leave null are not kept by the stand-in.
     */
    public static NCObject create(BigInteger parentID, BigInteger objectTypeID, BigInteger projectID, Object ignoredFourth,
            String name, Object ignoredSixth) throws RemoteException, ObjectNotFoundException {
        BigInteger id = nextID();
        new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource()).executeUpdate(
                "insert into nc_objects (object_id, parent_id, object_type_id, project_id, name) values (?, ?, ?, ?, ?)",
                new Object[][]{{id, JDBCType.NUMBER}, {parentID, JDBCType.NUMBER}, {objectTypeID, JDBCType.NUMBER},
                        {projectID, JDBCType.NUMBER}, {name, JDBCType.STRING}});
        return ILoadingService.BEANS.findByID(id);
    }
}

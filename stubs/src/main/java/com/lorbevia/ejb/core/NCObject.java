package com.lorbevia.ejb.core;

import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;

import java.math.BigInteger;
import java.rmi.RemoteException;

/**
 * Stand-in for the platform's object: a row of nc_objects whose values are read from and written
 * to nc_params and nc_references.
 */
public class NCObject {
    private final BigInteger id;
    private final BigInteger objectTypeID;
    private final String name;

    NCObject(BigInteger id, BigInteger objectTypeID, String name) {
        this.id = id;
        this.objectTypeID = objectTypeID;
        this.name = name;
    }

    public BigInteger getID() throws RemoteException {
        return id;
    }

    public BigInteger getObjectTypeID() throws RemoteException {
        return objectTypeID;
    }

    public String getName() throws RemoteException {
        return name;
    }

    /**
     * Never null: an attribute without rows gives an empty value.
     */
    public AttributeValue getParameter(BigInteger attrID) throws RemoteException {
        AttributeValue av = new AttributeValue();
        Object[][] params = {{id, JDBCType.NUMBER}, {attrID, JDBCType.NUMBER}};
        JDBCTemplates jdbc = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());
        jdbc.executeSelect("select value from nc_params where object_id = ? and attr_id = ? order by show_order", params, resultSet -> {
            while (resultSet.next()) {
                av.addMultipleValue(resultSet.getString(1));
            }
            return null;
        });
        jdbc.executeSelect("select reference from nc_references where object_id = ? and attr_id = ? order by show_order", params, resultSet -> {
            while (resultSet.next()) {
                av.addMultipleValue(resultSet.getBigDecimal(1).toBigInteger());
            }
            return null;
        });
        return av;
    }

    public AttributeValue getParameterForSet(BigInteger attrID) throws RemoteException {
        return new AttributeValue();
    }

    /**
     * Replaces the attribute's rows with the items of the value.
     */
    public void setParameter(BigInteger attrID, AttributeValue av) throws RemoteException {
        Object[][] params = {{id, JDBCType.NUMBER}, {attrID, JDBCType.NUMBER}};
        JDBCTemplates jdbc = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());
        jdbc.executeUpdate("delete from nc_params where object_id = ? and attr_id = ?", params);
        jdbc.executeUpdate("delete from nc_references where object_id = ? and attr_id = ?", params);
        for (int i = 0; i < av.items.size(); i++) {
            Object item = av.items.get(i);
            boolean reference = item instanceof BigInteger;
            jdbc.executeUpdate(reference
                    ? "insert into nc_references (object_id, attr_id, reference, show_order) values (?, ?, ?, ?)"
                    : "insert into nc_params (object_id, attr_id, value, show_order) values (?, ?, ?, ?)",
                    new Object[][]{params[0], params[1], {item, reference ? JDBCType.NUMBER : JDBCType.STRING}, {i, JDBCType.NUMBER}});
        }
    }
}

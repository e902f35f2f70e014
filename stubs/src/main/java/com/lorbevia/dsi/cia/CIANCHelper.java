package com.lorbevia.dsi.cia;

import com.lorbevia.ejb.core.AttributeValue;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Date;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the platform's value helper: list value ids and dates are kept as text.
 */
public class CIANCHelper {

    public static BigInteger getObjRefValue(BigInteger objectID, BigInteger attrID) throws RemoteException, ObjectNotFoundException {
        return ILoadingService.BEANS.findByID(objectID).getParameter(attrID).getReference();
    }

    public static BigInteger getObjListValue(BigInteger objectID, BigInteger attrID) throws RemoteException, ObjectNotFoundException {
        String listValueID = ILoadingService.BEANS.findByID(objectID).getParameter(attrID).getValue();
        return listValueID == null ? null : new BigInteger(listValueID);
    }

    public static void setObjListValue(NCObject object, BigInteger attrID, BigInteger listValueID) throws RemoteException {
        setObjTextValue(object, attrID, listValueID == null ? null : listValueID.toString());
    }

    public static void setObjDateValue(NCObject object, BigInteger attrID, Date date) throws RemoteException {
        setObjTextValue(object, attrID, new Timestamp(date.getTime()).toString());
    }

    public static void setObjTextValue(NCObject object, BigInteger attrID, String value) throws RemoteException {
        AttributeValue av = object.getParameterForSet(attrID);
        av.setValue(value);
        object.setParameter(attrID, av);
    }

    public static void setObjReferenceValue(NCObject object, BigInteger attrID, BigInteger reference) throws RemoteException {
        AttributeValue av = object.getParameterForSet(attrID);
        av.setReference(reference);
        object.setParameter(attrID, av);
    }
}

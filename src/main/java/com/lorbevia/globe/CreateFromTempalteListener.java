/*
 * Copies indicator settings from a template onto a newly created KPI or KQI object. On a create
 * event, postCall reads the object's back reference to its template; when one is set, the setter
 * matching the object type copies the characteristic list, the measured-in list and the
 * calculation text. preCall only returns false and the lifecycle methods do nothing. A failure
 * during copying is logged and rethrown as NCListenerException.
 */
package com.lorbevia.globe;

import com.lorbevia.dsi.cia.CIALogger;
import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.AttributeValue;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.core.eventnotifications.NCEvent;
import com.lorbevia.ejb.core.eventnotifications.NCListenerException;
import com.lorbevia.ejb.core.eventnotifications.NCStaticListener;
import com.lorbevia.ejb.core.eventnotifications.events.NCCreateEvent;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.SessionContext;

public class CreateFromTempalteListener implements NCStaticListener {
/**
 * Used only by the catch block in postCall.
 */
final CIALogger ciaLogger = CIALogger.getLogger(CreateFromTempalteListener.class);
    public CreateFromTempalteListener() {
    }

    public void setSessionContext(SessionContext sessionContext) throws RemoteException, EJBException {
    }

    public boolean preCall(NCEvent ncEvent, NCObject ncObject) throws NCListenerException, RemoteException {

        return false;
    }

    public void ejbCreate() {
    }

    public void postCall(NCEvent ncEvent, NCObject ncObject) throws NCListenerException, RemoteException {
        // A missing event or object is ignored without logging.
        if(ncEvent==null || ncObject == null){
            return;
        }

        if (ncEvent instanceof NCCreateEvent) {
            BigInteger templateID;
            try {
                // A null template ID skips all copying.
                templateID = CIANCHelper.getObjRefValue(ncObject.getID(), Constants.BACK_REF_TO_TEMPL_OBJECT);

                if (templateID != null) {
                    // The two type checks run independently; an object of any other type gets
                    // nothing copied.
                    if(Constants.KPI_OT_ID.equals(ncObject.getObjectTypeID())){
                        setKPIIndicators(ncObject, templateID);
                    }
                    if(Constants.KQI_OT_ID.equals(ncObject.getObjectTypeID())){
                        setKQIIndicators(ncObject, templateID);
                    }
                }
            } catch (Exception e) {
                ciaLogger.info(e.getStackTrace().toString());
                // Any failure surfaces to the caller as NCListenerException, including one from a
                // lookup or a setter.
                throw new NCListenerException(e);
            }

        }
    }

    /**
     * The list attributes are read by template ID through CIANCHelper, while the calculation is
     * read from the loaded template object and written as text.
     */
    private void setKQIIndicators(NCObject ncObject, BigInteger templateID) throws RemoteException, FinderException {
        final NCObject template = ILoadingService.BEANS.findByID(templateID);
        CIANCHelper.setObjListValue(ncObject, Constants.KQI_CHARACTERISTIC_ATTR_ID, CIANCHelper.getObjListValue(templateID, Constants.KQI_CHARACTERISTIC_ATTR_ID));
        CIANCHelper.setObjListValue(ncObject, Constants.MEASURED_IN_ATTR_ID, CIANCHelper.getObjListValue(templateID, Constants.MEASURED_IN_ATTR_ID));
        final AttributeValue calculation = template.getParameter(Constants.CALCULATION_ATTR_ID);
        CIANCHelper.setObjTextValue(ncObject, Constants.CALCULATION_ATTR_ID, calculation.getValue());
    }

    /**
     * Differs from setKQIIndicators only in which characteristic attribute is copied.
     */
    private void setKPIIndicators(NCObject ncObject, BigInteger templateID) throws RemoteException, FinderException {
        final NCObject template = ILoadingService.BEANS.findByID(templateID);
        CIANCHelper.setObjListValue(ncObject, Constants.KPI_CHARACTERISTIC_ATTR_ID, CIANCHelper.getObjListValue(templateID, Constants.KPI_CHARACTERISTIC_ATTR_ID));
        CIANCHelper.setObjListValue(ncObject, Constants.MEASURED_IN_ATTR_ID, CIANCHelper.getObjListValue(templateID, Constants.MEASURED_IN_ATTR_ID));
        final AttributeValue calculation = template.getParameter(Constants.CALCULATION_ATTR_ID);
        CIANCHelper.setObjTextValue(ncObject, Constants.CALCULATION_ATTR_ID, calculation.getValue());
    }


    public void ejbRemove() {
    }

    public void setProperties(Properties properties) throws RemoteException {
    }


}

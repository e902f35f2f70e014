/*
 * Creates or reuses resource trouble tickets raised for KPI and KQI violations, and resolves them.
 * createRTT builds a new-ticket event and runs it through handleEvent, which creates the ticket
 * and, unless told not to, its correlated subordinate tickets. Otherwise createRTT loads an
 * existing ticket by id. Either way it then runs a database procedure on the ticket and links the
 * violating measurement to it once. setDegradationComment later resolves a ticket by id and closes
 * its correlated subordinate tickets.
 */
package com.lorbevia.globe;

import com.lorbevia.dsi.cia.CIACommonConst;
import com.lorbevia.dsi.cia.CIALogger;
import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.dsi.cia.em.CIAEvent;
import com.lorbevia.dsi.cia.tt.ResourceTroubleTicket;
import com.lorbevia.dsi.cia.tt.adapters.NewRttEvent;
import com.lorbevia.ejb.core.AttributeValue;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Collection;

public class TroubleTicketHelper {
    CIALogger ciaLogger = CIALogger.getLogger(TroubleTicketHelper.class);

    /**
     * A null rttID creates a ticket, assigns it, sets its resolution flow and links the catalog
     * indicator; a non-null rttID loads that ticket and skips those steps. Either path returns the
     * ticket's id. resourceID must be non-null on the create path, since its toString is called.
     */
    public BigInteger createRTT(NCObject indicatorMeasurement, BigInteger resourceID, BigInteger rttID) throws Exception {
        NCObject rttNCObject = null;
        if (rttID == null) {
            // The event name is the measurement name followed by " violation", so a measurement
            // named "Latency" gives "Latency violation". resourceID is passed both as text and as
            // a number.
            NewRttEvent rttEvent = new NewRttEvent(indicatorMeasurement.getName() + " violation",
                    CIACommonConst.EM_EVENTTYPE_TT_CREATE,
                    resourceID.toString(),
                    resourceID,
                    0,
                    true,
                    "automatically generated on KPI/KQI violation",
                    "LorbeVia Internal",
                    "automatically generated RTT on KPI/KQI violation",
                    false);

            Object rtt = handleEvent(rttEvent);
            // handleEvent returns the integer 0 when no ticket was created, not null, so the
            // instanceof test is what catches a failed creation.
            if (rtt == null || !(rtt instanceof NCObject)) {
                throw new Exception("RTT with alarmKey=" + resourceID.toString() + " was not created");
            }
            rttNCObject = (NCObject) rtt;
            // Each attribute is changed in three steps: take a settable value, set its reference,
            // then write it back with setParameter.
            AttributeValue av = rttNCObject.getParameterForSet(Constants.RTT_ASSIGNED_TO_ATTR_ID);
            av.setReference(Constants.SOC_ENGINEERING_GROUP_OBJ_ID);
            rttNCObject.setParameter(Constants.RTT_ASSIGNED_TO_ATTR_ID, av);

            av = rttNCObject.getParameterForSet(Constants.RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID);
            av.setReference(Constants.VOICE_RESOLUTION_FLOW_TEMPLATE_OBJ_ID);
            rttNCObject.setParameter(Constants.RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID, av);

            // A KPI measurement uses the KPI catalog attribute; every other type, KQI included,
            // falls to the KQI attribute.
            BigInteger indicatorFromCatalog =
                    indicatorMeasurement.getObjectTypeID().equals(Constants.KPI_OT_ID)
                            ? Constants.KPI_KPI_FROM_CATALOG_ATTR_ID : Constants.KQI_KQI_FROM_CATALOG_ATTR_ID;
            // indicatorID must be non-null, because the debug line below calls toString on it.
            BigInteger indicatorID = indicatorMeasurement.getParameter(indicatorFromCatalog).getReference();
            AttributeValue indicatorAV = rttNCObject.getParameter(new BigInteger("9136538708013549434"));//TODO CONST.Indicator Attr
            ciaLogger.debug("add reference: [" + rttNCObject.getID() + "] to [" + indicatorID.toString() + "] by attr \"Indicator\"");
            // The indicator is appended to the multi-valued attribute on newly created tickets
            // only.
            indicatorAV.addMultipleValue(indicatorID);
            rttNCObject.setParameter(new BigInteger("9136538708013549434"), indicatorAV);//TODO CONST.Indicator Attr

        } else {
            // An unknown id makes findByID throw, which leaves the method through its throws
            // clause.
            rttNCObject = ILoadingService.BEANS.findByID(rttID);
        }

        JDBCTemplates jdbc = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());
        // Runs for both new and existing tickets, before the measurement link is added. The
        // parameter pair here lists the value first and the JDBC type second.
        jdbc.procedureCall("begin pkg_globe_cia.set_related_tickets(?); end;", new Object[][]{{rttNCObject.getID(), JDBCType.NUMBER}});

        // add the measurement only if the ticket does not reference it yet
        AttributeValue av = rttNCObject.getParameter(Constants.RTT_MEASUREMENT_INSTANCE_ATTR_ID);
        // The measurement id is compared and stored as its decimal string, so id 42 is matched
        // against "42". A second call with the same measurement adds nothing.
        Collection measurementInstance = av.readMultipleValues();
        if (!measurementInstance.contains(indicatorMeasurement.getID().toString())) {
            ciaLogger.debug("add reference: [" + rttNCObject.getID() + "] to [" + indicatorMeasurement.getID().toString() + "] by attr \"Measurement Instance\"");
            av.addMultipleValue(indicatorMeasurement.getID().toString());
            rttNCObject.setParameter(Constants.RTT_MEASUREMENT_INSTANCE_ATTR_ID, av);
        }
        ciaLogger.debug("related tickets successfully set");

        return rttNCObject.getID();
    }

    /**
     * Loads the ticket by id, stores the comment, sets its status to the resolved list value and
     * its service level text to "100", then closes the correlated subordinate tickets. A missing
     * ticket throws before any change is made.
     */
    public void setDegradationComment(BigInteger rtt, String degradationComment) throws Exception {

        NCObject rttNCObject = ILoadingService.BEANS.findByID(rtt);
        AttributeValue av = rttNCObject.getParameterForSet(Constants.RTT_DEGRADATION_COMMENT_ATTR_ID);
        av.setValue(degradationComment);
        rttNCObject.setParameter(Constants.RTT_DEGRADATION_COMMENT_ATTR_ID, av);
        CIANCHelper.setObjListValue(rttNCObject, CIACommonConst.TT_STATUS_ATTR_ID, CIACommonConst.TT_STATUS_RESOLVED_LIST_VALUE_ID);
        CIANCHelper.setObjTextValue(rttNCObject, CIACommonConst.TT_SERVICELEVEL_ATTR_ID, "100");
        ResourceTroubleTicket.closeCorrelatedSttTest(rtt);
        ciaLogger.debug("RTT: " + rtt.toString() + " successfully resolved");
    }

    /**
     * Creates the resource ticket and, unless the event says otherwise, its correlated subordinate
     * tickets, then logs the event and stores the new ticket id on it. On an exception it returns
     * the ticket if it was already created, else 0.
     */
    public Object handleEvent(CIAEvent eObject) {
        NCObject resultRtt = null;
        // The cast happens before the try, so passing any other CIAEvent type throws
        // ClassCastException to the caller instead of returning 0.
        NewRttEvent event = (NewRttEvent) eObject;
        try {
            ciaLogger.debug("*** CIA EventHandler *** Try create RTT");
            resultRtt = ResourceTroubleTicket.create(event.getName(),
                    event.getRootCauseId(),
                    event.getExternalId(),
                    event.getSrcSystem(),
                    event.getServiceLevel(),
                    event.getDescription());

            // the ResourceTroubleTicket was created, now create correlated with it SubordinatedTroubleTicket objects
            if (!event.isDoNotCreateCorrelatedSTT()) {
                ciaLogger.debug("*** CIA EventHandler *** Try create STT");
                // Correlated subordinate tickets get the same service level as the event.
                ResourceTroubleTicket.createCorrelatedStt(resultRtt.getID(), event.getServiceLevel());
            }
            // add event to log
            event.logEvent();
            // Stores the new ticket id as text on the event after the event is logged.
            event.storeValue(event.EVENT_KEY_ID_RESULTNTT, resultRtt.getID().toString());
            ciaLogger.debug("*** NewRttEventHandler *** Event is added to log ");
            return resultRtt;
        } catch (RemoteException e) {
            ciaLogger.error("RemoteException in NewRttEventHandler", e);
        } catch (Exception e) {
            ciaLogger.error("Exception in NewRttEventHandler", e);
        }
        // If creation itself threw, the result is the Integer 0. If a later step threw, the
        // already created ticket is returned, so createRTT goes on even when the correlated
        // tickets or the logging failed.
        return resultRtt != null ? resultRtt : 0;
    }


}

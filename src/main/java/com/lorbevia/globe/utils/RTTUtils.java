/*
 * Starts a resolution process for a ticket. It loads the ticket by ID and reads a template ID from
 * one of its attributes. It then creates a process from that template in a fixed folder, stores
 * it, starts it, and writes the new process ID back onto the ticket. Failures after loading are
 * logged and added to a status string.
 */
package com.lorbevia.globe.utils;

import com.lorbevia.dsi.cia.CIALogger;
import com.lorbevia.ejb.core.AttributeValue;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.globe.Constants;
import com.lorbevia.platform.orchestrator.core.instantiator.InstantiationManager;
import com.lorbevia.platform.orchestrator.core.instantiator.ProcessInstantiationException;
import com.lorbevia.platform.orchestrator.core.orch.Orchestrator;
import com.lorbevia.platform.orchestrator.core.orm.SafeLifecycleManager;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.ObjectNotFoundException;

import org.apache.commons.lang.StringUtils;

import weblogic.management.utils.CreateException;

public class RTTUtils {

    private static BigInteger REF_TO_FLOW_TEMPLATE = Constants.RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID;
    private static BigInteger REF_TO_FLOW_INSTANCE = Constants.RTT_RESOLUTION_FLOW_INSTANCE_ATTR_ID;
    /**
     * Folder ID passed as the destination when a process is created from the template.
     */
    private static BigInteger INSTANCE_FOLDER = BigInteger.valueOf(9130722020013130752L);

    public static boolean startResolutionFlow( BigInteger ticketID) throws RemoteException, ObjectNotFoundException, CreateException {
        CIALogger ciaLogger = CIALogger.getLogger(RTTUtils.class);
        ciaLogger.debug("*** CIA *** Start Resolution flow for ticket "+ ticketID);

        NCObject incidentTicket = ILoadingService.BEANS.findByID(ticketID);
        AttributeValue av = incidentTicket.getParameter(REF_TO_FLOW_TEMPLATE);
        String template = av.getValue();
        String execution = "";
        // StringUtils.isEmpty treats both null and "" as missing, so no process is created for
        // such a ticket.
        if (StringUtils.isEmpty(template)) {
            execution += " Specify template for ticket";
        } else {
            try {
                ciaLogger.debug("*** CIA *** Start instantiate instance from template "+ template);
                // A template value that is not numeric makes new BigInteger throw
                // NumberFormatException, which the generic catch below reports as a start failure.
                com.lorbevia.platform.orchestrator.core.model.Process process= InstantiationManager.getInstance().instantiateProcessFromTemplate(new BigInteger(template), INSTANCE_FOLDER);
                // The process is persisted before startAsync, which receives only its ID.
                SafeLifecycleManager.getInstance().storeProcess(process);
                ciaLogger.debug("*** CIA *** Instantiated instance "+ process.getID());

                Orchestrator.getInstance().startAsync(process.getID());
                ciaLogger.debug("*** CIA *** Executed instance with id - " + process.getID());
                execution += "Instance with id [" + process.getID() + "] successfully started\n";

                // The ticket's instance reference is written only after the start call returns, so
                // any failure above leaves that attribute unchanged.
                AttributeValue instanceRef = incidentTicket.getParameterForSet(REF_TO_FLOW_INSTANCE);
                instanceRef.setReference(process.getID());
                incidentTicket.setParameter(REF_TO_FLOW_INSTANCE, instanceRef);

            } catch (ProcessInstantiationException e) {
                ciaLogger.error(e.getMessage(), e);
                execution += "Exceptions while instantiating template [" + template + "] " + e.getMessage() + "\n";
            } catch (Exception e) {
                ciaLogger.error(e.getMessage(), e);
                execution += "Exceptions while starting instance for template [" + template + "]" + e.getMessage() + "\n";
            }
        }
        HashMap attributes = new HashMap();
        // Returns true whether or not the flow started; only exceptions from loading the ticket
        // reach the caller.
        return true;
    }
}

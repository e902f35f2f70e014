/*
 * Reacts to a change of a KPI or KQI monitored value by deciding, after the change commits,
 * whether an RTT must be created or marked for closing. postCall keeps only
 * NCParameterChangeEvents on the two monitored-value attributes and registers a Synchronization
 * with the current transaction. On commit, afterCompletion reads the monitored entity and asks the
 * database function pkg_globe_cia.rtt_needed for a flag and an existing RTT ID.
 * TroubleTicketHelper then creates or comments on the RTT.
 */
package com.lorbevia.globe;

import com.lorbevia.dsi.cia.CIALogger;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.core.eventnotifications.NCEvent;
import com.lorbevia.ejb.core.eventnotifications.NCListenerException;
import com.lorbevia.ejb.core.eventnotifications.NCStaticListener;
import com.lorbevia.ejb.core.eventnotifications.events.NCParameterChangeEvent;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.ResultSetHandler;
import com.lorbevia.framework.jdbc.oracle.JDBCType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import weblogic.transaction.TransactionHelper;

public class KPIListener implements NCStaticListener {


    public KPIListener() {
    }

    public void setSessionContext(SessionContext sessionContext) throws RemoteException, EJBException {
    }

    /**
     * Always lets the operation proceed; all work happens in postCall.
     */
    public boolean preCall(NCEvent ncEvent, NCObject ncObject) throws NCListenerException, RemoteException {
        return true;
    }

    public void ejbCreate() {
    }

    public void postCall(NCEvent ncEvent, NCObject ncObject) throws NCListenerException, RemoteException {

    	// The logger uses TroubleTicketHelper's category, so these messages appear under that
    	// class; diagnostics are written at error level throughout.
    	CIALogger ciaLogger = CIALogger.getLogger(TroubleTicketHelper.class);
    	   	
    	ciaLogger.error("[Globe]: Event attribute id = " + ncEvent.getAttributeID()
    			+ "; Measurement id = "+ncObject.getID()
    			+ "\"is NCParameterChangeEvent\": " 
    			+ ((ncEvent instanceof NCParameterChangeEvent) ? "YES" : "NO" ));
    	
		// Only parameter changes are handled; creates and other events stop here.
		if(!(ncEvent instanceof NCParameterChangeEvent)) {
			ciaLogger.error("[Globe]: wrong event or attribute; exit");
			return;
		}
          

    	// Either monitored-value attribute is accepted, because the same flow serves both KPIs and
    	// KQIs.
    	if(!(Constants.KPI_MONITORED_VALUE_ATTR_ID.equals(ncEvent.getAttributeID())
                || Constants.KQI_MONITORED_VALUE_ATTR_ID.equals(ncEvent.getAttributeID()))) {
    		ciaLogger.error("[Globe]: wrong event or attribute; exit");
    		return;
    	}
    	    	
		NCParameterChangeEvent changeEvent = (NCParameterChangeEvent) ncEvent;
		// Both locals are effectively final, so the anonymous Synchronization below can capture
		// them.
		NCObject indicator = ncObject;
		try {
            // The RTT check runs only once the measurement change has been committed
            TransactionHelper.getTransactionHelper().getTransaction().registerSynchronization(new Synchronization() {

            public void beforeCompletion() {

            	
            }

            public void afterCompletion(int status) {
                
            	// On rollback or any other status, nothing is checked and only a log line is
            	// written.
            	if (Status.STATUS_COMMITTED == status) {            		
                    BigInteger rootCauseForRTT; 
                    
                        try {
                                               		                                                	           
                            // Any type other than KPI is treated as KQI when choosing which
                            // monitored-entity attribute to read.
                            if(Constants.KPI_OT_ID.equals(indicator.getObjectTypeID())){
                                rootCauseForRTT = indicator.getParameter(Constants.KPI_MONITORED_ENTITY_ATTR_ID).getReference(); 	
	            	           } else{
	            		        rootCauseForRTT = indicator.getParameter(Constants.KQI_MONITORED_ENTITY_ATTR_ID).getReference(); 
	                        }
                                                	
	    					// A new JDBCTemplates is built from the container data source on each
	    					// commit.
	    					JDBCTemplates jdbc = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());

	    					// One-element arrays let the anonymous result handler pass values back
	    					// to this scope.
	    					final BigDecimal[] thresholdViolated = {null};
	    					final BigDecimal[] rttID = {null};
	    					
	    					// The indicator ID is bound as NUMBER and the new value as STRING.
	    					jdbc.executeSelect("select * from table(pkg_globe_cia.rtt_needed(?, ?))",
	    							new Object[][]{{indicator.getID(), JDBCType.NUMBER}, {changeEvent.getNewValue(),JDBCType.STRING}},
	    							new ResultSetHandler() {                     
	    						public Object onResultSet(ResultSet resultSet) throws SQLException {	    	
	    							// Only the first row is read: column 1 is the threshold flag
	    							// and column 2 the existing RTT ID.
	    							resultSet.next();
	    							thresholdViolated[0] = resultSet.getBigDecimal(1);	    	        		
	    							rttID[0] = resultSet.getBigDecimal(2);
	    			                                			
	    							return null;
	    						}
	    					});
	    					TroubleTicketHelper rttHelper = new TroubleTicketHelper();
	    					
	    					ciaLogger.error("[Globe]: RTT needed = " + thresholdViolated[0] + "; RTT_id = "
	    							+ rttID[0] 
    			        		+ "[Globe]: New Monitored Value = " + changeEvent.getNewValue()
    			        		+ "; Measurement id = " + indicator.getID());
	    					
	    					// For example, the row (1, null) calls createRTT(indicator, entity,
	    					// null), and (1, 42) passes 42 as a BigInteger ID.
	    					if (thresholdViolated[0] != null && thresholdViolated[0].intValue() == 1) {
	    						ciaLogger.error("[Globe]: RTT will be created");		    	
	                            
		    		        	rttHelper.createRTT(indicator, rootCauseForRTT, (rttID[0] == null) ? null 
		    							: rttID[0].toBigInteger());
	    					}        	
	    					// For example, (0, 42) adds a closing comment to RTT 42. Flag 0 with
	    					// no ID, or any other flag value, does nothing.
	    					if(thresholdViolated[0] != null 
	    							&& (thresholdViolated[0].intValue() == 0 && rttID[0] != null)
	    						) { 
	    						ciaLogger.error("[Globe]: RTT will be updated");		    	
	                            
	            	           rttHelper.setDegradationComment(rttID[0].toBigInteger(),
	            		        "Network defect fixed; RTT is to be closed!");
	            	           
	        				}	            										
					} catch (Exception e) {	
						ciaLogger.error("[Globe] Exception", e);
						// The measurement change is already committed when this runs, so the
						// exception does not undo it.
						throw new EJBException(e);
					}				
				} else {
					ciaLogger.error("[Globe] Transaction not Committed ");
				}
            }
        });
        	} catch (Exception ex) {
        		// A failure to register the synchronization is rethrown, so no later RTT check
        		// happens for this change.
        		throw new NCListenerException(ex);
        	}
     }
    
    public void ejbRemove() {
    }

    public void setProperties(Properties properties) throws RemoteException {
    }


}

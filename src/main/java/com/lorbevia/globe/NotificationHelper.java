/*
 * Sends e-mail notifications when a KQI or KPI measurement object is created and its monitored
 * value falls inside a threshold range. sendNotificationOnCreate reads the object's monitored
 * value and catalog entry and follows the catalog's threshold group. It then queries that group's
 * child thresholds for one whose minimal and maximal values strictly enclose the value, and passes
 * that threshold's notification object to sendNotification. sendNotification fills the
 * notification's text template and mails it to each address in its recipient list. The static maps
 * are filled once at class load, pick attribute ids per object type, and are only read afterwards;
 * remote and lookup failures are logged, not thrown.
 */
package com.lorbevia.globe;

import com.lorbevia.dsi.cia.CIALogger;
import com.lorbevia.ejb.core.AttributeValue;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.framework.jdbc.oracle.JDBCType;
import com.lorbevia.platform.mail.MailAttachmentSource;
import com.lorbevia.platform.mail.NCMailController;
import com.lorbevia.platform.mail.SimpleMessage;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.ObjectNotFoundException;

public class NotificationHelper {
    private static CIALogger ciaLogger = CIALogger.getLogger(NotificationHelper.class);

    private static String NC_URL = "http://nc-server.example:6411";
    /**
     * Finds children of a threshold group whose minimal value is below and maximal value above the
     * bound number. Both comparisons are strict, so with minimal 10 and maximal 20 a value of 15
     * matches but 10 or 20 does not. The three placeholders are the group id, then the value
     * twice, in that order.
     */
    private static String THRESHOLD_VAL_QUERY = "select t.object_id object_id\n" +
        "from nc_objects t,\n" +
        "     nc_params min_val,\n" +
        "     nc_params max_val\n" +
        "where t.parent_id = ?\n" +
        "and t.object_id = min_val.object_id\n" +
        "and min_val.attr_id = 9131233166913059728 /* Minimal Threshold Value */\n" +
        "and t.object_id = max_val.object_id\n" +
        "and max_val.attr_id = 9131276723313693301 /* Maximal Threshold Value */\n" +
        "and to_number(min_val.value) < ?\n" +
        "and to_number(max_val.value) > ?";

    /**
     * Attribute ids read from threshold and notification objects: the threshold's notification
     * reference, then the notification's recipient list, subject and text.
     */
    private static BigInteger NOTIFICATION_ATTR_ID = BigInteger.valueOf(9136475926713507325L);
    private static BigInteger NOTIFICATION_LIST_ATTR_ID = BigInteger.valueOf(9136466967113501588L);
    private static BigInteger NOTIFICATION_SUBJ_ATTR_ID = BigInteger.valueOf(9136466967113501599L);
    private static BigInteger NOTIFICATION_TEXT_ATTR_ID = BigInteger.valueOf(9136466967113501607L);

    /**
     * Per-object-type attribute ids; only the KQI and KPI object types are mapped, so any other
     * type gets null from get.
     */
    private static Map<BigInteger, BigInteger> OT_TO_MON_VAL = new HashMap<BigInteger, BigInteger>();
    private static Map<BigInteger, BigInteger> OT_TO_CATALOG = new HashMap<BigInteger, BigInteger>();
    private static Map<BigInteger, BigInteger> OT_TO_THR_GROUP = new HashMap<BigInteger, BigInteger>();
    private static Map<BigInteger, BigInteger> OT_TO_MON_ENTITY = new HashMap<BigInteger, BigInteger>();

    static {
        OT_TO_MON_VAL.put(Constants.KQI_OT_ID, Constants.KQI_MONITORED_VALUE_ATTR_ID);
        OT_TO_MON_VAL.put(Constants.KPI_OT_ID, Constants.KPI_MONITORED_VALUE_ATTR_ID);

        OT_TO_CATALOG.put(Constants.KQI_OT_ID, Constants.KQI_KQI_FROM_CATALOG_ATTR_ID);
        OT_TO_CATALOG.put(Constants.KPI_OT_ID, Constants.KPI_KPI_FROM_CATALOG_ATTR_ID);

        OT_TO_THR_GROUP.put(Constants.KQI_OT_ID, Constants.KQI_THRESHOLD_GROUP_ATTR_ID);
        OT_TO_THR_GROUP.put(Constants.KPI_OT_ID, Constants.KPI_THRESHOLD_GROUP_ATTR_ID);

        OT_TO_MON_ENTITY.put(Constants.KQI_OT_ID, Constants.KQI_MONITORED_ENTITY_ATTR_ID);
        OT_TO_MON_ENTITY.put(Constants.KPI_OT_ID, Constants.KPI_MONITORED_ENTITY_ATTR_ID);
    }


    /**
     * Does nothing beyond logging when the object has no catalog reference, the catalog has no
     * threshold group, no range contains the value, or the matching threshold has no notification.
     * Expects a KQI or KPI object whose monitored value parameter is present.
     */
    public static void sendNotificationOnCreate(NCObject ncObject) {
        try {

            BigInteger thresholdGrAttrId = BigInteger.valueOf(9131283665013716575l);

            Map<BigInteger, BigInteger> otToStatus = new HashMap<BigInteger, BigInteger>();
            otToStatus.put(Constants.KQI_OT_ID, Constants.KQI_STATUS_ATR_ID);
            otToStatus.put(Constants.KPI_OT_ID, Constants.KPI_STATUS_ATR_ID);

            BigInteger monitoredValueAttrId = OT_TO_MON_VAL.get(ncObject.getObjectTypeID());
            BigInteger catalogAttrId = OT_TO_CATALOG.get(ncObject.getObjectTypeID());
            BigInteger refToThresholdGroupAttrId = OT_TO_THR_GROUP.get(ncObject.getObjectTypeID());
            String monValStr = ncObject.getParameter(monitoredValueAttrId).getValue();
            // Drops everything from the first percent sign on, so "85.5%" becomes "85.5" and
            // "85%x" becomes "85".
            if(monValStr.indexOf('%') > -1) {
              monValStr = monValStr.substring(0, monValStr.indexOf('%'));
            }
            
            // Double.valueOf throws NumberFormatException for text that is still not numeric;
            // neither catch in this method handles it, so it reaches the caller.
            double monValue = Double.valueOf(monValStr);
            BigInteger catalogId = ncObject.getParameter(catalogAttrId).getReference();

            ciaLogger.error("ReftoCatalog of " + ncObject.getID() + " is " + catalogId);
            ciaLogger.error("Monitored value of " + ncObject.getID() + " is " + monValue);

            if (catalogId != null) {
                try {
                    NCObject catalog = ILoadingService.BEANS.findByID(catalogId);
                    BigInteger refToThresholdGroupId = catalog.getParameter(refToThresholdGroupAttrId).getReference();
                    ciaLogger.error("RefToThresholdGroup of " + ncObject.getID() + " is " + refToThresholdGroupId);

                    if (refToThresholdGroupId != null) {
                        // The group id is bound to parent_id, and the value is bound as a decimal
                        // for both the minimal and the maximal comparison.
                        Collection thresholds = ILoadingService.BEANS.findBySQL(THRESHOLD_VAL_QUERY, new Object[][]{
                                        {JDBCType.NUMBER, refToThresholdGroupId},
                                        {JDBCType.DECIMAL, BigDecimal.valueOf(monValue)},
                                        {JDBCType.DECIMAL, BigDecimal.valueOf(monValue)}
                                        });
                        if (thresholds != null && !thresholds.isEmpty()) {
                            // a threshold range contains the value, send its notification
                            NCObject threshold = (NCObject) thresholds.iterator().next();
                            // Only the first row is used when several ranges contain the value;
                            // the query has no ORDER BY, so which row comes first is not fixed by
                            // it.
                            BigInteger notificationId = threshold.getParameter(NOTIFICATION_ATTR_ID).getReference();
                            if (notificationId != null) {
                                ciaLogger.error("Notification " + notificationId);  
                                NCObject notification = ILoadingService.BEANS.findByID(notificationId);
                                sendNotification(ncObject, notification);
                            }
                        }
                    }
                } catch (ObjectNotFoundException e) {
                    // A missing catalog or notification object ends the method here with only a
                    // log entry.
                    ciaLogger.error(e.getMessage(), e);
                }
            }

        } catch (RemoteException e) {
            ciaLogger.error(e.getMessage(), e);
        }
    }

    /**
     * Subject and text come from the notification object. The text's #objectname# and #server#
     * placeholders are replaced with the monitored entity's name and a link to the created
     * object's page.
     */
    private static void sendNotification(NCObject ncObject, NCObject notification) {
        try {

            String subject = notification.getParameter(NOTIFICATION_SUBJ_ATTR_ID).getValue();
            AttributeValue to = notification.getParameter(NOTIFICATION_LIST_ATTR_ID);
            String text = notification.getParameter(NOTIFICATION_TEXT_ATTR_ID).getValue();
            // The monitored entity attribute is chosen by object type from the static mapping, and
            // the referenced object is loaded only to read its name.
            BigInteger monitoredEntityId = ncObject.getParameter( OT_TO_MON_ENTITY.get(ncObject.getObjectTypeID())).getReference();
            String monitoredEntityName = ILoadingService.BEANS.findByID(monitoredEntityId).getName();
            // String.replace swaps every occurrence, so a template naming #objectname# twice gets
            // the name in both places.
            text = text.replace("#objectname#", "["+monitoredEntityName+"]");
            text = text.replace("#server#", "["+NC_URL+"/ncobject.jsp?id=" + ncObject.getID());
            // One message is built per entry in the multi-valued recipient list; an empty list
            // sends nothing.
            for (int i = 0; i < to.getMultipleCount(); i++) {
                String email = to.getMultipleItem(i).getValue();
                SimpleMessage message = new SimpleMessage(text, "text/plain;charset=utf-8");
                message.setSubject(subject);
                message.setFrom("notifications@mail.example");
                message.setTo(email);
                try {
                    // Exceptions from sending are caught per message, so one failed address does
                    // not stop the rest of the list.
                    NCMailController.sendSync(message, new MailAttachmentSource[0], true);
                } catch (Exception e) {
                    ciaLogger.error(e.getMessage(), e);
                }
            }

        } catch (RemoteException e) {
            ciaLogger.error(e.getMessage(), e);
        } catch (ObjectNotFoundException e) {
            ciaLogger.error(e.getMessage(), e);
        }
    }

}//class

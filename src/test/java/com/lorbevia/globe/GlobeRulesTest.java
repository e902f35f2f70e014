/*
 * Tests the narrower rules the Globe jobs rest on: the pkg_globe_cia.rtt_needed table function,
 * related-ticket lookup, cases where no notification is sent, reuse of measurement rows, the
 * listener's filtering and rollback, adding measurements to an existing ticket, and a resolution
 * flow without a usable template. Most tests call TroubleTicketHelper, NotificationHelper,
 * KPIListener or RTTUtils directly, after host("measurements") has created the named measurements.
 * Results are read back through the GlobeTestSupport helpers.
 */
package com.lorbevia.globe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.core.eventnotifications.events.NCParameterChangeEvent;
import com.lorbevia.globe.utils.RTTUtils;
import com.lorbevia.platform.toolset.NCObjectTool;

import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

import weblogic.transaction.TransactionHelper;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
class GlobeRulesTest extends GlobeTestSupport {

    /**
     * Calls the table function twice, once per column, and joins the results with union all.
     * Callers read index 0 as the violation flag and index 1 as the open ticket id, which is null
     * when there is none. Each call needs its own binds, which is why the id and value are passed
     * twice. ids() binds the value as text and the id as a number.
     */
    private static List<BigInteger> rttNeeded(NCObject measurement, String value) throws Exception {
        return ids("select threshold_violated from table(pkg_globe_cia.rtt_needed(?, ?))"
                + " union all select rtt_id from table(pkg_globe_cia.rtt_needed(?, ?))",
                measurement.getID(), value, measurement.getID(), value);
    }

    @Test
    void rttNeededIsOneOnlyStrictlyInsideARangeAndFindsTheOpenTicket() throws Exception {
        host("measurements");
        NCObject measurement = measurement("SMS sent success rate_T_241#1");
        // For this measurement 94.9 violates, with or without a trailing percent sign. The bound
        // 95, the value 96 and 0% give 0, so only values strictly inside the range count.
        assertEquals(BigInteger.ONE, rttNeeded(measurement, "94.9").get(0));
        assertEquals(BigInteger.ONE, rttNeeded(measurement, "94.9%").get(0));
        assertEquals(BigInteger.ZERO, rttNeeded(measurement, "95").get(0));
        assertEquals(BigInteger.ZERO, rttNeeded(measurement, "0%").get(0));
        assertEquals(BigInteger.ZERO, rttNeeded(measurement, "96").get(0));
        // No ticket exists yet, so the ticket column is null even though the value violates.
        assertNull(rttNeeded(measurement, "94.9").get(1));

        BigInteger ticket = new TroubleTicketHelper().createRTT(measurement, BigInteger.ONE, null);
        // Once a ticket is open it is found whatever the value, even 99, which does not violate.
        assertEquals(ticket, rttNeeded(measurement, "99").get(1));
        new TroubleTicketHelper().setDegradationComment(ticket, "fixed");
        // After the degradation comment resolves the ticket, it no longer counts as open.
        assertNull(rttNeeded(measurement, "94.9").get(1));
    }

    @Test
    void relatedTicketsAreTheOtherOpenTicketsOnTheSameMonitoredEntity() throws Exception {
        host("measurements");
        TroubleTicketHelper helper = new TroubleTicketHelper();
        BigInteger voiceOverall = helper.createRTT(measurement("Voice Overall_T_241#1"), BigInteger.ONE, null);
        BigInteger resolvedSms = helper.createRTT(measurement("SMS sent success rate_T_241#1"), BigInteger.ONE, null);
        helper.setDegradationComment(resolvedSms, "fixed");
        // Of the three earlier tickets, the SMS ticket is resolved and the Data Overall ticket
        // stays open.
        helper.createRTT(measurement("Data Overall_T_241#1"), BigInteger.ONE, null);

        BigInteger callDrop = helper.createRTT(measurement("Call Drop Rate _T_241#1"), BigInteger.ONE, null);

        // Only the Voice Overall ticket is listed on the Call Drop Rate ticket: the resolved SMS
        // ticket and the Data Overall ticket are both left out.
        assertEquals(List.of(voiceOverall.toString()), values(callDrop, RELATED_TICKETS_ATTR_ID));
    }

    @Test
    void notificationIsNotSentWithoutCatalogOrOnARangeBound() throws Exception {
        // Created directly under the KQI folder instead of by the measurements job, so the
        // violating value 50 still prints no mail.
        NCObject noCatalog = NCObjectTool.create(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID, Constants.KQI_OT_ID, null, null, "No catalog", null);
        CIANCHelper.setObjTextValue(noCatalog, Constants.KQI_MONITORED_VALUE_ATTR_ID, "50");
        assertEquals("", output(() -> NotificationHelper.sendNotificationOnCreate(noCatalog)));

        host("measurements");
        NCObject onBound = measurement("Voice Overall_T_241#1");
        // 95% lies exactly on a range bound, which rttNeeded also treats as no violation, so again
        // nothing is printed.
        CIANCHelper.setObjTextValue(onBound, Constants.KQI_MONITORED_VALUE_ATTR_ID, "95%");
        assertEquals("", output(() -> NotificationHelper.sendNotificationOnCreate(onBound)));
    }

    @Test
    void measurementsResetAndReuseTheRowsWhenEveryRowIsUsed() throws Exception {
        host("measurements");
        host("measurements");
        host("measurements");
        host("measurements");

        assertEquals(List.of(BigInteger.ONE), ids("select id from nc_sqm_globe_kpi_kqi where used = 'yes'"));
        assertEquals(18, ids("select object_id from nc_objects where name like ?", "%#1").size());
        assertEquals(2, ids("select object_id from nc_objects where name = ?", "Voice Overall_T_241#1").size());
    }

    @Test
    void kpiListenerIgnoresOtherAttributesAndRolledBackChanges() throws Exception {
        host("measurements");
        NCObject measurement = measurement("Call Drop Rate _T_241#1");
        // Changing an attribute other than the monitored value opens no ticket, even with a value
        // that would violate on the monitored one.
        host("set", measurement.getID().toString(), Constants.KQI_DATE_OF_CALCULATION_ATR_ID.toString(), "3.5");
        assertEquals(List.of(), tickets());

        NCParameterChangeEvent change = new NCParameterChangeEvent(Constants.KQI_MONITORED_VALUE_ATTR_ID, "3.5");
        CIANCHelper.setObjTextValue(measurement, Constants.KQI_MONITORED_VALUE_ATTR_ID, "3.5");
        // The listener is called directly with a monitored-value change, and then the current
        // transaction is rolled back. The test expects no ticket afterwards.
        new KPIListener().postCall(change, measurement);
        TransactionHelper.getTransactionHelper().getTransaction().rollback();
        assertEquals(List.of(), tickets());
    }

    @Test
    void createRTTOnAnExistingTicketAddsTheMeasurementOnce() throws Exception {
        host("measurements");
        host("measurements");
        TroubleTicketHelper helper = new TroubleTicketHelper();
        NCObject first = measurement("Call Drop Rate _T_241#1");
        NCObject second = measurement("Call Drop Rate _T_241#2");
        BigInteger ticket = helper.createRTT(first, BigInteger.ONE, null);

        // Passing the existing ticket returns that same ticket id instead of a new one.
        assertEquals(ticket, helper.createRTT(second, BigInteger.ONE, ticket));
        // Repeating the call with the same measurement must not add a second reference to it.
        helper.createRTT(second, BigInteger.ONE, ticket);

        assertEquals(List.of(ticket), tickets());
        assertEquals(List.of(first.getID().toString(), second.getID().toString()),
                values(ticket, Constants.RTT_MEASUREMENT_INSTANCE_ATTR_ID));
    }

    @Test
    void resolutionFlowIsNotWrittenBackWithoutAnExistingTemplate() throws Exception {
        host("measurements");
        BigInteger ticket = new TroubleTicketHelper().createRTT(measurement("Voice Overall_T_241#1"), BigInteger.ONE, null);
        NCObject rtt = object(ticket);

        // Both a cleared template reference and a reference to id 42 leave startResolutionFlow
        // returning true, yet no process is created and no instance id is written back.
        CIANCHelper.setObjReferenceValue(rtt, Constants.RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID, null);
        assertTrue(RTTUtils.startResolutionFlow(ticket));
        CIANCHelper.setObjReferenceValue(rtt, Constants.RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID, new BigInteger("42"));
        assertTrue(RTTUtils.startResolutionFlow(ticket));

        assertNull(value(ticket, Constants.RTT_RESOLUTION_FLOW_INSTANCE_ATTR_ID));
        assertEquals(List.of(), ids("select object_id from nc_objects where parent_id = ?", new BigInteger("9130722020013130752")));
    }
}

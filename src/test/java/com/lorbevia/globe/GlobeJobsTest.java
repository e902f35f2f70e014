/*
 * End-to-end tests of the Globe jobs. Each test drives the host program's commands (create,
 * measurements, set, recalculate, notify, flow) through host(), or calls a helper directly, and
 * then reads the results back from the database with the GlobeTestSupport helpers. Every test
 * starts from the sample data that initDatabase rebuilds, so counts of tickets, used rows and
 * mails start from the same state each time. Most tests run "measurements" first because
 * measurement() looks objects up by name, and the "#1" measurements exist only after the first
 * run.
 */
package com.lorbevia.globe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorbevia.dsi.cia.CIACommonConst;
import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.platform.orchestrator.core.model.Process;

import java.math.BigInteger;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One test a job, through the listeners and helpers as the host program joins them.
 */
class GlobeJobsTest extends GlobeTestSupport {
    /**
     * Kept as text because value() returns the stored text of a list attribute, so the resolved
     * status compares as its decimal id.
     */
    static final String RESOLVED = CIACommonConst.TT_STATUS_RESOLVED_LIST_VALUE_ID.toString();

    /** The host's create command; the id that it prints. */
    private static BigInteger created(BigInteger parent, BigInteger type, String... nameAndTemplate) throws Exception {
        // Copied into an ArrayList because List.of gives an immutable list, on which addAll would
        // throw UnsupportedOperationException.
        List<String> args = new java.util.ArrayList<String>(List.of("create", parent.toString(), type.toString()));
        args.addAll(List.of(nameAndTemplate));
        // The dot-all regex keeps only the digits after "created " in the printed output, so
        // "ok\ncreated 42\n" gives 42. The greedy leading ".*" means the last such line wins.
        // Output without that line is left whole, and the BigInteger constructor then throws
        // NumberFormatException.
        return new BigInteger(host(args.toArray(new String[0])).replaceAll("(?s).*created (\\d+).*", "$1"));
    }

    @Test
    void createFromTemplateCopiesTheTemplateValues() throws Exception {
        // The trailing argument is a template object id, and the new KPI is expected to carry that
        // template's characteristic, unit and calculation values.
        BigInteger kpi = created(Constants.KPI_MEASUREMENTS_FOLDER_OBJ_ID, Constants.KPI_OT_ID, "My KPI", "9100000000000000501");
        assertEquals("9100000000000000601", value(kpi, Constants.KPI_CHARACTERISTIC_ATTR_ID));
        assertEquals("9100000000000000611", value(kpi, Constants.MEASURED_IN_ATTR_ID));
        assertEquals("successful attempts / all attempts * 100", value(kpi, Constants.CALCULATION_ATTR_ID));

        BigInteger kqi = created(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID, Constants.KQI_OT_ID, "My KQI", "9100000000000000502");
        assertEquals("9100000000000000602", value(kqi, Constants.KQI_CHARACTERISTIC_ATTR_ID));
        assertEquals("weighted average of the source KPIs", value(kqi, Constants.CALCULATION_ATTR_ID));

        // Without a template argument the calculation attribute has no rows, which value() reports
        // as null.
        BigInteger plain = created(Constants.KPI_MEASUREMENTS_FOLDER_OBJ_ID, Constants.KPI_OT_ID, "Plain KPI");
        assertNull(value(plain, Constants.CALCULATION_ATTR_ID));
    }

    @Test
    void monitoredValueChangeOpensThenResolvesTheTicket() throws Exception {
        host("measurements");
        NCObject measurement = measurement("Call Drop Rate _T_241#1");
        String id = measurement.getID().toString();

        // Setting the monitored value through the host goes through the listener, and 3.5 is
        // expected to open exactly one ticket that refers to both the Call Drop Rate KQI and this
        // measurement.
        host("set", id, Constants.KQI_MONITORED_VALUE_ATTR_ID.toString(), "3.5");
        List<BigInteger> tickets = tickets();
        assertEquals(1, tickets.size());
        assertEquals(List.of(Constants.CALL_DROP_RATE_KQI_OBJECT.toString()), values(tickets.get(0), INDICATOR_ATTR_ID));
        assertEquals(List.of(id), values(tickets.get(0), Constants.RTT_MEASUREMENT_INSTANCE_ATTR_ID));

        // A non-violating value resolves that same ticket. The ordered id list stays unchanged, so
        // no ticket was added or removed, and only the status moves to resolved.
        host("set", id, Constants.KQI_MONITORED_VALUE_ATTR_ID.toString(), "1.1");
        assertEquals(tickets, tickets());
        assertEquals(RESOLVED, value(tickets.get(0), CIACommonConst.TT_STATUS_ATTR_ID));
    }

    @Test
    void measurementsComeFromTheNextUnusedRowWithAMailPerViolation() throws Exception {
        // The first run takes row 1. Only the second run's output is kept, so the mail count below
        // covers row 2 alone.
        host("measurements");
        String mails = host("measurements");

        // Each run creates nine measurements whose names end with the row's "#" suffix.
        assertEquals(9, ids("select object_id from nc_objects where name like ?", "%#2").size());
        assertEquals("1.2", value(measurement("RAB CS Drop Rate_T_241#1").getID(), Constants.KPI_MONITORED_VALUE_ATTR_ID));
        // Each row a run takes is marked used = 'yes', so after two runs rows 1 and 2 are marked.
        assertEquals(List.of(BigInteger.ONE, BigInteger.TWO), ids("select id from nc_sqm_globe_kpi_kqi where used = 'yes' order by id"));
        // row 2 violates five thresholds; each notification has two recipients
        assertEquals(10, count(mails, MAIL));
        assertTrue(mails.contains("to: noc@globe.example"), mails);
    }

    @Test
    void recalculateOpensTicketsForViolationsAndResolvesThemWhenCleared() throws Exception {
        host("measurements");
        host("measurements");
        // With measurements of rows 1 and 2 present, recalculate is expected to open one ticket
        // per violation, five in all.
        host("recalculate");
        List<BigInteger> tickets = tickets();
        assertEquals(5, tickets.size());

        NCObject dataOverall = measurement("Data Overall_T_241#2");
        // This is the ticket whose indicator reference points at the Data Overall KQI, found
        // through nc_references.
        BigInteger ticket = ids("select object_id from nc_references where attr_id = ? and reference = ?",
                INDICATOR_ATTR_ID, Constants.DATA_OVERALL_KQI_OBJECT).get(0);
        // Written straight into the database through CIANCHelper rather than the host's set
        // command, so it is the following recalculate that acts on the cleared value.
        CIANCHelper.setObjTextValue(dataOverall, Constants.KQI_MONITORED_VALUE_ATTR_ID, "99");
        host("recalculate");

        // Resolving keeps the ticket list unchanged. The single nc_params row for the comment
        // attribute shows that only this one ticket received the comment.
        assertEquals(tickets, tickets());
        assertEquals(RESOLVED, value(ticket, CIACommonConst.TT_STATUS_ATTR_ID));
        assertEquals("Network defect fixed; RTT is to be closed!", value(ticket, Constants.RTT_DEGRADATION_COMMENT_ATTR_ID));
        assertEquals(1, ids("select object_id from nc_params where attr_id = ?", Constants.RTT_DEGRADATION_COMMENT_ATTR_ID).size());
    }

    @Test
    void notificationMailsEveryRecipientWithThePlaceholdersFilled() throws Exception {
        host("measurements");
        NCObject measurement = measurement("Call Drop Rate _T_241#1");
        // The value carries a percent sign, which the threshold check accepts, as GlobeRulesTest
        // shows with 94.9%.
        CIANCHelper.setObjTextValue(measurement, Constants.KQI_MONITORED_VALUE_ATTR_ID, "2.5%");

        // notify prints one mail per recipient, and this measurement's notification has two
        // recipients.
        String mails = host("notify", measurement.getID().toString());

        assertEquals(2, count(mails, MAIL));
        assertTrue(mails.contains("to: soc@globe.example\nsubject: Globe KPI/KQI threshold violated"), mails);
        // The body's placeholders are filled with the monitored entity name and a link built from
        // this measurement's id.
        assertEquals(2, count(mails, "The threshold is violated on [Globe Voice Network]. Measurement: "
                + "[http://nc-server.example:6411/ncobject.jsp?id=" + measurement.getID() + "]"), mails);
    }

    @Test
    void createRTTOpensAnAssignedTicketWithItsReferencesAndSubordinate() throws Exception {
        host("measurements");
        NCObject measurement = measurement("PDP context setup success rate_T_241#1");

        // A null third argument makes a new ticket. GlobeRulesTest passes an existing ticket id
        // there to add a measurement to that ticket instead.
        BigInteger ticket = new TroubleTicketHelper().createRTT(measurement, new BigInteger("9100000000000000202"), null);

        assertEquals(Constants.SOC_ENGINEERING_GROUP_OBJ_ID.toString(), value(ticket, Constants.RTT_ASSIGNED_TO_ATTR_ID));
        assertEquals(Constants.VOICE_RESOLUTION_FLOW_TEMPLATE_OBJ_ID.toString(), value(ticket, Constants.RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID));
        assertEquals(Constants.PDP_CNXT_SETUP_SUCSS_RATE_KPI_OBJECT.toString(), value(ticket, INDICATOR_ATTR_ID));
        assertEquals(measurement.getID().toString(), value(ticket, Constants.RTT_MEASUREMENT_INSTANCE_ATTR_ID));
        // The ticket name is the measurement name followed by " violation".
        assertEquals("PDP context setup success rate_T_241#1 violation", object(ticket).getName());
        // The single child object is the subordinate ticket created together with the ticket.
        assertEquals(1, ids("select object_id from nc_objects where parent_id = ?", ticket).size());
    }

    @Test
    void degradationCommentResolvesTheTicketAndClosesItsSubordinates() throws Exception {
        host("measurements");
        BigInteger ticket = new TroubleTicketHelper().createRTT(measurement("Voice Overall_T_241#1"), BigInteger.ONE, null);

        // The comment is expected to resolve the ticket, set its service level to 100 and close
        // its subordinates.
        new TroubleTicketHelper().setDegradationComment(ticket, "fixed");

        assertEquals("fixed", value(ticket, Constants.RTT_DEGRADATION_COMMENT_ATTR_ID));
        assertEquals(RESOLVED, value(ticket, CIACommonConst.TT_STATUS_ATTR_ID));
        assertEquals("100", value(ticket, CIACommonConst.TT_SERVICELEVEL_ATTR_ID));
        BigInteger subordinate = ids("select object_id from nc_objects where parent_id = ?", ticket).get(0);
        // This is the closed status id that ResourceTroubleTicket in the stubs writes.
        assertEquals("9100000000000000014", value(subordinate, CIACommonConst.TT_STATUS_ATTR_ID));
    }

    @Test
    void resolutionFlowIsInstantiatedStoredStartedAndWrittenBack() throws Exception {
        host("measurements");
        BigInteger ticket = new TroubleTicketHelper().createRTT(measurement("Voice Overall_T_241#1"), BigInteger.ONE, null);

        // The flow command instantiates a process from the ticket's resolution flow template,
        // starts it and stores the process id on the ticket.
        host("flow", ticket.toString());

        String process = value(ticket, Constants.RTT_RESOLUTION_FLOW_INSTANCE_ATTR_ID);
        assertNotNull(process);
        // The new process is expected to be the only object under this fixed parent id.
        assertEquals(List.of(new BigInteger(process)), ids("select object_id from nc_objects where parent_id = ?", new BigInteger("9130722020013130752")));
        assertEquals("started", value(new BigInteger(process), Process.STATE_ATTR_ID));
        assertEquals(Constants.VOICE_RESOLUTION_FLOW_TEMPLATE_OBJ_ID.toString(), value(new BigInteger(process), Process.TEMPLATE_ATTR_ID));
    }
}

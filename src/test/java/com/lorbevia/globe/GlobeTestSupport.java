/*
 * Shared base for the Globe tests. Before each test it runs the host's init command to rebuild the
 * database with the sample data. It then offers helpers that run host commands and capture what
 * they print, load objects by id or by name, read one or many attribute values, and run ad hoc
 * selects whose first column comes back as BigInteger. Every read goes to the database, so it sees
 * what earlier calls in the same test wrote.
 */
package com.lorbevia.globe;

import com.lorbevia.dsi.cia.tt.ResourceTroubleTicket;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;
import com.lorbevia.platform.host.PlatformHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

/**
 * A fresh in-memory database with the sample data for every test, made by the host program.
 */
abstract class GlobeTestSupport {
    static final BigInteger INDICATOR_ATTR_ID = new BigInteger("9136538708013549434");
    static final BigInteger RELATED_TICKETS_ATTR_ID = new BigInteger("9136538708013549441");
    /**
     * Every printed mail starts with this marker, so count(output, MAIL) gives the number of
     * mails.
     */
    static final String MAIL = "MAIL from: ";

    @BeforeEach
    void initDatabase() throws Exception {
        // Runs before every test, so counts of rows, tickets and objects never carry over from one
        // test to the next.
        PlatformHost.main(new String[]{"init"});
    }

    /**
     * Unlike Runnable, run() may throw checked exceptions, which the host and helper calls
     * declare.
     */
    interface Action {
        void run() throws Exception;
    }

    /** What the action prints to standard output: the host's answers and the mails. */
    static String output(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. Output sent to standard error,
        // such as the logger's, is not captured.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave later tests printing into a
            // dead buffer.
            System.setOut(out);
        }
        return printed.toString();
    }

    static String host(String... args) throws Exception {
        return output(() -> PlatformHost.main(args));
    }

    static NCObject object(BigInteger id) throws Exception {
        return ILoadingService.BEANS.findByID(id);
    }

    static NCObject measurement(String name) throws Exception {
        // Takes the first object with that name. With no match, get(0) throws
        // IndexOutOfBoundsException. With duplicate names, for example after rows are reused, the
        // query has no order, so which object is returned is not fixed.
        return object(ids("select object_id from nc_objects where name = ?", name).get(0));
    }

    static List<String> values(BigInteger objectID, BigInteger attrID) throws Exception {
        // Copied into a List so that it can be compared with List.of. Text and reference items
        // both come back as strings.
        return new ArrayList<String>(object(objectID).getParameter(attrID).readMultipleValues());
    }

    static String value(BigInteger objectID, BigInteger attrID) throws Exception {
        // Gives the first value, or null when the attribute has no rows.
        return object(objectID).getParameter(attrID).getValue();
    }

    static List<BigInteger> ids(String sql, Object... params) {
        Object[][] rows = new Object[params.length][];
        for (int i = 0; i < params.length; i++) {
            // Each parameter is bound by its Java class: a String as text, anything else as a
            // number.
            rows[i] = new Object[]{params[i], params[i] instanceof String ? JDBCType.STRING : JDBCType.NUMBER};
        }
        List<BigInteger> ids = new ArrayList<BigInteger>();
        new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource()).executeSelect(sql, rows, resultSet -> {
            while (resultSet.next()) {
                // A null column stays null in the list. rttNeeded relies on this for a missing
                // ticket id.
                ids.add(resultSet.getBigDecimal(1) == null ? null : resultSet.getBigDecimal(1).toBigInteger());
            }
            return null;
        });
        return ids;
    }

    static List<BigInteger> tickets() {
        // Ordered by id, so two calls that return the same tickets compare equal.
        return ids("select object_id from nc_objects where parent_id = ? order by object_id", ResourceTroubleTicket.TICKET_FOLDER_OBJ_ID);
    }

    static int count(String text, String part) {
        // Quote makes the part literal, and limit -1 keeps trailing empty strings, so a match at
        // the very end still counts. For example, "aXbX" split on "X" gives ["a", "b", ""], and 3
        // − 1 = 2.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}

package com.lorbevia.platform.host;

import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.core.eventnotifications.NCEvent;
import com.lorbevia.ejb.core.eventnotifications.NCStaticListener;
import com.lorbevia.ejb.core.eventnotifications.events.NCCreateEvent;
import com.lorbevia.ejb.core.eventnotifications.events.NCParameterChangeEvent;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;
import com.lorbevia.globe.Constants;
import com.lorbevia.globe.CreateFromTempalteListener;
import com.lorbevia.globe.KPIListener;
import com.lorbevia.globe.MeasurementsHelper;
import com.lorbevia.globe.NotificationHelper;
import com.lorbevia.globe.utils.RTTUtils;
import com.lorbevia.platform.toolset.NCObjectTool;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weblogic.transaction.TransactionHelper;

/**
 * Plays the platform's part for the plug-in (a stand-in, not part of it): one platform action a
 * command, against the database that the system property globe.db.url names.
 */
public class PlatformHost {
    private static final NCStaticListener[] LISTENERS = {new CreateFromTempalteListener(), new KPIListener()};

    public static void main(String[] args) throws Exception {
        switch (args.length == 0 ? "" : args[0]) {
            case "init":
                init(args.length > 1 ? Arrays.asList(args).subList(1, args.length) : List.of("sample-data.sql"));
                break;
            case "create":
                NCObject object = NCObjectTool.create(new BigInteger(args[1]), new BigInteger(args[2]), null, null, args[3], null);
                if (args.length > 4) {
                    CIANCHelper.setObjReferenceValue(object, Constants.BACK_REF_TO_TEMPL_OBJECT, new BigInteger(args[4]));
                }
                fire(new NCCreateEvent(), object);
                System.out.println("created " + object.getID());
                break;
            case "set":
                fire(new NCParameterChangeEvent(new BigInteger(args[2]), args[3]), ILoadingService.BEANS.findByID(new BigInteger(args[1])));
                break;
            case "measurements":
                MeasurementsHelper.create();
                break;
            case "recalculate":
                MeasurementsHelper.recalculate();
                break;
            case "notify":
                NotificationHelper.sendNotificationOnCreate(ILoadingService.BEANS.findByID(new BigInteger(args[1])));
                break;
            case "flow":
                RTTUtils.startResolutionFlow(new BigInteger(args[1]));
                break;
            case "show":
                show(ILoadingService.BEANS.findByID(new BigInteger(args[1])));
                break;
            default:
                System.out.println("commands: init [script ...] | create PARENT TYPE NAME [TEMPLATE] | set OBJECT ATTR VALUE"
                        + " | measurements | recalculate | notify OBJECT | flow TICKET | show OBJECT");
        }
        // a file database keeps the sequence's state for the next command only through a checkpoint
        jdbc().executeUpdate("checkpoint", new Object[][]{});
    }

    /**
     * A fresh database: the platform's tables, the plug-in's objects, then the data scripts (files
     * or class path resources). Statements are separated by lines holding only "/".
     */
    private static void init(List<String> dataScripts) throws Exception {
        JDBCTemplates jdbc = jdbc();
        // public first: once pkg_globe_cia is dropped, HSQLDB 2.7.4 fails to drop public ("General error")
        jdbc.executeUpdate("drop schema public cascade", new Object[][]{});
        jdbc.executeUpdate("drop schema pkg_globe_cia if exists cascade", new Object[][]{});
        List<String> scripts = new ArrayList<String>(List.of("nc-schema.sql", "globe.sql"));
        scripts.addAll(dataScripts);
        for (String script : scripts) {
            String text;
            if (Files.exists(Path.of(script))) {
                text = Files.readString(Path.of(script));
            } else {
                try (InputStream in = PlatformHost.class.getResourceAsStream("/" + script)) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            for (String statement : text.split("(?m)^\\s*/\\s*$")) {
                if (!statement.isBlank()) {
                    jdbc.executeUpdate(statement.trim(), new Object[][]{});
                }
            }
        }
        System.out.println("database ready");
    }

    /**
     * What the platform does around a change: preCall on every listener, the change itself,
     * postCall on every listener, then the commit that runs their synchronizations.
     */
    private static void fire(NCEvent event, NCObject object) throws Exception {
        for (NCStaticListener listener : LISTENERS) {
            listener.preCall(event, object);
        }
        if (event instanceof NCParameterChangeEvent) {
            CIANCHelper.setObjTextValue(object, event.getAttributeID(), ((NCParameterChangeEvent) event).getNewValue());
        }
        for (NCStaticListener listener : LISTENERS) {
            listener.postCall(event, object);
        }
        TransactionHelper.getTransactionHelper().getTransaction().commit();
    }

    private static void show(NCObject object) throws Exception {
        System.out.println(object.getID() + " " + object.getName() + " (object type " + object.getObjectTypeID() + ")");
        BigInteger id = object.getID();
        jdbc().executeSelect("select 'value', attr_id, value, show_order from nc_params where object_id = ?"
                        + " union all select 'reference', attr_id, cast(reference as varchar(20)), show_order from nc_references where object_id = ?"
                        + " union all select 'child', object_type_id, object_id || ' ' || name, 0 from nc_objects where parent_id = ?"
                        + " order by 1 desc, 2, 4, 3",
                new Object[][]{{id, JDBCType.NUMBER}, {id, JDBCType.NUMBER}, {id, JDBCType.NUMBER}}, resultSet -> {
                    while (resultSet.next()) {
                        System.out.println("  " + resultSet.getString(1) + " " + resultSet.getString(2) + ": " + resultSet.getString(3));
                    }
                    return null;
                });
    }

    private static JDBCTemplates jdbc() {
        return new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());
    }
}

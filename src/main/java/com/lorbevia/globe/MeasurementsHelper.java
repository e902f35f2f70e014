/*
 * Takes one unused row of measurement values from the NC_SQM_GLOBE_KPI_KQI table and turns it into
 * five KQI and four KPI objects, then marks that row used. When no unused row is left, every row
 * is reset to 'no' first, so the table is cycled through again from the start. recalculate runs
 * one query that picks the latest measurement for each monitored entity and catalog entry, along
 * with a threshold flag and an existing ticket id from pkg_globe_cia.rtt_needed. For each result
 * row it calls TroubleTicketHelper.createRTT, either without a ticket id or with the existing one.
 * The two methods share only the static logger and the database tables.
 */
package com.lorbevia.globe;

import com.lorbevia.dsi.cia.CIALogger;
import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.ResultSetHandler;
import com.lorbevia.framework.jdbc.oracle.JDBCType;
import com.lorbevia.platform.toolset.NCObjectTool;

import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MeasurementsHelper {

    /**
     * Shared static logger; only recalculate writes to it.
     */
    static CIALogger ciaLogger = CIALogger.getLogger(MeasurementsHelper.class);

    /**
     * Both database steps and all object creation run in one call with no local error handling, so
     * any exception from JDBCTemplates, NCObjectTool or CIANCHelper goes straight to the caller.
     */
    public static void create() throws Exception {
        // Declared final so the anonymous result handlers can fill it. Keys are fixed names bound
        // to column positions 1 to 10 of the table, so a change in the table's column order
        // silently shifts values to the wrong objects.
        final Map<String, String> kpi_kqi_values = new HashMap<String, String>();

        JDBCTemplates jdbc = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());

        // rownum = 1 lets Oracle return at most one row, so each handler loop runs once at most.
        // Because of select *, the positions read below depend on the table definition, and
        // position 1 must hold the id.
        final String query = "select * from NC_SQM_GLOBE_KPI_KQI where used = 'no' and rownum = 1";
        jdbc.executeSelect(query, new Object[][] {}, new ResultSetHandler() {
            public Object onResultSet(ResultSet resultSet) throws SQLException {
                while (resultSet.next()) {
                    kpi_kqi_values.put("id", resultSet.getString(1));
                    kpi_kqi_values.put("pdp_ctx_setup_success_rate", resultSet.getString(2));
                    kpi_kqi_values.put("rab_cs_drop_rate", resultSet.getString(3));
                    kpi_kqi_values.put("rab_cs_estab_success_rate", resultSet.getString(4));
                    kpi_kqi_values.put("bts_node_b_cell_avalb", resultSet.getString(5));
                    kpi_kqi_values.put("data_serv_setup_succ_rate", resultSet.getString(6));
                    kpi_kqi_values.put("sms_sent_success_rate", resultSet.getString(7));
                    kpi_kqi_values.put("call_drop_rate", resultSet.getString(8));
                    kpi_kqi_values.put("voice_overall", resultSet.getString(9));
                    kpi_kqi_values.put("data_overall", resultSet.getString(10));
                }
                return null;
            }
        });

        // An empty map means no row had used = 'no'. If the table itself is empty, the second
        // select also finds nothing, the map stays empty, and the method returns without creating
        // anything or raising an error.
        if(kpi_kqi_values.isEmpty()) {
            //запрос на обновление данных
            String queryUpdate = "update nc_sqm_globe_kpi_kqi set used = 'no'";
            // This update has no where clause, so every row becomes unused again before the retry
            // select.
            jdbc.executeUpdate(queryUpdate, new Object[][] {});
            // Same query and the same column-to-key mapping as the first read. Any change to the
            // mapping has to be made in both handlers.
            jdbc.executeSelect(query, new Object[][] {}, new ResultSetHandler() {
                public Object onResultSet(ResultSet resultSet) throws SQLException {
                    while (resultSet.next()) {
                        kpi_kqi_values.put("id", resultSet.getString(1));
                        kpi_kqi_values.put("pdp_ctx_setup_success_rate", resultSet.getString(2));
                        kpi_kqi_values.put("rab_cs_drop_rate", resultSet.getString(3));
                        kpi_kqi_values.put("rab_cs_estab_success_rate", resultSet.getString(4));
                        kpi_kqi_values.put("bts_node_b_cell_avalb", resultSet.getString(5));
                        kpi_kqi_values.put("data_serv_setup_succ_rate", resultSet.getString(6));
                        kpi_kqi_values.put("sms_sent_success_rate", resultSet.getString(7));
                        kpi_kqi_values.put("call_drop_rate", resultSet.getString(8));
                        kpi_kqi_values.put("voice_overall", resultSet.getString(9));
                        kpi_kqi_values.put("data_overall", resultSet.getString(10));
                    }
                    return null;
                }
            });
        }

        // Creates five KQI and four KPI objects from the one row. Each object's name ends with the
        // row id, for example "Call Drop Rate _T_241#7" for id 7. Each gets the current date, the
        // column value as text, and a reference to its catalog entry.
        if(!kpi_kqi_values.isEmpty()) {
            //созданим kqi - 5шт
            NCObject call_Drop_Rate = NCObjectTool.create(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KQI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"Call Drop Rate _T_241#"+kpi_kqi_values.get("id")
                ,null);
            // The value columns must be non-NULL: getString returns null for SQL NULL, and
            // toString on it throws NullPointerException, which stops creation of the objects that
            // follow.
            CIANCHelper.setObjDateValue(call_Drop_Rate, Constants.KQI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(call_Drop_Rate, Constants.KQI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("call_drop_rate").toString());
            CIANCHelper.setObjReferenceValue(call_Drop_Rate,Constants.KQI_KQI_FROM_CATALOG_ATTR_ID, Constants.CALL_DROP_RATE_KQI_OBJECT);
            // Each object is passed to NotificationHelper only after its date, value and catalog
            // reference are set.
            NotificationHelper.sendNotificationOnCreate(call_Drop_Rate);
            
            // Every KQI object uses the same folder, object type, project and attribute ids. Only
            // the name prefix, the map key and the catalog constant differ.
            NCObject data_Overall = NCObjectTool.create(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KQI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"Data Overall_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(data_Overall, Constants.KQI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(data_Overall, Constants.KQI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("data_overall").toString());
            CIANCHelper.setObjReferenceValue(data_Overall,Constants.KQI_KQI_FROM_CATALOG_ATTR_ID, Constants.DATA_OVERALL_KQI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(data_Overall);

            // Reads the value under the key data_serv_setup_succ_rate, which the handlers fill
            // from column 6.
            NCObject data_Srv_Setup_SR = NCObjectTool.create(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KQI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"Data Service Setup Success Rate_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(data_Srv_Setup_SR, Constants.KQI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(data_Srv_Setup_SR, Constants.KQI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("data_serv_setup_succ_rate").toString());
            CIANCHelper.setObjReferenceValue(data_Srv_Setup_SR,Constants.KQI_KQI_FROM_CATALOG_ATTR_ID, Constants.DATA_SRV_SETUP_SUCSS_RATE_KQI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(data_Srv_Setup_SR);

            // Reads the value under the key sms_sent_success_rate, which the handlers fill from
            // column 7.
            NCObject sms_sent_success_rate = NCObjectTool.create(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KQI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"SMS sent success rate_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(sms_sent_success_rate, Constants.KQI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(sms_sent_success_rate, Constants.KQI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("sms_sent_success_rate").toString());
            CIANCHelper.setObjReferenceValue(sms_sent_success_rate,Constants.KQI_KQI_FROM_CATALOG_ATTR_ID, Constants.SMS_SENT_SUCSS_RATE_KQI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(sms_sent_success_rate);

            // Reads the value under the key voice_overall, which the handlers fill from column 9.
            NCObject voice_Overall = NCObjectTool.create(Constants.KQI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KQI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"Voice Overall_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(voice_Overall, Constants.KQI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(voice_Overall, Constants.KQI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("voice_overall").toString());
            CIANCHelper.setObjReferenceValue(voice_Overall,Constants.KQI_KQI_FROM_CATALOG_ATTR_ID, Constants.VOICE_OVERALL_KQI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(voice_Overall);

            //созданим kpi - 4шт
            NCObject BTS_Node_B_Cell_Avl = NCObjectTool.create(Constants.KPI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KPI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"BTS/Node B Cell Availability _T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(BTS_Node_B_Cell_Avl, Constants.KPI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(BTS_Node_B_Cell_Avl, Constants.KPI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("bts_node_b_cell_avalb").toString());
            CIANCHelper.setObjReferenceValue(BTS_Node_B_Cell_Avl,Constants.KPI_KPI_FROM_CATALOG_ATTR_ID, Constants.BTS_NODE_B_CELL_AVAL_KPI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(BTS_Node_B_Cell_Avl);

            // Reads the value under the key pdp_ctx_setup_success_rate, which the handlers fill
            // from column 2.
            NCObject PDP_cnxt_setup_success_rate = NCObjectTool.create(Constants.KPI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KPI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"PDP context setup success rate_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(PDP_cnxt_setup_success_rate, Constants.KPI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(PDP_cnxt_setup_success_rate, Constants.KPI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("pdp_ctx_setup_success_rate").toString());
            CIANCHelper.setObjReferenceValue(PDP_cnxt_setup_success_rate,Constants.KPI_KPI_FROM_CATALOG_ATTR_ID, Constants.PDP_CNXT_SETUP_SUCSS_RATE_KPI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(PDP_cnxt_setup_success_rate);

            // Reads the value under the key rab_cs_drop_rate, which the handlers fill from column
            // 3.
            NCObject RAB_CS_Drop_Rate = NCObjectTool.create(Constants.KPI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KPI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"RAB CS Drop Rate_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(RAB_CS_Drop_Rate, Constants.KPI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(RAB_CS_Drop_Rate, Constants.KPI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("rab_cs_drop_rate").toString());
            CIANCHelper.setObjReferenceValue(RAB_CS_Drop_Rate,Constants.KPI_KPI_FROM_CATALOG_ATTR_ID, Constants.RAB_CS_DROP_RATE_KPI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(RAB_CS_Drop_Rate);

            // Reads the value under the key rab_cs_estab_success_rate, which the handlers fill
            // from column 4.
            NCObject RAB_CS_Establishment_SR = NCObjectTool.create(Constants.KPI_MEASUREMENTS_FOLDER_OBJ_ID
                ,Constants.KPI_OT_ID
                ,Constants.GLOBE_PROJECT_OBJ_ID
                ,null
                ,"RAB CS Establishment Success Rate_T_241#"+kpi_kqi_values.get("id")
                ,null);
            CIANCHelper.setObjDateValue(RAB_CS_Establishment_SR, Constants.KPI_DATE_OF_CALCULATION_ATR_ID, new Date());
            CIANCHelper.setObjTextValue(RAB_CS_Establishment_SR, Constants.KPI_MONITORED_VALUE_ATTR_ID, kpi_kqi_values.get("rab_cs_estab_success_rate").toString());
            CIANCHelper.setObjReferenceValue(RAB_CS_Establishment_SR,Constants.KPI_KPI_FROM_CATALOG_ATTR_ID, Constants.RAB_CS_ESTAB_SUCSS_RATE_KPI_OBJECT);
            NotificationHelper.sendNotificationOnCreate(RAB_CS_Establishment_SR);

            //запрос на обновление данных
            String queryUpdate = "update nc_sqm_globe_kpi_kqi set used = 'yes' where id = ?";
            // The row is marked 'yes' only after all nine objects exist. An exception partway
            // leaves the row unused, so the next run takes a row again and may create the objects
            // that were already made a second time. The id column must parse as an integer, or
            // BigInteger throws here after all objects are created.
            jdbc.executeUpdate(queryUpdate, new Object[][] {{JDBCType.NUMBER, new BigInteger(kpi_kqi_values.get("id").toString())}});
        }
    }

    /**
     * Walks the query result row by row and, depending on the threshold flag and ticket id, calls
     * createRTT. Errors on a single row are logged and skipped rather than thrown.
     */
    public static void recalculate() throws Exception {
        // The mess subquery collects KPI and KQI measurements from the two group folders, finds
        // each one's catalog entry through its catalog reference, and finds the monitored entity
        // through that entry's reference, excluding two catalog entries. The outer select adds the
        // value and keeps only names equal to a per-group max(name). That max compares text, so
        // "Call Drop Rate _T_241#7" beats "Call Drop Rate _T_241#12", because '7' > '1'. Result
        // columns are 1 mon_ent, 2 name, 3 object_id, 4 value, 5 threshold_violated, 6 rtt_id.
        final String query = "with mess as\n" +
                             " (select me.reference  mon_ent,\n"+
                             "         mes.name      name,\n"+
                             "         mes.object_id object_id,\n"+
                             "         me.object_id  catalog\n"+
                             "    from nc_objects mes, nc_references kqi_fc, nc_references me\n"+
                             "   where mes.object_type_id in (9131214380013878033 /* KPI */, 9131214380013878034 /* KQI */)\n"+
                             "     and mes.parent_id in (9136432094013468061 /* Globe KPI Group Monitoring */, 9136432808013469541 /* Globe KQI Group Inventory */)\n"+
                             "     and kqi_fc.object_id = mes.object_id\n"+
                             "     and kqi_fc.attr_id in (9131240555013181479 /* KQI From Catalog */, 9131268950013506558 /* KPI From Catalog */)\n"+
                             "     and me.object_id = kqi_fc.reference\n"+
                             "     and me.attr_id = 9131278610013703517 /* Monitored Entity */\n"+
                             "     and me.object_id not in (9136493134413520109 /* Voice Session Setup Success Rate */, 9136493134413520113 /* Voice Session Establishment Time */))\n"+
                             "select m.mon_ent,\n"+
                             "       m.name,\n"+
                             "       m.object_id,\n"+
                             "       mv.value,\n"+
                             "       (select threshold_violated\n"+
                             "          from table(pkg_globe_cia.rtt_needed(m.object_id, mv.value))) threshold_violated,\n"+
                             "       (select rtt_id\n"+
                             "          from table(pkg_globe_cia.rtt_needed(m.object_id, mv.value))) rtt_id\n"+
                             "  from mess m, nc_params mv\n"+
                             " where mv.object_id = m.object_id\n"+
                             "   and mv.attr_id in (9131267694013441970 /* Monitored Value */, 9131267694013441961 /* Monitored Value */)\n"+
                             "   and m.name in\n"+
                             "       (select max(m.name) n from mess m group by m.mon_ent, m.catalog)\n"+
                             " order by m.mon_ent";

        // One helper instance serves every row of the result.
        TroubleTicketHelper rttHelper = new TroubleTicketHelper();

        // Logs the full query text at info level before each run.
        ciaLogger.info("before execute query = "+query);

        JDBCTemplates jdbc = new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource());
        jdbc.executeSelect(query, new Object[][] {}, new ResultSetHandler() {
            public Object onResultSet(ResultSet resultSet) throws SQLException {
                // Column positions read below follow the select list of the query, so reordering
                // that list breaks the checks.
                while (resultSet.next()) {
                    // The try sits inside the loop, so a failure on one row is logged and the loop
                    // moves on. Exceptions from resultSet.next() itself are outside it and end the
                    // whole read.
                    try {
                        ciaLogger.info("rtt = "+resultSet.getString(6));

                        //если нужно создать рпт
                        if(Integer.valueOf(resultSet.getString(5)).intValue() == 1 && resultSet.getString(6) == null) {
                            // Column 3 is the measurement object id that is loaded; column 1 is
                            // the monitored entity id passed to the helper.
                            NCObject indicator = ILoadingService.BEANS.findByID(new BigInteger(resultSet.getString(3)));
                            rttHelper.createRTT(indicator, new BigInteger(resultSet.getString(1)), null);
                        } else if (Integer.valueOf(resultSet.getString(5)).intValue() == 0 && resultSet.getString(6) != null) {//если rpt надо закрыть
                            NCObject indicator = ILoadingService.BEANS.findByID(new BigInteger(resultSet.getString(3)));
                            rttHelper.createRTT(indicator, new BigInteger(resultSet.getString(1)), new BigInteger(resultSet.getString(6)));
                            rttHelper.setDegradationComment(new BigInteger(resultSet.getString(6)), "Network defect fixed; RTT is to be closed!");
                        }
                    } catch (Exception e){
                        ciaLogger.info(e.getLocalizedMessage());
                        ciaLogger.info(e.getMessage());
                    }
                }
                // The handler's return value is not used by recalculate.
                return null;
            }
        });
    }
}

/*
 * Holds fixed BigInteger identifiers for object types, attributes and individual objects, built
 * once from decimal strings. The listeners compare these identifiers with equals against the IDs
 * of events and objects, and pass them to CIANCHelper and NCObject lookups. BigInteger is
 * immutable, so every field is shared read-only state across all users.
 */
package com.lorbevia.globe;

import java.math.BigInteger;

/**
 * Interface fields are implicitly public, static and final, so the explicit modifiers here change
 * nothing. Because the values are BigInteger objects, compare them with equals; == would compare
 * references and fail.
 */
public interface Constants {

    /**
     * Matched against NCObject.getObjectTypeID() to send a new object to KPI copying, and to
     * choose the KPI monitored-entity attribute when a measurement changes.
     */
    public static final BigInteger KPI_OT_ID = new BigInteger("9131214380013878033");
    /**
     * KPIListener acts on a parameter change only when the changed attribute is this one or
     * KQI_MONITORED_VALUE_ATTR_ID.
     */
    public static final BigInteger KPI_MONITORED_VALUE_ATTR_ID = new BigInteger("9131267694013441961");
    /**
     * Read as a reference on the changed indicator and passed on as the root cause when an RTT is
     * created.
     */
    public static final BigInteger KPI_MONITORED_ENTITY_ATTR_ID = new BigInteger("9131278055113703182");
    public static final BigInteger KPI_KPI_FROM_CATALOG_ATTR_ID = new BigInteger("9131268950013506558");
    public static final BigInteger KPI_THRESHOLD_GROUP_ATTR_ID = new BigInteger("9131233476213086940");
    /**
     * Any indicator whose type is not KPI_OT_ID is handled with the KQI attributes in KPIListener,
     * so this is the implied alternative there.
     */
    public static final BigInteger KQI_OT_ID = new BigInteger("9131214380013878034");
    public static final BigInteger KQI_MONITORED_VALUE_ATTR_ID = new BigInteger("9131267694013441970");
    public static final BigInteger KQI_MONITORED_ENTITY_ATTR_ID = new BigInteger("9131300835513975236");
    public static final BigInteger KQI_KQI_FROM_CATALOG_ATTR_ID = new BigInteger("9131240555013181479");
    /**
     * Holds the same value as KPI_THRESHOLD_GROUP_ATTR_ID, so both names address one attribute;
     * editing only one of them splits them apart.
     */
    public static final BigInteger KQI_THRESHOLD_GROUP_ATTR_ID = new BigInteger("9131233476213086940");
    public static final BigInteger THRESHOLD_GROUP_LIMIT_ATTR_ID = new BigInteger("7772");
    public static final BigInteger KQI_SOURCE_KPIS_ATTR_ID = new BigInteger("9131214524013878158");

    /**
     * Identifiers of specific objects (folders and individual KPI/KQI records), as opposed to
     * attribute or type identifiers above.
     */
    public static final BigInteger KPI_FOLDER_OBJ_ID = new BigInteger("9136433630013471832");
    public static final BigInteger KQI_FOLDER_OBJ_ID = new BigInteger("9136434020013472469");
    public static final BigInteger KPI_MEASUREMENTS_FOLDER_OBJ_ID = new BigInteger("9136432094013468061");
    public static final BigInteger KQI_MEASUREMENTS_FOLDER_OBJ_ID = new BigInteger("9136432808013469541");
    public static final BigInteger CALL_DROP_RATE_KQI_OBJECT = new BigInteger("9136434020013472496");
    public static final BigInteger DATA_OVERALL_KQI_OBJECT = new BigInteger("9136434020013472503");
    public static final BigInteger DATA_SRV_SETUP_SUCSS_RATE_KQI_OBJECT = new BigInteger("9136434020013472477");
    public static final BigInteger SMS_SENT_SUCSS_RATE_KQI_OBJECT = new BigInteger("9136434020013472494");
    public static final BigInteger VOICE_OVERALL_KQI_OBJECT = new BigInteger("9136434020013472500");
    public static final BigInteger BTS_NODE_B_CELL_AVAL_KPI_OBJECT = new BigInteger("9136434020013472455");
    public static final BigInteger PDP_CNXT_SETUP_SUCSS_RATE_KPI_OBJECT = new BigInteger("9136433939813472411");
    public static final BigInteger RAB_CS_DROP_RATE_KPI_OBJECT = new BigInteger("9136434020013472429");
    public static final BigInteger RAB_CS_ESTAB_SUCSS_RATE_KPI_OBJECT = new BigInteger("9136434020013472444");

    /**
     * Attribute identifiers on an RTT object.
     */
    public static final BigInteger RTT_ASSIGNED_TO_ATTR_ID = new BigInteger("7060641648013030758");
    public static final BigInteger RTT_RESOLUTION_FLOW_TEMPLATE_ATTR_ID = new BigInteger("9136442192813480618");
    public static final BigInteger RTT_RESOLUTION_FLOW_INSTANCE_ATTR_ID = new BigInteger("9136442422713480718");
    public static final BigInteger RTT_MEASUREMENT_INSTANCE_ATTR_ID = new BigInteger("9136458711413495630");
    public static final BigInteger RTT_DEGRADATION_COMMENT_ATTR_ID = new BigInteger("9136441502013479702");

    /**
     * Identifiers of single objects: a resolution-flow template, a group and a project.
     */
    public static final BigInteger VOICE_RESOLUTION_FLOW_TEMPLATE_OBJ_ID = new BigInteger("9130856300013977091");
    public static final BigInteger SOC_ENGINEERING_GROUP_OBJ_ID = new BigInteger("9136441329113479472");
    public static final BigInteger GLOBE_PROJECT_OBJ_ID = new BigInteger("9131342235513105744");

    /**
     * KQI and KPI each have their own attribute for the calculation date and the status below.
     */
    public static final BigInteger KQI_DATE_OF_CALCULATION_ATR_ID = new BigInteger("9131278280013703316");
    public static final BigInteger KPI_DATE_OF_CALCULATION_ATR_ID = new BigInteger("9131278055113703177");

    public static final BigInteger KQI_STATUS_ATR_ID = new BigInteger("9131283875013716729");
    public static final BigInteger KPI_STATUS_ATR_ID = new BigInteger("9131283785713716609");

    /**
     * Read on a newly created object; a non-null value is taken as the ID of the template it was
     * built from.
     */
    public static final BigInteger BACK_REF_TO_TEMPL_OBJECT = new BigInteger("5031659385013869403");

    /**
     * List attributes copied from template to new object, chosen by the object's type.
     */
    public static final BigInteger KQI_CHARACTERISTIC_ATTR_ID = new BigInteger("9131274583313573281");
    public static final BigInteger KPI_CHARACTERISTIC_ATTR_ID = new BigInteger("9131233296113069021");
    /**
     * Shared by KPI and KQI: both setters copy these two attributes whatever the type.
     */
    public static final BigInteger MEASURED_IN_ATTR_ID = new BigInteger("9131223065013950200");
    public static final BigInteger CALCULATION_ATTR_ID = new BigInteger("9131266295013387716");

}

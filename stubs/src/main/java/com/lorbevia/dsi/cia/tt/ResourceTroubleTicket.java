package com.lorbevia.dsi.cia.tt;

import com.lorbevia.dsi.cia.CIACommonConst;
import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.framework.jdbc.oracle.JDBCType;
import com.lorbevia.platform.toolset.NCObjectTool;

import java.math.BigInteger;
import java.rmi.RemoteException;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the platform's resource trouble tickets: a ticket is an object under the ticket
 * folder, its subordinate tickets are objects under it. The ids are chosen by the stand-in.
 */
public class ResourceTroubleTicket {
    public static final BigInteger TICKET_FOLDER_OBJ_ID = new BigInteger("9100000000000000100");
    static final BigInteger RTT_OT_ID = new BigInteger("9100000000000000001");
    static final BigInteger STT_OT_ID = new BigInteger("9100000000000000002");
    static final BigInteger ROOT_CAUSE_ATTR_ID = new BigInteger("9100000000000000021");
    static final BigInteger EXTERNAL_ID_ATTR_ID = new BigInteger("9100000000000000022");
    static final BigInteger SOURCE_ATTR_ID = new BigInteger("9100000000000000023");
    static final BigInteger DESCRIPTION_ATTR_ID = new BigInteger("9100000000000000024");
    static final BigInteger TT_STATUS_OPEN_LIST_VALUE_ID = new BigInteger("9100000000000000012");
    static final BigInteger TT_STATUS_CLOSED_LIST_VALUE_ID = new BigInteger("9100000000000000014");

    public static NCObject create(String name, BigInteger rootCauseId, String externalId, String srcSystem,
            int serviceLevel, String description) throws RemoteException, ObjectNotFoundException {
        NCObject rtt = NCObjectTool.create(TICKET_FOLDER_OBJ_ID, RTT_OT_ID, null, null, name, null);
        CIANCHelper.setObjReferenceValue(rtt, ROOT_CAUSE_ATTR_ID, rootCauseId);
        CIANCHelper.setObjTextValue(rtt, EXTERNAL_ID_ATTR_ID, externalId);
        CIANCHelper.setObjTextValue(rtt, SOURCE_ATTR_ID, srcSystem);
        CIANCHelper.setObjTextValue(rtt, DESCRIPTION_ATTR_ID, description);
        open(rtt, serviceLevel);
        return rtt;
    }

    public static void createCorrelatedStt(BigInteger rttID, int serviceLevel) throws RemoteException, ObjectNotFoundException {
        NCObject rtt = ILoadingService.BEANS.findByID(rttID);
        NCObject stt = NCObjectTool.create(rttID, STT_OT_ID, null, null, rtt.getName() + " (subordinate)", null);
        open(stt, serviceLevel);
    }

    public static void closeCorrelatedSttTest(BigInteger rttID) throws RemoteException, ObjectNotFoundException {
        for (Object stt : ILoadingService.BEANS.findBySQL("select object_id from nc_objects where parent_id = ? and object_type_id = ?",
                new Object[][]{{rttID, JDBCType.NUMBER}, {STT_OT_ID, JDBCType.NUMBER}})) {
            CIANCHelper.setObjListValue((NCObject) stt, CIACommonConst.TT_STATUS_ATTR_ID, TT_STATUS_CLOSED_LIST_VALUE_ID);
        }
    }

    private static void open(NCObject ticket, int serviceLevel) throws RemoteException {
        CIANCHelper.setObjTextValue(ticket, CIACommonConst.TT_SERVICELEVEL_ATTR_ID, String.valueOf(serviceLevel));
        CIANCHelper.setObjListValue(ticket, CIACommonConst.TT_STATUS_ATTR_ID, TT_STATUS_OPEN_LIST_VALUE_ID);
    }
}

package com.lorbevia.platform.orchestrator.core.orm;

import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.framework.HomeInterfaceHelper;
import com.lorbevia.framework.jdbc.JDBCTemplates;
import com.lorbevia.framework.jdbc.oracle.JDBCType;
import com.lorbevia.platform.orchestrator.core.model.Process;

import java.rmi.RemoteException;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the orchestrator's store: a process is an object under its folder that references
 * its template.
 */
public class SafeLifecycleManager {
    private static final SafeLifecycleManager INSTANCE = new SafeLifecycleManager();

    public static SafeLifecycleManager getInstance() {
        return INSTANCE;
    }

    public void storeProcess(Process process) throws RemoteException, ObjectNotFoundException {
        new JDBCTemplates(HomeInterfaceHelper.getInstance().getDataSource()).executeUpdate(
                "insert into nc_objects (object_id, parent_id, object_type_id, name) values (?, ?, ?, ?)",
                new Object[][]{{process.getID(), JDBCType.NUMBER}, {process.folderID, JDBCType.NUMBER},
                        {Process.PROCESS_OT_ID, JDBCType.NUMBER}, {process.name, JDBCType.STRING}});
        CIANCHelper.setObjReferenceValue(ILoadingService.BEANS.findByID(process.getID()), Process.TEMPLATE_ATTR_ID, process.templateID);
    }
}

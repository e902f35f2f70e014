package com.lorbevia.platform.orchestrator.core.orch;

import com.lorbevia.dsi.cia.CIANCHelper;
import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.platform.orchestrator.core.model.Process;

import java.math.BigInteger;
import java.rmi.RemoteException;

import javax.ejb.ObjectNotFoundException;

/**
 * Stand-in for the orchestrator: starting a stored process marks it started; no flow runs.
 */
public class Orchestrator {
    private static final Orchestrator INSTANCE = new Orchestrator();

    public static Orchestrator getInstance() {
        return INSTANCE;
    }

    public void startAsync(BigInteger processID) throws RemoteException, ObjectNotFoundException {
        CIANCHelper.setObjTextValue(ILoadingService.BEANS.findByID(processID), Process.STATE_ATTR_ID, "started");
    }
}

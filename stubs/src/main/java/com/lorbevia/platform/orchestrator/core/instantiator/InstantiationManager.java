package com.lorbevia.platform.orchestrator.core.instantiator;

import com.lorbevia.ejb.core.ILoadingService;
import com.lorbevia.ejb.core.NCObject;
import com.lorbevia.platform.orchestrator.core.model.Process;
import com.lorbevia.platform.toolset.NCObjectTool;

import java.math.BigInteger;

/**
 * Stand-in for the orchestrator's instantiator: a process is made from an existing template object.
 */
public class InstantiationManager {
    private static final InstantiationManager INSTANCE = new InstantiationManager();

    public static InstantiationManager getInstance() {
        return INSTANCE;
    }

    public Process instantiateProcessFromTemplate(BigInteger templateID, BigInteger folderID) throws ProcessInstantiationException {
        try {
            NCObject template = ILoadingService.BEANS.findByID(templateID);
            return new Process(NCObjectTool.nextID(), templateID, folderID, template.getName() + " instance");
        } catch (Exception e) {
            throw new ProcessInstantiationException("Cannot instantiate template " + templateID, e);
        }
    }
}

package com.lorbevia.ejb.core.eventnotifications;

import com.lorbevia.ejb.core.NCObject;

import java.rmi.RemoteException;

/**
 * Stand-in for the platform's listener contract: the platform calls preCall before a change and
 * postCall after it.
 */
public interface NCStaticListener {
    boolean preCall(NCEvent ncEvent, NCObject ncObject) throws NCListenerException, RemoteException;

    void postCall(NCEvent ncEvent, NCObject ncObject) throws NCListenerException, RemoteException;
}

package com.lorbevia.platform.orchestrator.core.model;

import java.math.BigInteger;

/**
 * Stand-in for the orchestrator's process instance, made from a flow template into a folder.
 */
public class Process {
    public static final BigInteger PROCESS_OT_ID = new BigInteger("9100000000000000003");
    public static final BigInteger TEMPLATE_ATTR_ID = new BigInteger("9100000000000000031");
    public static final BigInteger STATE_ATTR_ID = new BigInteger("9100000000000000032");

    public final BigInteger templateID;
    public final BigInteger folderID;
    public final String name;
    private final BigInteger id;

    public Process(BigInteger id, BigInteger templateID, BigInteger folderID, String name) {
        this.id = id;
        this.templateID = templateID;
        this.folderID = folderID;
        this.name = name;
    }

    public BigInteger getID() {
        return id;
    }
}

package com.lorbevia.dsi.cia.tt.adapters;

import com.lorbevia.dsi.cia.em.CIAEvent;

import java.math.BigInteger;

/**
 * Stand-in for the platform's new-ticket event: it carries the values of its constructor.
 */
public class NewRttEvent extends CIAEvent {
    private final String externalId;
    private final BigInteger rootCauseId;
    private final int serviceLevel;
    private final String description;
    private final String srcSystem;
    private final boolean doNotCreateCorrelatedSTT;

    /**
     * The flag after the service level is not read by the stand-in.
     */
    public NewRttEvent(String name, String eventType, String externalId, BigInteger rootCauseId, int serviceLevel,
            boolean flag, String description, String srcSystem, String message, boolean doNotCreateCorrelatedSTT) {
        super(name, eventType, message);
        this.externalId = externalId;
        this.rootCauseId = rootCauseId;
        this.serviceLevel = serviceLevel;
        this.description = description;
        this.srcSystem = srcSystem;
        this.doNotCreateCorrelatedSTT = doNotCreateCorrelatedSTT;
    }

    public String getExternalId() {
        return externalId;
    }

    public BigInteger getRootCauseId() {
        return rootCauseId;
    }

    public int getServiceLevel() {
        return serviceLevel;
    }

    public String getDescription() {
        return description;
    }

    public String getSrcSystem() {
        return srcSystem;
    }

    public boolean isDoNotCreateCorrelatedSTT() {
        return doNotCreateCorrelatedSTT;
    }
}

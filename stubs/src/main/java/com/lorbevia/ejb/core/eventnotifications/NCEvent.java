package com.lorbevia.ejb.core.eventnotifications;

import java.math.BigInteger;

/**
 * Stand-in for the platform's object event; the attribute id is null for events on the whole object.
 */
public class NCEvent {
    private final BigInteger attributeID;

    public NCEvent(BigInteger attributeID) {
        this.attributeID = attributeID;
    }

    public BigInteger getAttributeID() {
        return attributeID;
    }
}

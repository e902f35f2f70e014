package com.lorbevia.ejb.core.eventnotifications.events;

import com.lorbevia.ejb.core.eventnotifications.NCEvent;

import java.math.BigInteger;

/**
 * Stand-in for the platform's event on the change of an attribute's value.
 */
public class NCParameterChangeEvent extends NCEvent {
    private final String newValue;

    public NCParameterChangeEvent(BigInteger attributeID, String newValue) {
        super(attributeID);
        this.newValue = newValue;
    }

    public String getNewValue() {
        return newValue;
    }
}

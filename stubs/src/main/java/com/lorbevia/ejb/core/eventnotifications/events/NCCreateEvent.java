package com.lorbevia.ejb.core.eventnotifications.events;

import com.lorbevia.ejb.core.eventnotifications.NCEvent;

/**
 * Stand-in for the platform's event on the creation of an object.
 */
public class NCCreateEvent extends NCEvent {
    public NCCreateEvent() {
        super(null);
    }
}

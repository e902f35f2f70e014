package com.lorbevia.platform.orchestrator.core.instantiator;

/**
 * Stand-in for the orchestrator's failure to make a process from a template.
 */
public class ProcessInstantiationException extends Exception {
    public ProcessInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}

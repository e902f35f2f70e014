package weblogic.management.utils;

/**
 * Stand-in for the application server's creation failure.
 */
public class CreateException extends Exception {
}

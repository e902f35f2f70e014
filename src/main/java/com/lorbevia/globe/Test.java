/*
 * Holds a string constant; the private constructor blocks outside instantiation.
 */
package com.lorbevia.globe;

public class Test {
	public static final String TEST_CONSTANT = "TEST_CONSTANT";

	int testValue = 5;

	private Test() {

	}
}

package com.applovin.impl.sdk.utils;

/**
 * A utility class to test if the runtime environment can deal with new Java 8 language features.
 */
public final class JavaFeatureTester {

	/**
	 * Tests Java 8 Default Methods.
	 */
	public static void testDefaultMethod(DefaultMethodFeature feature) {
		// The test message is built but not used.
		new StringBuilder().append("Java 8 Default method feature test getDummyInteger(): ").append(feature.getDummyInteger());
	}
}

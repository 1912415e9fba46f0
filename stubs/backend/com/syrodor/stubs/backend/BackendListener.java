/*
 * Stand-in replacement server for the app's backend (not the real one): surefire registers this
 * JUnit listener, which starts the replacement servers (Backend) once in the test JVM.
 */
package com.syrodor.stubs.backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class BackendListener extends RunListener {

	@Override
	public void testRunStarted(Description description) {
		Backend.start();
	}
}

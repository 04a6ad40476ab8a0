package com.cybevio.testing;

import com.cybevio.backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the backend replacement: the server starts once per JVM, before any test
 * application, and the app reaches it through the system property cybevio.server. The server's
 * classes and this one stay outside the sandbox, so tests and the runner share one server.
 */
public class BackendTestRunner extends RobolectricTestRunner {
    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("cybevio.server", SERVER.baseUrl());
    }

    public BackendTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.cybevio.backend")
                .doNotAcquirePackage("com.cybevio.testing")
                .build();
    }
}

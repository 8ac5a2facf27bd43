package host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for this project. The native library "352" can be loaded into one class
 * loader only, so the two classes that load it (AI and nH) stay outside the sandboxes.
 */
public class GameTestRunner extends RobolectricTestRunner {

    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's own configuration so its other exclusions stay; only these two
        // classes are added, to be loaded by the outer class loader.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("vng.com.gtsdk.core.helper.AI")
                .doNotAcquireClass("vng.com.gtsdk.core.helper.nH")
                .build();
    }
}

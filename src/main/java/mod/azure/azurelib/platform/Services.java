package mod.azure.azurelib.platform;

import java.util.ServiceLoader;

import mod.azure.azurelib.platform.services.IClientPlatformHelper;
import mod.azure.azurelib.platform.services.IPlatformHelper;

/**
 * The platform services, each loaded through {@link ServiceLoader} from the implementation named in
 * {@code META-INF/services}.
 *
 */
public final class Services {

    /** The loader's common helper. */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private Services() {}

    /**
     * The loader's client helper, loaded on first use so that a server never loads client classes.
     *
     * @return The client platform helper.
     */
    public static IClientPlatformHelper clientPlatform() {
        return ClientHolder.CLIENT_PLATFORM;
    }

    /**
     * Takes the first implementation found. If there is none, the static initialiser throws and
     * the class fails to load.
     */
    private static <T> T load(Class<T> service) {
        return ServiceLoader.load(service)
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("No implementation of " + service.getName() + " found"));
    }

    /**
     * Holder idiom: this class, and so the client service, is loaded only on the first call to
     * clientPlatform.
     */
    private static final class ClientHolder {

        private static final IClientPlatformHelper CLIENT_PLATFORM = load(IClientPlatformHelper.class);
    }
}

package mod.azure.azurelib.compat.morph;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.mixins.EntityRenderDispatcherAccessor;
import mod.azure.azurelib.platform.Services;
import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The reflective bridge behind {@link AzMorphCompat}'s Walkers support. Walkers is reached only through
 * reflection; any failure to find or register its shape hook disables the bridge, and morphs then render without
 * AzureLib animation.
 *
 * <p>For every hooked entity type, Walkers' {@code EntityUpdater} is replaced by a proxy that calls the previous
 * updater (if any) and then drives the shape through {@link AzMorphCompat}.</p>
 */
public final class WalkersMorphBridge {

    private static final String MOD_ID = "walkers";
    private static final String[] API_PACKAGES = { "dev.tocraft.walkers.api.model.", "tocraft.walkers.api.model." };

    /**
     * UNCHECKED until Walkers is looked up; PENDING while waiting for renderers; DONE and DISABLED
     * are final.
     */
    private enum State { UNCHECKED, PENDING, DONE, DISABLED }

    private static State state = State.UNCHECKED;
    private static Method registerMethod;
    @Nullable
    private static Method getUpdaterMethod;
    private static Method updateMethod;
    private static Class<?> updaterInterface;

    private WalkersMorphBridge() {}

    public static void clientTick() {
        switch (state) {
            case DONE, DISABLED -> { return; }
            case UNCHECKED -> resolve();
            // Falls through to tryHook so resolution and the first hook attempt happen on the same
            // tick.
            default -> {} // PENDING: keep retrying the hook until the renderers exist
        }
        if (state == State.PENDING) tryHook();
    }

    private static void resolve() {
        if (!Services.PLATFORM.isModLoaded(MOD_ID)) {
            state = State.DISABLED;
            return;
        }
        try {
            // Try each known API package in order.
            Class<?> updatersClass = null;
            // The first package where both classes load wins; a partial match resets and the next
            // package is tried.
            for (String apiPackage : API_PACKAGES) {
                try {
                    updatersClass = Class.forName(apiPackage + "EntityUpdaters");
                    updaterInterface = Class.forName(apiPackage + "EntityUpdater");
                    break;
                } catch (ClassNotFoundException ignored) {
                    updatersClass = null;
                }
            }
            if (updatersClass == null) throw new ClassNotFoundException("Walkers EntityUpdaters in any known package");
            registerMethod = updatersClass.getMethod("register", EntityType.class, updaterInterface);
            // Only the optional lookup; a missing getUpdater means no earlier updater is chained.
            getUpdaterMethod = findMethod(updatersClass, "getUpdater", 1); // optional: null means no updater to chain
            updateMethod = findMethod(updaterInterface, "update", 2);
            if (updateMethod == null) throw new NoSuchMethodException("EntityUpdater.update(Player, LivingEntity)");
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            state = State.DISABLED;
            AzureLib.LOGGER.warn("Walkers detected but its shape hook could not be found; morphs will not animate", exception);
            return;
        }
        state = State.PENDING;
    }

    private static void tryHook() {
        Map<EntityType<?>, EntityRenderer<?>> renderers =
                ((EntityRenderDispatcherAccessor) Minecraft.m_91087_().m_91290_()).azurelib$getRenderers();
        // Renderers are not built yet early in startup, so hooking waits and retries next tick.
        if (renderers.isEmpty()) return; // wait until the entity renderers exist

        int hooked = 0;
        try {
            // Any failure part way leaves earlier types hooked but disables the bridge, so it is
            // never retried.
            for (EntityType<?> type : BuiltInRegistries.f_256780_) {
                if (AzMorphCompat.isExcluded(type)) continue;
                // Hook types with an AzureLib renderer (or a subclass) and types with an explicit handler.
                if (!(renderers.get(type) instanceof AzEntityRenderer<?>) && !AzMorphCompat.hasExplicitHandler(type)) continue;
                Object previous = getUpdaterMethod == null ? null : getUpdaterMethod.invoke(null, type);
                // The existing updater is chained so it still runs.
                registerMethod.invoke(null, type, createUpdater(previous));
                hooked++;
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            state = State.DISABLED;
            AzureLib.LOGGER.warn("Walkers detected but its shape hook could not be registered; morphs will not animate", exception);
            return;
        }
        state = State.DONE;
        AzureLib.LOGGER.info("Walkers detected: morph animations hooked for {} AzureLib entity types", hooked);
    }

    private static Object createUpdater(@Nullable Object previous) {
        // A one-element array so the lambda can drop a failing previous updater.
        Object[] chained = { previous };
        return Proxy.newProxyInstance(updaterInterface.getClassLoader(), new Class<?>[] { updaterInterface }, (proxy, method, args) -> {
            switch (method.getName()) {
                case "update" -> {
                    // Unexpected arity is ignored rather than thrown, so Walkers keeps working.
                    if (args == null || args.length != 2) return null;
                    if (chained[0] != null) {
                        try {
                            // The previous updater runs first, so AzureLib's drive sees and
                            // overrides its effects.
                            updateMethod.invoke(chained[0], args);
                        } catch (InvocationTargetException | IllegalAccessException | RuntimeException exception) {
                            AzureLib.LOGGER.warn("Walkers' own updater threw; dropping it for this type", exception);
                            // Dropped for this proxy only; the AzureLib drive still runs every
                            // tick.
                            chained[0] = null;
                        }
                    }
                    // Argument types are checked rather than cast, so unexpected arguments are ignored.
                    if (args[0] instanceof Player player && args[1] instanceof LivingEntity shape) AzMorphCompat.drive(player, shape);
                    return null;
                }
                // Identity equality keeps the proxy usable as a map or set key.
                case "equals" -> { return args != null && args.length == 1 && proxy == args[0]; }
                case "hashCode" -> { return System.identityHashCode(proxy); }
                case "toString" -> { return "AzureLib morph updater"; }
                // Any other interface method returns null, which fails for primitive return types.
                default -> { return null; }
            }
        });
    }

    @Nullable
    private static Method findMethod(Class<?> owner, String name, int parameterCount) {
        for (Method method : owner.getMethods()) {
            // The first match by name and arity wins; parameter types are not checked.
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) return method;
        }
        return null;
    }
}

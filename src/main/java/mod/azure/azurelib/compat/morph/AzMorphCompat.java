package mod.azure.azurelib.compat.morph;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import mod.azure.azurelib.AzureLib;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Morph-mod compatibility: drives AzureLib shape animations while a player is morphed. Animation logic comes from
 * {@link AzMorphHandler handlers} registered per entity type or per namespace, or from shapes implementing
 * {@link AzMorphable}. The Walkers hook itself lives in {@link WalkersMorphBridge}.
 *
 * <p>A handler that throws disables morph handling for its type; those morphs fall back to the default
 * animation.</p>
 */
public final class AzMorphCompat {

    /**
     * Type handlers are checked before namespace handlers in runHandler, which gives them
     * precedence.
     */
    private static final Map<EntityType<?>, AzMorphHandler<?>> TYPE_HANDLERS = new ConcurrentHashMap<>();
    private static final Map<String, AzMorphHandler<LivingEntity>> NAMESPACE_HANDLERS = new ConcurrentHashMap<>();
    private static final Set<EntityType<?>> EXCLUDED = ConcurrentHashMap.newKeySet();
    /**
     * Types whose handler threw; they stay skipped until restart since nothing removes entries.
     */
    private static final Set<EntityType<?>> FAILED = ConcurrentHashMap.newKeySet();
    /**
     * Weak keys let shapes be collected once unreferenced; WeakHashMap is not thread-safe, so
     * access is expected from the client thread only.
     */
    private static final Map<LivingEntity, AzMorphContext> CONTEXTS = new WeakHashMap<>();

    private AzMorphCompat() {}

    /**
     * Registers a handler for one morph shape type; takes precedence over any namespace handler and over
     * {@link AzMorphable shapes implementing it}.
     */
    public static <T extends LivingEntity> void register(EntityType<T> type, AzMorphHandler<? super T> handler) {
        TYPE_HANDLERS.put(type, handler);
    }

    /** Registers the fallback handler for every type from a namespace (for example {@code "my_mod"}). */
    public static void registerNamespace(String namespace, AzMorphHandler<LivingEntity> handler) {
        NAMESPACE_HANDLERS.put(namespace, handler);
    }

    /**
     * Excludes a shape type from the morph hook, so morphs into it are never driven.
     */
    public static void exclude(EntityType<?> type) {
        EXCLUDED.add(type);
    }

    /**
     * True if {@code entity} is a living entity that has been driven as a morph shape.
     */
    public static boolean isMorphCopy(Entity entity) {
        // Membership comes from drive, so a shape counts as a copy only after it has been driven
        // at least once.
        return entity instanceof LivingEntity living && CONTEXTS.containsKey(living);
    }

    /**
     * Returns the morph context of {@code entity}, or {@code null} if it is not a morph copy.
     */
    @Nullable
    public static AzMorphContext contextOf(Entity entity) {
        return entity instanceof LivingEntity living ? CONTEXTS.get(living) : null;
    }

    static boolean isExcluded(EntityType<?> type) {
        return EXCLUDED.contains(type);
    }

    /** True if a type handler or a namespace handler is registered for the type. */
    static boolean hasExplicitHandler(EntityType<?> type) {
        // Checks registration only; it does not consider whether the shape implements AzMorphable.
        return TYPE_HANDLERS.containsKey(type) || NAMESPACE_HANDLERS.containsKey(namespaceOf(type));
    }

    // Frame defaults are applied on every call; the tick logic and handler run once per player tick.
    static void drive(Player player, LivingEntity shape) {
        // The context is created on first drive and kept for as long as the shape is reachable.
        AzMorphContext context = CONTEXTS.computeIfAbsent(shape, AzMorphContext::new);
        context.player = player;
        applyFrameDefaults(context);
        // Several frames within one player tick reuse the tick counter, so tick logic and handlers
        // run only once per tick.
        if (player.f_19797_ == context.lastPlayerTick) return;
        context.lastPlayerTick = player.f_19797_;
        advanceTick(context);
        runHandler(context);
        // Updated after the handler so startedSwing is true during exactly the tick the swing
        // first appears.
        context.wasSwinging = context.swinging;
    }

    private static void applyFrameDefaults(AzMorphContext context) {
        Player player = context.player;
        LivingEntity shape = context.shape;
        // Delta is current minus previous position, for example x 10.3 after 10.0 gives deltaX
        // 0.3.
        context.deltaX = player.m_20185_() - player.f_19854_;
        context.deltaY = player.m_20186_() - player.f_19855_;
        context.deltaZ = player.m_20189_() - player.f_19856_;
        // Mirror the player's position and movement state onto the shape.
        shape.f_19854_ = player.f_19854_;
        shape.f_19855_ = player.f_19855_;
        shape.f_19856_ = player.f_19856_;
        shape.m_20343_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        shape.m_6853_(player.m_20096_());
        shape.m_20334_(context.deltaX, context.deltaY, context.deltaZ);
        shape.m_6858_(player.m_20142_());
        shape.m_20260_(player.m_6144_());
    }

    private static void advanceTick(AzMorphContext context) {
        Player player = context.player;
        LivingEntity shape = context.shape;
        // Advanced by the shape's own counter, so it counts driven ticks rather than mirroring the
        // player's tick count.
        shape.f_19797_++;
        shape.f_20916_ = player.f_20916_;
        context.swinging = player.f_20911_;
        context.morphTicks++;
    }

    private static void runHandler(AzMorphContext context) {
        LivingEntity shape = context.shape;
        EntityType<?> type = shape.m_6095_();
        // A type whose handler failed once is skipped from then on.
        if (FAILED.contains(type)) return;
        try {
            // Unchecked cast; register guarantees the handler accepts this type or a supertype.
            AzMorphHandler<LivingEntity> handler = (AzMorphHandler<LivingEntity>) TYPE_HANDLERS.get(type);
            if (handler == null) handler = NAMESPACE_HANDLERS.get(namespaceOf(type));
            if (handler != null) handler.onMorphTick(shape, context);
            else if (shape instanceof AzMorphable morphable) morphable.onMorphTick(context);
        } catch (RuntimeException exception) {
            FAILED.add(type);
            AzureLib.LOGGER.warn("Morph handler for {} failed; its morphs fall back to default animation", type, exception);
        }
    }

    private static String namespaceOf(EntityType<?> type) {
        // Namespace of the type's registry id, for example "my_mod" for my_mod:thing.
        return EntityType.m_20613_(type).m_135827_();
    }
}

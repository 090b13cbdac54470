/*
 * Checks WalkersMorphBridge. With the walkers mod marked loaded, one clientTick call hooks an
 * updater into Walkers' EntityUpdaters for each shape type it should drive. Each update then runs
 * that type's handler, or the shape's own onMorphTick, with an AzMorphContext built from the
 * player. type() gives each entity type either an AzEntityRenderer or a plain renderer. Types with
 * an AzureLib renderer or a registered handler are hooked unless excluded. Handlers and exclusions
 * are all registered before the single hooking pass, and the static lists they fill are shared by
 * every test.
 */
package mod.azure.azurelib.compat.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.tocraft.walkers.api.model.EntityUpdaters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mod.azure.azurelib.render.entity.AzEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The bridge hooks once per game, so one hooking pass, made before the tests, serves them all. */
class WalkersMorphBridgeTest {
    /**
     * Declared first because static fields initialise in order and Shape's constructor uses this
     * level.
     */
    private static final Level LEVEL = new Level(true);
    private static final EntityType<Player> PLAYER = type("minecraft:player", false);
    /**
     * Animated and without a handler, so its updates reach the shape's own onMorphTick.
     */
    private static final EntityType<Shape> SELF_DRIVEN = type("plain:self_driven", true);
    /**
     * Has a type handler and, through its 'ruled' namespace, a namespace handler too.
     */
    private static final EntityType<Shape> RULED = type("ruled:shape", true);
    private static final EntityType<Shape> EXCLUDED = type("plain:excluded", true);
    /**
     * No AzureLib renderer and no handler, so it is never hooked.
     */
    private static final EntityType<Shape> VANILLA = type("plain:vanilla", false);
    /**
     * Not animated, yet hooked because a handler is registered for it, and that handler always
     * throws.
     */
    private static final EntityType<Shape> BROKEN = type("plain:broken", false);
    private static final List<String> RULED_CALLS = new ArrayList<>();
    private static final AtomicInteger BROKEN_CALLS = new AtomicInteger();

    @BeforeAll
    static void hookOnClientTick() {
        // Every registration comes before the single hooking pass at the end of this method.
        AzMorphCompat.register(RULED, (shape, context) -> RULED_CALLS.add("type"));
        AzMorphCompat.registerNamespace("ruled", (shape, context) -> RULED_CALLS.add("namespace"));
        AzMorphCompat.exclude(EXCLUDED);
        AzMorphCompat.register(BROKEN, (shape, context) -> {
            BROKEN_CALLS.incrementAndGet();
            throw new IllegalStateException("bad handler");
        });
        ModList.get().setLoaded("walkers", true);
        WalkersMorphBridge.clientTick();
    }

    @AfterAll
    static void unloadWalkers() {
        ModList.get().setLoaded("walkers", false);
    }

    @Test
    void walkersUpdateDrivesTheShapeOncePerPlayerTickWithThePlayersMovement() {
        Player player = new Player(PLAYER, LEVEL);
        player.f_19854_ = 4;
        // With f_19854_ at 4 and the position set to (4.3, 0, 0), deltaX comes out as 0.3.
        player.m_20343_(4.3, 0, 0);
        player.m_6853_(true);
        Shape shape = new Shape(SELF_DRIVEN);
        EntityUpdaters.getUpdater(SELF_DRIVEN).update(player, shape);
        // A second update within the same player tick is dropped, so only one context is recorded.
        EntityUpdaters.getUpdater(SELF_DRIVEN).update(player, shape);
        assertEquals(1, shape.ticks.size());
        AzMorphContext context = shape.ticks.get(0);
        assertEquals(0.3, context.deltaX(), 1e-9);
        assertTrue(context.isMovingHorizontally() && context.isOnGround());
        // The shape is also moved to the player's x.
        assertEquals(4.3, shape.m_20185_());

        // Advancing f_19797_ makes the next update count as a new tick.
        player.f_19797_++;
        EntityUpdaters.getUpdater(SELF_DRIVEN).update(player, shape);
        assertEquals(2, shape.ticks.size());
        // The context stored on the first tick now reads 2, so it is not a frozen snapshot of that
        // tick.
        assertEquals(2, context.morphTicks());
    }

    @Test
    void typeHandlerWinsOverNamespaceHandlerAndTheShapesOwn() {
        Shape shape = new Shape(RULED);
        EntityUpdaters.getUpdater(RULED).update(new Player(PLAYER, LEVEL), shape);
        // Only the type handler ran; the namespace handler and the shape's onMorphTick were
        // skipped.
        assertEquals(List.of("type"), RULED_CALLS);
        assertTrue(shape.ticks.isEmpty());
    }

    @Test
    void excludedAndForeignTypesAreNotHooked() {
        // Exclusion wins over having an AzureLib renderer. VANILLA has neither a renderer nor a
        // handler.
        assertNull(EntityUpdaters.getUpdater(EXCLUDED));
        assertNull(EntityUpdaters.getUpdater(VANILLA));
    }

    @Test
    void aThrowingHandlerIsDisabledForItsTypeAndTheShapeStaysAMorphCopy() {
        Player player = new Player(PLAYER, LEVEL);
        Shape shape = new Shape(BROKEN);
        EntityUpdaters.getUpdater(BROKEN).update(player, shape);
        player.f_19797_++;
        player.m_20343_(1, 2, 3);
        EntityUpdaters.getUpdater(BROKEN).update(player, shape);
        // The throwing handler ran once, and the second update skipped it.
        assertEquals(1, BROKEN_CALLS.get());
        assertTrue(AzMorphCompat.isMorphCopy(shape));
        // The shape keeps following the player even after its handler is disabled.
        assertEquals(2, shape.m_20186_());
    }

    /** Registers a type, with an AzureLib renderer when {@code animated}. */
    private static <T extends LivingEntity> EntityType<T> type(String id, boolean animated) {
        // Puts the type in the built-in registry and its renderer in the game's renderer map.
        ResourceLocation location = ResourceLocation.m_135820_(id);
        EntityType<T> type = BuiltInRegistries.f_256780_.register(location, new EntityType<>(location, 8, 1, 1));
        EntityRenderer<T> renderer = animated ? new AzEntityRenderer<T>() {} : new EntityRenderer<T>() {};
        Minecraft.m_91087_().m_91290_().azurelib$getRenderers().put(type, renderer);
        return type;
    }

    /** A shape that drives itself, recording each tick's context. */
    private static final class Shape extends LivingEntity implements AzMorphable {
        final List<AzMorphContext> ticks = new ArrayList<>();

        Shape(EntityType<Shape> type) {
            super(type, LEVEL);
        }

        @Override
        public void onMorphTick(AzMorphContext context) {
            // Stores the context object itself, so later changes to it show through in the list.
            ticks.add(context);
        }
    }
}

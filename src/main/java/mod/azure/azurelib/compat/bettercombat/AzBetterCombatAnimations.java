package mod.azure.azurelib.compat.bettercombat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.bettercombat.api.AttackHand;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Per-item animation resolvers for Better Combat attacks.
 *
 * <p>Register a resolver for each AzureLib item. The resolver is handed the attack, so the animation it returns can
 * vary with anything Better Combat exposes, for example the combo phase:</p>
 *
 * <pre>{@code
 * AzBetterCombatAnimations.register(MY_ITEM, "attack1");
 * AzBetterCombatAnimations.register(OTHER_ITEM, attack -> MY_ATTACKS[attack.comboCount() % MY_ATTACKS.length]);
 * }</pre>
 */
public final class AzBetterCombatAnimations {

    /**
     * Keyed by item identity; a later registration for the same item replaces the earlier
     * resolver, and the map tolerates registration from any thread.
     */
    private static final Map<Item, Function<AttackHand, String>> HANDLERS = new ConcurrentHashMap<>();

    private AzBetterCombatAnimations() {}

    /**
     * Registers a resolver for an item. The resolver decides which animation an attack with that item plays, and is
     * given the attack so it can vary the result, for example by combo phase.
     */
    public static void register(Item item, Function<AttackHand, String> resolver) {
        HANDLERS.put(item, resolver);
    }

    /**
     * Registers a single, fixed animation for every attack with an item. Use {@link #register(Item, Function)}
     * instead to vary animation by combo phase or anything else about the attack.
     */
    public static void register(Item item, String animation) {
        // The fixed name is captured once, so every attack with the item yields the same string
        // regardless of combo phase.
        register(item, attack -> animation);
    }

    /**
     * The animation an attack should play, or {@code null} if the attack has no item stack or its item has no
     * resolver.
     */
    public static @Nullable String resolve(AttackHand attack) {
        // A null attack or a missing stack yields null rather than throwing, so callers can treat
        // both like an unregistered item.
        if (attack == null || attack.itemStack() == null) return null;
        Item item = attack.itemStack().m_41720_();
        Function<AttackHand, String> resolver = HANDLERS.get(item);
        // The resolver's own result is passed through unchecked, so it may itself be null or
        // empty.
        return resolver == null ? null : resolver.apply(attack);
    }
}

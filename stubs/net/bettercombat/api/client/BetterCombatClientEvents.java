// Stand-in for Better Combat's client events (other mod, not available here): the attack-start event.
package net.bettercombat.api.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.bettercombat.api.AttackHand;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Client-side combat events.
 */
public final class BetterCombatClientEvents {
    /** Fired when a player starts an attack. */
    public static final AttackStart ATTACK_START = new AttackStart();

    private BetterCombatClientEvents() {}

    /** A listener for attack starts. */
    @FunctionalInterface
    public interface PlayerAttackStart {
        /** Called when {@code player} starts {@code attackHand}. */
        void onPlayerAttackStart(AbstractClientPlayer player, AttackHand attackHand);
    }

    /** The attack-start publisher. */
    public static final class AttackStart {
        private final List<PlayerAttackStart> listeners = new CopyOnWriteArrayList<>();

        /** Adds a listener. */
        public void register(PlayerAttackStart listener) {
            listeners.add(listener);
        }

        /** Host side: a player starts an attack; every listener is called in registration order. */
        public void invoke(AbstractClientPlayer player, AttackHand attackHand) {
            for (PlayerAttackStart listener : listeners) {
                listener.onPlayerAttackStart(player, attackHand);
            }
        }
    }
}

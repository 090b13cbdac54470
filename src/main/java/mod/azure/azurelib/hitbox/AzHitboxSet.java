package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/**
 * An immutable, ordered set of {@link AzHitbox}es plus the per-set tuning
 * that is not per-box. Hitboxes are identified by their index, so order is
 * part of the definition.
 */
public final class AzHitboxSet {

    /** The most hitboxes a set can hold. */
    public static final int MAX_HITBOXES = Long.SIZE;

    private final List<AzHitbox> hitboxes;
    private final Map<String, Integer> indexByName;
    private final boolean keepEntityBox;
    private final boolean serverSync;
    private final int reportIntervalTicks;
    private final int poseTimeoutTicks;
    private final float maxReach;
    private final float maxHalfExtent;

    private AzHitboxSet(Builder builder) {
        // Taking a copy means later changes to the builder do not reach a set already built.
        this.hitboxes = List.copyOf(builder.hitboxes);
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < this.hitboxes.size(); i++) {
            // Names must be unique because indexOf maps each name to exactly one index.
            if (map.put(this.hitboxes.get(i).name(), i) != null) {
                throw new IllegalArgumentException("Duplicate hitbox name: " + this.hitboxes.get(i).name());
            }
        }
        this.indexByName = Collections.unmodifiableMap(map);
        this.keepEntityBox = builder.keepEntityBox;
        this.serverSync = builder.serverSync;
        this.reportIntervalTicks = builder.reportIntervalTicks;
        this.poseTimeoutTicks = builder.poseTimeoutTicks;
        this.maxReach = builder.maxReach;
        this.maxHalfExtent = builder.maxHalfExtent;
    }

    /** Starts a new builder. */
    public static Builder builder() {
        return new Builder();
    }

    /** The number of hitboxes in the set. */
    public int size() {
        return hitboxes.size();
    }

    /** Whether the set holds no boxes at all. */
    public boolean isEmpty() {
        return hitboxes.isEmpty();
    }

    /** The hitbox at {@code index}. */
    public AzHitbox get(int index) {
        return hitboxes.get(index);
    }

    /** The boxes in index order. */
    public List<AzHitbox> hitboxes() {
        return hitboxes;
    }

    /** The index of the hitbox named {@code name}, or {@code -1} if absent. */
    public int indexOf(String name) {
        Integer index = indexByName.get(name);
        return index == null ? -1 : index;
    }

    /** The hitbox named {@code name}, or {@code null} if absent. */
    @Nullable
    public AzHitbox byName(String name) {
        int index = indexOf(name);
        return index < 0 ? null : hitboxes.get(index);
    }

    /**
     * Whether the vanilla entity box stays live alongside the hitboxes.
     * Default {@code false}.
     */
    public boolean keepEntityBox() {
        return keepEntityBox;
    }

    /** Whether the set is synced with the server; {@code false} after {@link Builder#clientOnly()}. Default {@code true}. */
    public boolean serverSync() {
        return serverSync;
    }

    /** The report interval in ticks. Default {@code 2}. */
    public int reportIntervalTicks() {
        return reportIntervalTicks;
    }

    /** The pose timeout in ticks. Default {@code 10}. */
    public int poseTimeoutTicks() {
        return poseTimeoutTicks;
    }

    /** The maximum per-side hitbox half extent, in blocks. Default {@code 4}. */
    public float maxHalfExtent() {
        return maxHalfExtent;
    }

    /**
     * The reach used for this set: the value configured via
     * {@link Builder#maxReach(float)} when positive, otherwise an
     * entity-size heuristic.
     */
    public double resolveMaxReach(Entity entity) {
        if (maxReach > 0) {
            return maxReach;
        }
        // Three times the larger of the entity's width and height, at least 4 blocks.
        return Math.max(4.0, 3.0 * Math.max(entity.m_20205_(), entity.m_20206_()));
    }

    /** Fluent builder for {@link AzHitboxSet}. */
    public static final class Builder {

        private final List<AzHitbox> hitboxes = new ArrayList<>();
        private boolean keepEntityBox = false;
        private boolean serverSync = true;
        private int reportIntervalTicks = 2;
        private int poseTimeoutTicks = 10;
        /**
         * A negative value means unset; any value of 0 or below makes resolveMaxReach use the
         * heuristic.
         */
        private float maxReach = -1f;
        private float maxHalfExtent = 4f;

        private Builder() {}

        /** Adds a default hitbox for {@code bone}. */
        public Builder add(String bone) {
            return add(AzHitbox.builder(bone).build());
        }

        /** Adds a hitbox for {@code bone}, configured by {@code configure}. */
        public Builder add(String bone, UnaryOperator<AzHitbox.Builder> configure) {
            return add(configure.apply(AzHitbox.builder(bone)).build());
        }

        /** Adds a hitbox named {@code name} for {@code bone}, configured by {@code configure}. */
        public Builder add(String name, String bone, UnaryOperator<AzHitbox.Builder> configure) {
            return add(configure.apply(AzHitbox.builder(name, bone)).build());
        }

        /** Adds a fully-built hitbox. The index assigned is its add order. */
        public Builder add(AzHitbox hitbox) {
            // Checked on every add, so building a set with a 65th hitbox fails here instead of at
            // build().
            if (hitboxes.size() >= MAX_HITBOXES) {
                throw new IllegalStateException("An AzHitboxSet can hold at most " + MAX_HITBOXES + " hitboxes");
            }
            hitboxes.add(hitbox);
            return this;
        }

        /** Keep the vanilla entity box live alongside the hitboxes. Default {@code false}. */
        public Builder keepEntityBox(boolean keep) {
            this.keepEntityBox = keep;
            return this;
        }

        /** Declares the set client-only (no server sync). */
        public Builder clientOnly() {
            this.serverSync = false;
            return this;
        }

        /** Ticks between reports, at least 1. Default {@code 2}. */
        public Builder reportInterval(int ticks) {
            // Values below 1 are raised to 1, so 0 or negative input never gives a zero interval.
            this.reportIntervalTicks = Math.max(1, ticks);
            return this;
        }

        /** Pose timeout in ticks, at least 1. Default {@code 10}. */
        public Builder poseTimeout(int ticks) {
            this.poseTimeoutTicks = Math.max(1, ticks);
            return this;
        }

        /**
         * Fixes the reach for this set, in blocks. Unset (the default), a
         * size heuristic is resolved at query time instead.
         */
        public Builder maxReach(float blocks) {
            this.maxReach = blocks;
            return this;
        }

        /** The maximum per-side hitbox half extent, in blocks. Default {@code 4}. */
        public Builder maxHalfExtent(float blocks) {
            this.maxHalfExtent = blocks;
            return this;
        }

        /** Builds the immutable set. */
        public AzHitboxSet build() {
            return new AzHitboxSet(this);
        }
    }
}

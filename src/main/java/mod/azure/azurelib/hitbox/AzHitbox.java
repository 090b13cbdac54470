package mod.azure.azurelib.hitbox;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The immutable definition of one hitbox: its name, the bone it is fitted to, its
 * {@link AzHitboxRole role}, the multiplier applied to damage it takes and free-form tags.
 * Built through {@link #builder(String)} or {@link #builder(String, String)}.
 */
public final class AzHitbox {

    private final String name;
    private final String bone;
    private final AzHitboxRole role;
    private final float damageMultiplier;
    private final Set<String> tags;

    private AzHitbox(Builder builder) {
        // Name and bone are stored without null or emptiness checks.
        this.name = builder.name;
        this.bone = builder.bone;
        this.role = builder.role;
        this.damageMultiplier = builder.damageMultiplier;
        // The copy is immutable and independent of the builder. Later builder calls do not change
        // this hitbox, and one builder can build several.
        this.tags = Set.copyOf(builder.tags);
    }

    /** Starts a hitbox for {@code bone}, named after the bone. */
    public static Builder builder(String bone) {
        // The single-argument form reuses the bone name as the hitbox name.
        return new Builder(bone, bone);
    }

    /** Starts a hitbox named {@code name} for {@code bone}. */
    public static Builder builder(String name, String bone) {
        return new Builder(name, bone);
    }

    /** The name, unique within its {@link AzHitboxSet}. */
    public String name() {
        return name;
    }

    /** The name of the bone the box is fitted to. */
    public String bone() {
        return bone;
    }

    /** The role. Default {@link AzHitboxRole#COMBAT}. */
    public AzHitboxRole role() {
        return role;
    }

    /** Shortcut for {@code role().isPickable()}. */
    public boolean isPickable() {
        return role.isPickable();
    }

    /** Shortcut for {@code role().blocksProjectiles()}. */
    public boolean blocksProjectiles() {
        return role.blocksProjectiles();
    }

    /** The factor applied to damage that lands on this box. Default {@code 1}. */
    public float damageMultiplier() {
        return damageMultiplier;
    }

    /** Whether the box carries {@code tag}. */
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /** Fluent builder for {@link AzHitbox}. */
    public static final class Builder {

        private final String name;
        private final String bone;
        private AzHitboxRole role = AzHitboxRole.COMBAT;
        /**
         * The default multiplier of 1 leaves damage unchanged.
         */
        private float damageMultiplier = 1f;
        /**
         * A hash set collapses duplicate tags and keeps no order.
         */
        private final Set<String> tags = new HashSet<>();

        private Builder(String name, String bone) {
            this.name = name;
            this.bone = bone;
        }

        /** Sets the role. Default {@link AzHitboxRole#COMBAT}. */
        public Builder role(AzHitboxRole role) {
            this.role = role;
            return this;
        }

        /** Sets the damage multiplier. Default {@code 1}. */
        public Builder damageMultiplier(float multiplier) {
            // No range check is made. Zero or negative multipliers are stored as given.
            this.damageMultiplier = multiplier;
            return this;
        }

        /** Adds tags. */
        public Builder tags(String... tags) {
            // List.of throws NullPointerException on a null tag, so a bad tag fails here rather
            // than at build.
            this.tags.addAll(List.of(tags));
            return this;
        }

        /** Builds the immutable hitbox. */
        public AzHitbox build() {
            return new AzHitbox(this);
        }
    }
}

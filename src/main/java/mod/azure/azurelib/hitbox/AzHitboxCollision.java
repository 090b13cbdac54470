package mod.azure.azurelib.hitbox;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Hooks that let vanilla's entity hit tests grade against hitboxes instead of
 * (or in addition to) the entity's bounding box. A query is opened with
 * {@link #begin}, each tested entity is registered through
 * {@link #captureCandidate}, and the box tests are rerouted to {@link #clip}
 * and {@link #contains}. Projectile queries are closed by
 * {@link #finishProjectileQuery}.
 *
 * <p>All state is per-thread; the next {@link #begin} resets it.
 */
public final class AzHitboxCollision {

    private AzHitboxCollision() {
        throw new UnsupportedOperationException();
    }

    /** Which hitboxes a query sees. */
    public enum Query {
        PICK((hitbox) -> hitbox.isPickable()),
        PROJECTILE((hitbox) -> hitbox.blocksProjectiles());

        private final Predicate<AzHitbox> filter;

        Query(Predicate<AzHitbox> filter) {
            this.filter = filter;
        }

        public Predicate<AzHitbox> filter() {
            return filter;
        }
    }

    /**
     * Each thread gets its own Context, so queries on separate threads do not see each other's
     * candidate or hits.
     */
    private static final ThreadLocal<Context> CONTEXT = ThreadLocal.withInitial(Context::new);

    private static final class Context {

        Query query = Query.PICK;
        /** The candidate currently being tested — set by {@link #captureCandidate}. */
        @Nullable
        Entity candidate;
        /** Per-query hitbox hits, read back by {@link #finishProjectileQuery}. */
        final Map<Entity, AzHitboxHit> hits = new IdentityHashMap<>();
    }

    /** Opens a query: sets its kind and clears the candidate and recorded hits. */
    public static void begin(Query query) {
        Context ctx = CONTEXT.get();
        ctx.query = query;
        ctx.candidate = null;
        ctx.hits.clear();
    }

    /**
     * Broadphase that widens {@code area} by {@link AzHitboxes#maxOverhang()}
     * so hitboxes sticking out of an entity's box still make their owner a
     * candidate. An entity is kept when its bounding box or its hitboxes'
     * world bounds intersect {@code area}.
     */
    public static List<Entity> findCandidates(AABB area, SearchFunction search) {
        double overhang = AzHitboxes.maxOverhang();
        // With no overhang the plain search already gives the exact answer, so no re-test is
        // needed.
        if (overhang <= 0) {
            return search.search(area);
        }
        // Search the widened area, then re-test each result against the
        // original area using its entity box or, failing that, its hitbox bounds.
        List<Entity> found = search.search(area.m_82400_(overhang));
        ArrayList<Entity> result = new ArrayList<>(found.size());
        for (Entity entity : found) {
            // The cheap entity-box test runs first; hitbox world bounds are computed only for
            // entities it rejects.
            if (entity.m_20191_().m_82381_(area)) {
                result.add(entity);
                continue;
            }
            AzHitboxState state = AzHitboxes.getLiveState(entity);
            if (state != null) {
                AABB bounds = state.worldBounds(entity);
                if (bounds != null && bounds.m_82381_(area)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    @FunctionalInterface
    public interface SearchFunction {

        List<Entity> search(AABB area);
    }

    /**
     * Registers {@code candidate} for the next box-test hook and returns its
     * {@code boundingBox} untouched.
     */
    public static AABB captureCandidate(Entity candidate, AABB boundingBox) {
        // Only the most recent candidate is kept, so each box-test hook must follow its own
        // captureCandidate call.
        CONTEXT.get().candidate = candidate;
        return boundingBox;
    }

    /**
     * Raycast reroute for the candidate's box test ({@code inflated} is the
     * candidate's box as inflated by the caller). Entities without active
     * hitboxes fall through to {@code vanilla}. Otherwise the matching
     * hitboxes are raycast; when {@link AzHitboxSet#keepEntityBox()} is set,
     * {@code vanilla} also runs and the nearer intersection wins.
     */
    public static Optional<Vec3> clip(AABB inflated, Vec3 from, Vec3 to, Supplier<Optional<Vec3>> vanilla) {
        Context ctx = CONTEXT.get();
        AzHitboxState state = collidableState(ctx);
        if (state == null) {
            return vanilla.get();
        }
        Entity candidate = ctx.candidate;
        // The caller's inflation margin is applied to every hitbox, so a hitbox test is as lenient
        // as the vanilla test.
        double inflate = inflationOf(candidate, inflated);
        Optional<AzHitboxHit> hit = AzHitboxes.raycast(candidate, from, to, inflate, false, ctx.query.filter());
        boolean keepEntityBox = state.set().keepEntityBox();
        if (hit.isEmpty()) {
            // Miss: the entity box may still cover the segment when it is kept.
            ctx.hits.remove(ctx.candidate);
            return keepEntityBox ? vanilla.get() : Optional.empty();
        }
        Vec3 location = hit.get().location();
        if (keepEntityBox) {
            Optional<Vec3> boxHit = vanilla.get();
            // The nearer intersection wins; both tests measure from the same origin.
            if (boxHit.isPresent() && from.m_82557_(boxHit.get()) < from.m_82557_(location)) {
                // When the entity box wins, no hitbox hit is left for finishProjectileQuery to
                // convert.
                ctx.hits.remove(candidate);
                return boxHit;
            }
        }
        ctx.hits.put(candidate, hit.get());
        return Optional.of(location);
    }

    /**
     * Containment reroute for the candidate's box test. Entities without
     * active hitboxes fall through to {@code vanilla}. Otherwise
     * {@code point} counts as contained when a hitbox matching the query
     * covers it within the inflation margin, or, with
     * {@link AzHitboxSet#keepEntityBox()} set, when {@code vanilla} says so.
     */
    public static boolean contains(AABB inflated, Vec3 point, BooleanSupplier vanilla) {
        Context ctx = CONTEXT.get();
        AzHitboxState state = collidableState(ctx);
        if (state == null) {
            return vanilla.getAsBoolean();
        }
        Entity candidate = ctx.candidate;
        double inflate = inflationOf(candidate, inflated);
        AzOrientedBox[] boxes = state.worldBoxes(candidate);
        // The first matching box in index order wins, so lower indices take priority when boxes
        // overlap.
        for (int i = 0; i < boxes.length; i++) {
            AzHitbox hitbox = state.set().get(i);
            // A null slot is a box with no world pose and is skipped.
            if (boxes[i] != null && ctx.query.filter().test(hitbox) && boxes[i].inflate(inflate).contains(point)) {
                ctx.hits.put(candidate, new AzHitboxHit(candidate, hitbox, i, boxes[i], point));
                return true;
            }
        }
        // No hitbox covers the point: fall back to the entity box only when it is kept.
        return state.set().keepEntityBox() && vanilla.getAsBoolean();
    }

    /**
     * Closes a projectile query: converts the hitbox hit recorded for
     * {@code result}'s entity, if any, into an {@link EntityHitResult} at the
     * hit location. On the server the hit is also recorded with
     * {@link AzHitboxDamageTracker}.
     */
    @Nullable
    public static EntityHitResult finishProjectileQuery(@Nullable EntityHitResult result, Entity projectile) {
        Context ctx = CONTEXT.get();
        // Clearing the candidate here keeps later box tests outside a query from being rerouted.
        ctx.candidate = null;
        if (result == null) {
            ctx.hits.clear();
            return null;
        }
        // Only the entity that vanilla finally picked is looked up; hits stored for other
        // candidates are discarded.
        AzHitboxHit hit = ctx.hits.get(result.m_82443_());
        ctx.hits.clear();
        if (hit == null) {
            return result;
        }
        // Claims are recorded only on the logical server; client-side queries produce the result
        // and nothing more.
        if (!projectile.m_9236_().m_5776_()) {
            AzHitboxDamageTracker.recordProjectileHit(projectile, hit);
        }
        return new EntityHitResult(result.m_82443_(), hit.location());
    }

    /** The candidate's active state, or {@code null} if nothing applies. */
    @Nullable
    private static AzHitboxState collidableState(Context ctx) {
        Entity candidate = ctx.candidate;
        if (candidate == null) {
            return null;
        }
        AzHitboxState state = AzHitboxes.getLiveState(candidate);
        if (state == null || !AzHitboxes.hasActive(candidate, state, ctx.query.filter())) {
            return null;
        }
        return state;
    }

    /**
     * How far {@code inflated} grew per side beyond the candidate's bounding
     * box, measured on the X axis; never negative.
     */
    private static double inflationOf(Entity candidate, AABB inflated) {
        // Half the width difference is the per-side growth: a 0.6 box inflated to 1.0 gives 0.2. A
        // shrunken box gives 0.
        double inflate = (inflated.m_82362_() - candidate.m_20191_().m_82362_()) * 0.5;
        return Math.max(0.0, inflate);
    }
}

// Stand-in for Minecraft's Level (host type, not available here): side, game time, entities by id and a set of solid
// full blocks that rays really clip against.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A world. */
public class Level {

    /** Whether this is the client's level. */
    public boolean f_46443_;
    /** Game time in ticks. */
    public long gameTime;

    private final Map<Integer, Entity> entities = new HashMap<>();
    private final Set<List<Integer>> solidBlocks = new HashSet<>();

    /** A level on the client ({@code true}) or the server side. */
    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** Whether this is the client's level. */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** Game time in ticks. */
    public long m_46467_() {
        return gameTime;
    }

    /** Adds {@code entity} so it can be found by id; returns it. */
    public <T extends Entity> T addEntity(T entity) {
        entities.put(entity.m_19879_(), entity);
        return entity;
    }

    /** The entity with {@code id}, or null. */
    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    /** Makes the block at (x, y, z) a solid full cube. */
    public void addSolidBlock(int x, int y, int z) {
        solidBlocks.add(List.of(x, y, z));
    }

    /**
     * Walks the blocks along the context's segment and returns a BLOCK hit where it first enters a solid block (its start
     * point when it starts inside one), else a MISS at the end point.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        // Ignores the context's block, fluid and entity: only cells added by addSolidBlock stop
        // the ray, each as a full cube. The game tests each block's shape of the chosen kind and
        // can also stop on fluids.
        Vec3 from = context.from;
        Vec3 to = context.to;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] stride = new double[3];
        for (var axis = 0; axis < 3; axis++) {
            step[axis] = (int) Math.signum(delta[axis]);
            // Moving down an axis from exactly a block face starts in the block below that face.
            cell[axis] = step[axis] < 0 ? (int) Math.ceil(start[axis]) - 1 : (int) Math.floor(start[axis]);
            stride[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / delta[axis]);
            var boundary = step[axis] > 0 ? cell[axis] + 1 : cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : (boundary - start[axis]) / delta[axis];
        }
        double t = 0;
        while (true) {
            if (solidBlocks.contains(List.of(cell[0], cell[1], cell[2]))) {
                return new BlockHitResult(from.m_82549_(new Vec3(delta[0], delta[1], delta[2]).m_82490_(t)));
            }
            var axis = next[0] <= next[1] ? (next[0] <= next[2] ? 0 : 2) : (next[1] <= next[2] ? 1 : 2);
            if (next[axis] > 1) return BlockHitResult.miss(to);
            t = next[axis];
            cell[axis] += step[axis];
            next[axis] += stride[axis];
        }
    }
}

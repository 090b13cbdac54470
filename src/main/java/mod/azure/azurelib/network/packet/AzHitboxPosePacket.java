package mod.azure.azurelib.network.packet;

import java.util.function.Supplier;

import mod.azure.azurelib.hitbox.AzHitboxSync;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * A client's report of the hitbox pose it fitted for one entity: the reference yaw, which boxes are active and the
 * pose data of the active boxes, handed to {@link AzHitboxSync#acceptReport} on the server.
 *
 * @param entityId     the numeric id of the entity the pose belongs to
 * @param referenceYaw the yaw the local poses were fitted against
 * @param active       one flag per box of the entity's hitbox set
 * @param data         the poses of the active boxes, in index order
 */
public record AzHitboxPosePacket(int entityId, float referenceYaw, boolean[] active, float[] data) {

    /** Writes this packet to {@code buf}. */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeFloat(referenceYaw);
        // Each length is written ahead of its values so decode can size its arrays. Nothing here
        // ties the data length to the number of active flags.
        buf.m_130130_(active.length);
        for (boolean flag : active) {
            buf.writeBoolean(flag);
        }
        buf.m_130130_(data.length);
        for (float value : data) {
            buf.writeFloat(value);
        }
    }

    /** Reads a packet written by {@link #encode}. */
    public static AzHitboxPosePacket decode(FriendlyByteBuf buf) {
        // Must read fields in exactly the order encode writes them: id, yaw, flag count, flags,
        // value count, values.
        int entityId = buf.m_130242_();
        float referenceYaw = buf.readFloat();
        boolean[] active = new boolean[buf.m_130242_()];
        for (int i = 0; i < active.length; i++) {
            active[i] = buf.readBoolean();
        }
        float[] data = new float[buf.m_130242_()];
        for (int i = 0; i < data.length; i++) {
            data[i] = buf.readFloat();
        }
        return new AzHitboxPosePacket(entityId, referenceYaw, active, data);
    }

    /** Server side: looks the entity up in the sender's level and hands the report to {@link AzHitboxSync}. */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued so that the entity lookup and acceptReport run on the server thread, not the
        // network thread.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // Without a sending player there is no level to look the entity up in, so the report
            // is dropped.
            if (sender == null) return;
            Entity entity = sender.m_9236_().m_6815_(entityId);
            if (entity != null) AzHitboxSync.acceptReport(sender, entity, referenceYaw, active, data);
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}

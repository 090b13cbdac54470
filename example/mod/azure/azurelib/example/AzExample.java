package mod.azure.azurelib.example;

import dev.tocraft.walkers.api.model.EntityUpdaters;

import java.util.UUID;

import mod.azure.azurelib.AzureLib;
import mod.azure.azurelib.animation.AzAnimator;
import mod.azure.azurelib.animation.AzAnimatorAccessor;
import mod.azure.azurelib.compat.bettercombat.AzBetterCombatAnimations;
import mod.azure.azurelib.compat.morph.AzMorphCompat;
import mod.azure.azurelib.hitbox.AzHitboxClientAccess;
import mod.azure.azurelib.hitbox.AzHitboxHolder;
import mod.azure.azurelib.hitbox.AzHitboxSet;
import mod.azure.azurelib.hitbox.AzHitboxSync;
import mod.azure.azurelib.hitbox.AzHitboxes;
import mod.azure.azurelib.render.entity.AzEntityRenderer;
import mod.azure.azurelib.render.item.AzItemRenderer;
import mod.azure.azurelib.render.item.AzItemRendererRegistry;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Plays the host for one run: loads the mod beside Better Combat, GeckoLib and Walkers, then lets each of the three
 * hooks the mod connects fire once and prints what reached the mod.
 */
public final class AzExample {

    /**
     * Built directly rather than registered; the client player and the server player below share
     * this one type.
     */
    private static final EntityType<LivingEntity> PLAYER = new EntityType<>(new ResourceLocation("minecraft", "player"), 32, 0.6f, 1.8f);
    /**
     * This one instance keys the renderer, the morph handler and the updater looked up below, and
     * both drakes are built with it.
     */
    private static final EntityType<Drake> DRAKE = BuiltInRegistries.f_256780_.register(
        new ResourceLocation("example", "drake"), new EntityType<>(new ResourceLocation("example", "drake"), 5, 0.6f, 2f));

    private AzExample() {}

    /** Runs the example. */
    public static void main(String[] args) throws ReflectiveOperationException {
        // The loader: the other mods are present, and it constructs the class annotated @Mod.
        for (String modId : new String[] { "bettercombat", "geckolib", "walkers" }) ModList.get().setLoaded(modId, true);
        // The id is read from the annotation, the way the loader would read it.
        System.out.println("loading @Mod(\"" + AzureLib.class.getAnnotation(Mod.class).value() + "\")");
        // Reflection plays the loader's part. On the client dist the constructor also adds the
        // tick hook, and it adds the Better Combat listener because bettercombat is marked loaded
        // above.
        AzureLib.class.getDeclaredConstructor().newInstance();

        Level clientLevel = new Level(true);
        Level serverLevel = new Level(false);
        Minecraft.m_91087_().f_91073_ = clientLevel;
        LocalPlayer local = new LocalPlayer(PLAYER, clientLevel);
        ServerPlayer server = new ServerPlayer(PLAYER, serverLevel);
        server.m_20343_(0, 0, 6);
        server.yaw = 180;
        // Connected before anything is sent, so the hitbox report below is handled for this
        // player.
        AzureLib.NETWORK.connect(server);

        // Walkers: the drake renders with an AzEntityRenderer, so the next client tick hooks its shape updater.
        Minecraft.m_91087_().m_91290_().azurelib$getRenderers().put(DRAKE, new AzEntityRenderer<Drake>() {});
        AzMorphCompat.register(DRAKE, (shape, context) -> System.out.printf(
            "morph handler: %s at x=%.1f, moved %.1f, on ground %b, tick %d%n",
            shape.m_6095_(), shape.m_20185_(), context.deltaX(), context.isOnGround(), context.morphTicks()));
        // Only the END phase reaches the morph hook, because the AzureLib listener ignores every
        // other phase.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        local.f_19854_ = 2;
        local.m_20343_(2.5, 0, 0);
        local.m_6853_(true);
        // Relies on the tick above having already hooked the drake's updater.
        EntityUpdaters.getUpdater(DRAKE).update(local, new Drake(clientLevel));

        // Better Combat: an attack with an animated sword plays the resolved animation on the stack's animator.
        Item sword = new Item();
        AzItemRendererRegistry.register(sword, new AzItemRenderer() {});
        // The animation name is built from the attack's combo count.
        AzBetterCombatAnimations.register(sword, attack -> "slash_" + attack.comboCount());
        ItemStack stack = new ItemStack(sword);
        stack.tag = new CompoundTag();
        // The az_id must be in the tag before the animator is set. Otherwise the accessor keeps
        // the animator by this stack's identity instead of by id.
        stack.tag.m_128362_("az_id", UUID.randomUUID());
        AzAnimatorAccessor.set(stack, new AzAnimator<>());
        BetterCombatClientEvents.ATTACK_START.invoke(local, new AttackHand(stack, 1));
        // Found by the stack's id, so this is the same animator the attack listener played on.
        AzAnimator<Object, ItemStack> animator = AzAnimatorAccessor.getOrNull(stack);
        System.out.println("better_combat controller plays: " + animator.currentAnimation("better_combat"));

        // Hitboxes: the client fits the drake's head, reports it, and the server's raycast finds the reported box.
        Drake seen = clientLevel.addEntity(new Drake(clientLevel));
        Drake drake = new Drake(serverLevel);
        // The server drake takes the client drake's id, so both stand for one entity.
        drake.id = seen.id;
        serverLevel.addEntity(drake);
        var state = AzHitboxes.getOrCreateState(seen);
        AzHitboxClientAccess.setBox(state, 0, 0, 1.5f, 2, 0.4f, 0.4f, 0.4f, 0, 0, 0, 1);
        // Committed before the report is built from the same state.
        AzHitboxClientAccess.commit(state, seen, clientLevel.m_46467_(), seen.f_20883_);
        AzureLib.NETWORK.sendToServer(AzHitboxSync.buildReport(seen, state));
        var eye = server.m_146892_();
        // The server tests this ray against the boxes the client reported, not against a pose of
        // its own.
        AzHitboxes.raycast(drake, eye, eye.m_82549_(server.m_20252_(1).m_82490_(8))).ifPresentOrElse(
            hit -> System.out.printf("server raycast hits the reported '%s' box (center %s) %.2f blocks from the eye%n",
                hit.hitbox().name(), hit.box().center(), Math.sqrt(hit.location().m_82557_(eye))),
            () -> System.out.println("server raycast misses"));
    }

    /** An animated creature with one hitbox, its head, held out in front. */
    private static final class Drake extends LivingEntity implements AzHitboxHolder {
        private static final AzHitboxSet HITBOXES = AzHitboxSet.builder().add("head").build();

        Drake(Level level) {
            super(DRAKE, level);
        }

        @Override
        public AzHitboxSet getHitboxSet() {
            return HITBOXES;
        }
    }
}

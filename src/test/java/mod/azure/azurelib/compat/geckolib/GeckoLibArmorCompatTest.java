/*
 * Checks GeckoLibArmorCompat against a host mod list whose GeckoLib flag can be flipped.
 * getArmorModel returns an item's GeoArmorRenderer only when GeckoLib counts as loaded and the
 * item's armor model is that renderer. renderArmorPiece passes the wearer, stack, slot, pose,
 * light and overlay to that renderer. The compat caches the loaded answer in a static field, so
 * each test sets the flag and clears the cache, and cleanup does so again to keep answers from
 * leaking between tests.
 */
package mod.azure.azurelib.compat.geckolib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.IArmorItemExtension;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

class GeckoLibArmorCompatTest {
    private final LivingEntity wearer = new LivingEntity(new EntityType<>(new ResourceLocation("test", "wearer"), 8, 0.6f, 1.8f), new Level(true));
    private final HumanoidModel<LivingEntity> vanilla = new HumanoidModel<>();
    private final GeoArmorRenderer<Object> renderer = new GeoArmorRenderer<>();
    /**
     * An armor item whose armor model is the GeoArmorRenderer itself.
     */
    private final ItemStack geoArmor = new ItemStack(new ArmorItem(renderer));

    @AfterEach
    void unloadGeckoLib() throws ReflectiveOperationException {
        // Runs after every test, so the next one starts with GeckoLib unloaded and no cached
        // answer.
        setGeckoLibLoaded(false);
    }

    @Test
    void withGeckoLibTheItemsGeoArmorRendererIsFoundAndDrawn() throws ReflectiveOperationException {
        setGeckoLibLoaded(true);
        assertSame(renderer, GeckoLibArmorCompat.getArmorModel(wearer, geoArmor, EquipmentSlot.CHEST, vanilla));
        // An item whose armor model is a plain HumanoidModel yields null even with GeckoLib
        // loaded.
        assertNull(GeckoLibArmorCompat.getArmorModel(wearer, new ItemStack(new ArmorItem(new HumanoidModel<>())), EquipmentSlot.CHEST, vanilla));

        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_(1, 2, 3);
        // renderer.f_102810_ is passed as the part to draw, along with light 15 and overlay 7.
        GeckoLibArmorCompat.renderArmorPiece(renderer, wearer, geoArmor, EquipmentSlot.CHEST, renderer.f_102810_, poseStack, 15, 7);
        assertSame(wearer, renderer.currentEntity);
        assertSame(geoArmor, renderer.currentStack);
        assertEquals(EquipmentSlot.CHEST, renderer.currentSlot);
        // For the CHEST slot only armorBody is shown, and the piece is drawn once.
        assertEquals(Set.of("armorBody"), renderer.shownBones);
        assertEquals(1, renderer.drawCount);
        // The renderer drew with the stack's current top matrix.
        assertEquals(poseStack.m_85850_().m_252922_(), renderer.lastPose);
        assertEquals(15, renderer.lastLight);
        assertEquals(7, renderer.lastOverlay);
    }

    @Test
    void withoutGeckoLibNothingIsFoundOrDrawn() throws ReflectiveOperationException {
        setGeckoLibLoaded(false);
        assertNull(GeckoLibArmorCompat.getArmorModel(wearer, geoArmor, EquipmentSlot.CHEST, vanilla));
        // With GeckoLib unloaded, the call draws nothing and leaves the renderer's entity unset.
        GeckoLibArmorCompat.renderArmorPiece(renderer, wearer, geoArmor, EquipmentSlot.CHEST, renderer.f_102810_, new PoseStack(), 15, 7);
        assertNull(renderer.currentEntity);
        assertEquals(0, renderer.drawCount);
    }

    /** Sets the host's mod list and clears the compat's cached answer, as a fresh game start would. */
    private static void setGeckoLibLoaded(boolean loaded) throws ReflectiveOperationException {
        // The flag is flipped before the cache is cleared, so the next check reads the new value.
        ModList.get().setLoaded(GeckoLibArmorCompat.MOD_ID, loaded);
        var cache = GeckoLibArmorCompat.class.getDeclaredField("isLoaded");
        cache.setAccessible(true);
        // The field is static, so the instance argument is null, and setting the cache to null
        // drops the stored answer.
        cache.set(null, null);
    }

    /** An armor item with its own armor model. */
    private static final class ArmorItem extends Item implements IArmorItemExtension {
        private final HumanoidModel<?> model;

        ArmorItem(HumanoidModel<?> model) {
            this.model = model;
        }

        @Override
        public Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
            // Returns the model given at construction, whatever the wearer, stack or slot.
            return model;
        }
    }
}

/*
 * Checks that the client platform helper from Services lets an armor item's own
 * IArmorItemExtension texture and model replace the defaults it is given. A plain item gets the
 * passed default texture back, and the original model it was handed, here null.
 */
package mod.azure.azurelib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.IArmorItemExtension;

import org.junit.jupiter.api.Test;

class NeoForgeClientPlatformHelperTest {
    /**
     * One shared instance, so assertSame can check the helper returns the item's model itself and
     * not an equal one.
     */
    private static final HumanoidModel<LivingEntity> OWN_MODEL = new HumanoidModel<>();

    /**
     * The wearer lives on a client level; the helper's calls take it but the item here ignores it.
     */
    private final LivingEntity wearer = new LivingEntity(new EntityType<>(new ResourceLocation("test", "wearer"), 8, 0.6f, 1.8f), new Level(true));

    @Test
    void anItemsOwnArmorTextureAndModelWinOverTheDefaults() {
        var helper = Services.clientPlatform();
        var own = new ItemStack(new OwnArmorItem());
        // The overlay type passed to the helper reaches the item, which builds "test:own_" +
        // "overlay" + ".png" from it.
        assertEquals("test:own_overlay.png", helper.getArmorTexture(wearer, own, EquipmentSlot.HEAD, "default.png", "overlay"));
        // A fresh HumanoidModel is passed as the original, so only the item's own model can
        // satisfy assertSame.
        assertSame(OWN_MODEL, helper.getArmorModel(wearer, own, EquipmentSlot.HEAD, new HumanoidModel<>()));

        var plain = new ItemStack(new Item());
        assertEquals("default.png", helper.getArmorTexture(wearer, plain, EquipmentSlot.HEAD, "default.png", "overlay"));
        // With no model of its own, the item gets the original back, here the null that was passed
        // in.
        assertNull(helper.getArmorModel(wearer, plain, EquipmentSlot.HEAD, null));
    }

    /** An armor item with its own texture per overlay type and its own model. */
    private static final class OwnArmorItem extends Item implements IArmorItemExtension {
        @Override
        public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
            // The texture depends only on the type, so each overlay type gets its own file name.
            return "test:own_" + type + ".png";
        }

        @Override
        public Model getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
            return OWN_MODEL;
        }
    }
}

/*
 * Tests the Molang query functions that match an entity's name, equipped item ids and item tags.
 * Each test gets a living entity named Steve, holding a sword in the main hand and an apple in the
 * off hand, wrapped in an AzMolangQueryContext. Functions are evaluated inside that context's run,
 * as animation code does; the last test shows that outside such a context a name query yields
 * zero. Arguments are passed as Molang strings built by args.
 */
package mod.azure.azurelib.animation.molang.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.runtime.AzMolangString;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class AzQueryFunctionsTest {

	/**
	 * Registering each item gives it the id that the id-matching queries compare against.
	 */
	private static final Item SWORD = BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", "iron_sword"), new Item());
	private static final Item APPLE = BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft", "apple"), new Item());

	static {
		// Only the sword carries the swords tag; no item is given an axes tag, so any query naming
		// axes can match only through swords.
		SWORD.tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "swords")));
	}

	private final LivingEntity steve = new LivingEntity(new EntityType<>(new ResourceLocation("minecraft", "zombie"), 8, 0.6F, 1.95F), new Level(false));
	private final MolangQueryContext context = new AzMolangQueryContext(steve);

	{
		// These are instance fields and an instance initializer, so under JUnit's default per-test
		// instances the off-hand change in one test does not leak into another.
		steve.name = "Steve";
		steve.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(SWORD));
		steve.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(APPLE));
	}

	private static IValue[] args(String... texts) {
		IValue[] values = new IValue[texts.length];
		for (int i = 0; i < texts.length; i++)
			values[i] = new AzMolangString(texts[i]);
		return values;
	}

	/** Evaluates {@code function} the way the animation code does: inside the animatable's context. */
	private double eval(IValue function) {
		// A one-element array lets the lambda hand its result back, since a lambda cannot assign a
		// local variable.
		double[] result = new double[1];
		context.run(() -> result[0] = function.get());
		return result[0];
	}

	@Test
	void matchesEntityNameAndMainHandItemId() throws Exception {
		assertEquals(1, eval(new IsNameAny(args("Alex", "Steve", "Herobrine"), "query.is_name_any")));
		// Matching is case-sensitive: "steve" does not match the name "Steve".
		assertEquals(0, eval(new IsNameAny(args("steve"), "query.is_name_any")));
		// The first argument names the slot, and ids are read only from the third argument on; the
		// iron sword id in fourth place matches the main hand.
		assertEquals(1, eval(new IsItemNameAny(args("main_hand", "unused", "minecraft:apple", "minecraft:iron_sword"), "query.is_item_name_any")));
		// The second argument is never an id.
		assertEquals(0, eval(new IsItemNameAny(args("main_hand", "minecraft:iron_sword", "minecraft:apple"), "query.is_item_name_any")));
	}

	@Test
	void matchesAnyOrAllTagsWithAndWithoutHash() throws Exception {
		// A leading # on a tag is optional; axes misses, but swords matches, so any-tag gives 1.
		assertEquals(1, eval(new EquippedItemAnyTag(args("main_hand", "#minecraft:axes", "minecraft:swords"), "query.equipped_item_any_tag")));
		assertEquals(0, eval(new EquippedItemAnyTag(args("main_hand", "minecraft:axes"), "query.equipped_item_any_tag")));
		assertEquals(1, eval(new EquippedItemAllTags(args("main_hand", "#minecraft:swords"), "query.equipped_item_all_tags")));
		// The sword has swords but not axes, so all-tags fails even though one tag matches.
		assertEquals(0, eval(new EquippedItemAllTags(args("main_hand", "minecraft:swords", "#minecraft:axes"), "query.equipped_item_all_tags")));
	}

	@Test
	void writesOffHandItemPathOrEmptyString() throws Exception {
		// The constant argument 1 picks the off hand, as the apple result below shows.
		GetEquippedItemName name = new GetEquippedItemName(new IValue[] { () -> 1 }, "query.get_equipped_item_name");
		MolangSlot slot = new MolangSlot();
		context.run(() -> name.evaluate(slot));
		// The written value is the id's path, without the namespace.
		assertEquals("apple", slot.string());

		// After the off-hand stack is replaced, the same function writes an empty string into the
		// slot.
		steve.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
		context.run(() -> name.evaluate(slot));
		assertEquals("", slot.string());
	}

	@Test
	void givesZeroOutsideAnAzContext() throws Exception {
		IsNameAny isName = new IsNameAny(args("Steve"), "query.is_name_any");
		// Called with no context running, the query gives 0.
		assertEquals(0, isName.get());
		double[] result = new double[1];
		// A plain MolangQueryContext, not the Az one, also gives 0.
		new MolangQueryContext().run(() -> result[0] = isName.get());
		assertEquals(0, result[0]);
	}

	@Test
	void tooFewArgumentsThrow() {
		// Only the slot and one more argument are too few, and construction already fails, with a
		// message that names the query.
		Exception error = assertThrows(Exception.class, () -> new IsItemNameAny(args("main_hand", "x"), "query.is_item_name_any"));
		assertTrue(error.getMessage().contains("query.is_item_name_any"));
	}
}

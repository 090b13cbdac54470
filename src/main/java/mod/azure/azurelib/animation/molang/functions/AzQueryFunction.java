package mod.azure.azurelib.animation.molang.functions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mod.azure.azurelib.animation.molang.AzMolangQueryContext;
import mod.azure.azurelib.core.math.IValue;
import mod.azure.azurelib.core.molang.MolangQueryContext;
import mod.azure.azurelib.core.molang.functions.query.ContextQueryFunction;
import mod.azure.azurelib.core.molang.runtime.MolangSlot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for the Minecraft-aware AzQuery molang functions. Only an {@link AzMolangQueryContext}
 * is evaluated; any other context yields 0.
 */
public abstract class AzQueryFunction extends ContextQueryFunction {

	/** Reused across invocations to read arguments without per-call allocation. */
	private final MolangSlot scratch = new MolangSlot();

	/** Cache of resolved item tags so each query resolves its tag only once. */
	private final Map<String, TagKey<Item>> tagCache = new HashMap<>();

	protected AzQueryFunction(IValue[] values, String functionName) throws Exception {
		super(values, functionName);
	}

	@Override
	protected final double evaluate(MolangQueryContext context) {
		// Subclasses never see any other context type.
		return (context instanceof AzMolangQueryContext az) ? evaluate(az) : 0;
	}

	/** Evaluates against an {@link AzMolangQueryContext}. */
	protected abstract double evaluate(AzMolangQueryContext context);

	/**
	 * Resolves argument {@code index} as an equipment slot, defaulting to {@code fallback} when the
	 * argument is missing. Unrecognised slot names resolve to {@code null}.
	 */
	@Nullable
	protected EquipmentSlot slotArg(int index, @Nullable EquipmentSlot fallback) {
		if (index >= args.length)
			return fallback;

		// The slot is shared by every call on this instance. It is copied out and cleared right
		// away so no value carries over into the next read.
		argInto(index, scratch);
		String name = scratch.string();
		double number = scratch.number();
		scratch.clear();

		// Numeric arguments use the hand encoding: 1 is the off hand, anything else the main hand.
		if (name == null)
			return (int) number == 1 ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;

		EquipmentSlot slot;
		// Locale.ROOT keeps the matching the same whatever the default locale is.
		switch (name.toLowerCase(Locale.ROOT)) {
			case "main_hand":
			case "mainhand":
			case "slot.weapon.mainhand":
				slot = EquipmentSlot.MAINHAND;
				break;
			case "off_hand":
			case "offhand":
			case "slot.weapon.offhand":
				slot = EquipmentSlot.OFFHAND;
				break;
			case "slot.armor.head":
			case "head":
				slot = EquipmentSlot.HEAD;
				break;
			case "slot.armor.chest":
			case "chest":
				slot = EquipmentSlot.CHEST;
				break;
			case "slot.armor.legs":
			case "legs":
				slot = EquipmentSlot.LEGS;
				break;
			case "slot.armor.feet":
			case "feet":
				slot = EquipmentSlot.FEET;
				break;
			// Unknown names give null, not the fallback. itemIn then returns the empty stack, so
			// callers answer 0.
			default:
				slot = null;
				break;
		}

		return slot;
	}

	/** The equipment in {@code slot}, or an empty stack if there is none. */
	protected static ItemStack itemIn(AzMolangQueryContext query, @Nullable EquipmentSlot slot) {
		LivingEntity entity = query.livingEntity();

		return entity != null && slot != null ? entity.m_6844_(slot) : ItemStack.f_41583_;
	}

	/** Whether the stack's item id equals {@code id} (e.g. {@code "minecraft:apple"}). */
	protected static boolean isItemNamed(ItemStack stack, @Nullable String id) {
		if (stack.m_41619_() || id == null)
			return false;

		ResourceLocation key = ResourceLocation.m_135820_(id);

		return key != null && key.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
	}

	/** Whether the stack carries the item tag named {@code tag} (with or without a leading {@code #}). */
	protected boolean hasItemTag(ItemStack stack, @Nullable String tag) {
		if (stack.m_41619_() || tag == null)
			return false;

		// computeIfAbsent stores nothing when the lambda returns null, so a name that gives no tag
		// is parsed again on every call. Keys are the raw strings, so "#a:b" and "a:b" get
		// separate entries, and nothing is ever evicted.
		TagKey<Item> key = tagCache.computeIfAbsent(tag, name -> {
			// A leading "#" is stripped, so "#minecraft:logs" and "minecraft:logs" name the same
			// tag.
			ResourceLocation location = ResourceLocation.m_135820_(name.startsWith("#") ? name.substring(1) : name);

			return location == null ? null : TagKey.m_203882_(Registries.f_256913_, location);
		});

		return key != null && stack.m_204117_(key);
	}

}

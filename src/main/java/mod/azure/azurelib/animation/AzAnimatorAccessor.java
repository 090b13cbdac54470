package mod.azure.azurelib.animation;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Where each animatable's animator is kept. An item stack carrying an {@code az_id} UUID in its tag keeps its
 * animator under that id, so every copy of the stack finds it. Any other animatable keeps it by identity, held
 * weakly, so an entity that is gone can be collected along with its animator.
 */
public final class AzAnimatorAccessor {
	private static final String ITEM_ID_KEY = "az_id";
	/**
	 * Held strongly. Nothing in this class removes an entry, so an animator kept by id stays for
	 * as long as the map does.
	 */
	private static final Map<UUID, AzAnimator<?, ?>> BY_ITEM_ID = new Object2ObjectOpenHashMap<>();
	/**
	 * Entities and stacks keep Object's identity equality, so a weak map keys them by identity.
	 */
	private static final Map<Object, AzAnimator<?, ?>> BY_ANIMATABLE = new WeakHashMap<>();

	private AzAnimatorAccessor() {}

	/**
	 * Returns the animator kept for an animatable.
	 *
	 * @param animatable the animatable
	 * @param <K>        the animatable's key type
	 * @param <T>        the animatable type
	 * @return the animator, or {@code null} if none was set
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	public static <K, T> AzAnimator<K, T> getOrNull(T animatable) {
		// The id decides which map is used on both get and set. A stack that gains or loses its
		// az_id after set looks in the other map and finds nothing.
		UUID itemId = itemId(animatable);
		return (AzAnimator<K, T>) (itemId != null ? BY_ITEM_ID.get(itemId)
				: BY_ANIMATABLE.get(animatable));
	}

	/**
	 * Keeps an animator for an animatable, replacing any kept before.
	 *
	 * @param animatable the animatable
	 * @param animator   the animator
	 * @param <T>        the animatable type
	 */
	public static <T> void set(T animatable, AzAnimator<?, T> animator) {
		UUID itemId = itemId(animatable);
		if (itemId != null) {
			// Every copy shares this entry, so setting through any copy replaces the animator for
			// all of them.
			BY_ITEM_ID.put(itemId, animator);
			return;
		}
		// WeakHashMap holds its values strongly. An animator that refers back to its animatable
		// therefore keeps the entry alive.
		BY_ANIMATABLE.put(animatable, animator);
	}

	@Nullable
	private static UUID itemId(Object animatable) {
		// Only item stacks can carry an id. Any other type, and a stack with no az_id in its tag,
		// gives null.
		if (animatable instanceof ItemStack stack) {
			CompoundTag tag = stack.m_41783_();
			if (tag != null && tag.m_128403_(ITEM_ID_KEY)) {
				return tag.m_128342_(ITEM_ID_KEY);
			}
		}
		return null;
	}

}

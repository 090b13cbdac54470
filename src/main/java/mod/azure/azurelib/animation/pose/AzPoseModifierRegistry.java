package mod.azure.azurelib.animation.pose;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The pose modifiers of one animator, by id. {@link #sorted()} gives them in run order: higher priority first,
 * then the order they were added. The sorted array is rebuilt only after a change marks the registry dirty, and
 * {@link #version()} changes with every rebuild, so a layer can tell when its per-entry state must be realigned.
 *
 * @param <T> the animatable type
 */
public final class AzPoseModifierRegistry<T> {
	/**
	 * Negating the priority puts higher priorities first. Equal priorities fall back to the
	 * insertion counter, so the order never depends on map iteration.
	 */
	private static final Comparator<AzPoseModifierEntry<?>> RUN_ORDER = Comparator
			.<AzPoseModifierEntry<?>>comparingInt(entry -> -entry.priority())
			.thenComparingInt(AzPoseModifierEntry::order);
	private final Map<String, AzPoseModifierEntry<T>> entriesById = new Object2ObjectLinkedOpenHashMap<>();
	@SuppressWarnings("unchecked")
	private AzPoseModifierEntry<T>[] sorted = new AzPoseModifierEntry[0];
	private boolean dirty;
	private int version;
	/**
	 * This counter is never reset or reused, so an id that is re-added sorts after every entry
	 * added before it.
	 */
	private int nextOrder;

	/**
	 * Registers a modifier under an id, replacing any entry already registered under it. The new entry counts
	 * as added now for the run order.
	 *
	 * @param id       the modifier id
	 * @param modifier the modifier
	 * @return the new entry, for setting priority, mask and default weight
	 */
	public AzPoseModifierEntry<T> add(String id, AzPoseModifier<T> modifier) {
		// Post-increment, so the first entry gets order 0 and each later one gets the next number.
		AzPoseModifierEntry<T> entry = new AzPoseModifierEntry<>(this, id, modifier, this.nextOrder++);
		this.entriesById.put(id, entry);
		markDirty();
		return entry;
	}

	/**
	 * Removes the modifier registered under an id.
	 *
	 * @param id the modifier id
	 * @return {@code true} if an entry was removed
	 */
	public boolean remove(String id) {
		// An unknown id returns false without marking the registry dirty, so version does not
		// change.
		if (this.entriesById.remove(id) == null) {
			return false;
		}
		markDirty();
		return true;
	}

	/**
	 * Returns the entry registered under an id.
	 *
	 * @param id the modifier id
	 * @return the entry, or {@code null} if none is registered
	 */
	@Nullable
	public AzPoseModifierEntry<T> get(String id) {
		return this.entriesById.get(id);
	}

	/**
	 * Returns the entries in run order: higher priority first, then the order they were added. The array is
	 * shared and rebuilt only when the registry is dirty; do not modify it.
	 *
	 * @return the sorted entries
	 */
	@SuppressWarnings("unchecked")
	public AzPoseModifierEntry<T>[] sorted() {
		if (this.dirty) {
			// Each rebuild makes a new array, so a caller still holding the previous one sees an
			// unchanged snapshot.
			AzPoseModifierEntry<T>[] entries = this.entriesById.values().toArray(new AzPoseModifierEntry[0]);
			Arrays.sort(entries, RUN_ORDER);
			this.sorted = entries;
			this.dirty = false;
			// The version moves only on a rebuild, not on each markDirty. Several changes between
			// two sorted() calls count as one bump.
			this.version++;
		}
		return this.sorted;
	}

	/**
	 * Returns the version of the sorted array, which changes whenever the array is rebuilt.
	 *
	 * @return the version
	 */
	public int version() {
		return this.version;
	}

	/**
	 * Marks the sorted array stale, so the next {@link #sorted()} rebuilds it.
	 */
	public void markDirty() {
		// add and remove call this. Any other change that affects run order must call it too, or
		// sorted() keeps returning the stale array.
		this.dirty = true;
	}

}

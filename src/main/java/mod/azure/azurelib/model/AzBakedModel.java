package mod.azure.azurelib.model;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A baked model: its top-level bones and a lookup of every bone, nested ones included, by name.
 */
public final class AzBakedModel {
	private final List<AzBone> topLevelBones;
	private final Map<String, AzBone> bonesByName = new Object2ObjectOpenHashMap<>();

	/**
	 * Creates a model from its top-level bones; their children are indexed too.
	 *
	 * @param topLevelBones the bones without a parent
	 */
	public AzBakedModel(List<AzBone> topLevelBones) {
		// Copied so that later changes to the caller's list do not reach the model; List.copyOf
		// also rejects null bones.
		this.topLevelBones = List.copyOf(topLevelBones);
		for (AzBone bone : this.topLevelBones) {
			index(bone);
		}
	}

	private void index(AzBone bone) {
		// Names are the keys, so a later bone with a duplicate name replaces an earlier one in the
		// lookup. The walk is depth-first, parent before its children.
		bonesByName.put(bone.getName(), bone);
		for (AzBone child : bone.getChildBones()) {
			index(child);
		}
	}

	/**
	 * Returns the bones without a parent.
	 *
	 * @return the top-level bones
	 */
	public List<AzBone> getTopLevelBones() {
		return topLevelBones;
	}

	/**
	 * Returns every bone of the model by name, nested bones included.
	 *
	 * @return an unmodifiable view of the bones by name
	 */
	public Map<String, AzBone> getBonesByName() {
		return Collections.unmodifiableMap(bonesByName);
	}

	/**
	 * Returns the bone with the given name, at any depth.
	 *
	 * @param name the bone name
	 * @return the bone, or {@code null} if the model has none by that name
	 */
	@Nullable
	public AzBone getBoneOrNull(String name) {
		return bonesByName.get(name);
	}
}

package mod.azure.azurelib.animation.controller;

import java.util.Set;

import mod.azure.azurelib.model.AzBone;

import org.jetbrains.annotations.Nullable;

/**
 * Filters which bones a pose modifier may write: every bone ({@link #ALL}) or only the bones named in the mask.
 */
public final class AzBoneMask {

	/**
	 * The mask that lets every bone through.
	 */
	public static final AzBoneMask ALL = new AzBoneMask(null);

	/**
	 * Null means every bone is included.
	 */
	@Nullable
	private final Set<String> names;

	private AzBoneMask(@Nullable Set<String> names) {
		this.names = names;
	}

	/**
	 * Returns a mask that includes only the bones with the given names.
	 *
	 * @param names the bone names
	 * @return the mask of those bones
	 */
	public static AzBoneMask of(String... names) {
		// Set.of throws on duplicate or null names. Passing no names gives a mask that includes no
		// bone.
		return new AzBoneMask(Set.of(names));
	}

	/**
	 * Returns whether the mask lets writes through to the given bone.
	 *
	 * @param bone the bone
	 * @return {@code true} if the bone is included
	 */
	public boolean includes(AzBone bone) {
		return this.names == null || this.names.contains(bone.getName());
	}

}

// Stand-in for Minecraft's ResourceLocation (host type, not available here): a "namespace:path" id.
package net.minecraft.resources;

import java.util.Objects;

/** A namespaced id; the namespace defaults to {@code minecraft}. */
public final class ResourceLocation {

    private final String namespace;
    private final String path;

    /** The id {@code namespace:path}; throws IllegalArgumentException when either part has invalid characters. */
    public ResourceLocation(String namespace, String path) {
        if (!isValid(namespace, false) || !isValid(path, true)) {
            // Throws IllegalArgumentException here; the game throws its own
            // ResourceLocationException, which is not an IllegalArgumentException.
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses {@code text}, or null when it is not a valid id. */
    public static ResourceLocation m_135820_(String text) {
        var namespace = namespaceOf(text);
        var path = pathOf(text);
        return isValid(namespace, false) && isValid(path, true) ? new ResourceLocation(namespace, path) : null;
    }

    /** Namespace. */
    public String m_135827_() {
        return namespace;
    }

    /** Path. */
    public String m_135815_() {
        return path;
    }

    private static String namespaceOf(String text) {
        var colon = text.indexOf(':');
        return colon >= 1 ? text.substring(0, colon) : "minecraft";
    }

    private static String pathOf(String text) {
        return text.substring(text.indexOf(':') + 1);
    }

    /** Namespace characters: [a-z0-9_.-]; a path also allows '/'. */
    private static boolean isValid(String part, boolean allowSlash) {
        for (var i = 0; i < part.length(); i++) {
            var c = part.charAt(i);
            var ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || allowSlash && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}

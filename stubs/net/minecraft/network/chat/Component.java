// Stand-in for Minecraft's Component (host type, not available here): displayable text.
package net.minecraft.network.chat;

/** A piece of displayable text. */
public interface Component {

    /** The plain text. */
    String getString();

    /** A component of the literal {@code text}. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}

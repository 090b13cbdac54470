// Stand-in for NeoForge's Event (host type, not available here): the base of every bus event.
package net.minecraftforge.eventbus.api;

/**
 * An event posted on a bus.
 */
public class Event {
}

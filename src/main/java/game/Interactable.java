package game;

/**
 * An actor the player can touch, hit or stand on: every behaviour class.
 */
public abstract class Interactable extends Actor {
}

/*
 * Empty class with no fields, so only its type can carry meaning to whoever receives it.
 */
package cz.brirotix.mobile.managers.events;

public class OnInteractionRequiredEvent {
}

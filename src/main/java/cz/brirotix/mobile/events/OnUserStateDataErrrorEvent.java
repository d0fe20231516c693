package cz.brirotix.mobile.events;

/**
 * An empty event class; subscribers react to its type alone.
 */
public class OnUserStateDataErrrorEvent {

    public OnUserStateDataErrrorEvent() {
    }
}

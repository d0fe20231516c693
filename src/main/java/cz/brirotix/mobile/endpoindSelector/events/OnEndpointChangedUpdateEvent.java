/*
 * An EventBus signal with no data, posted after the selected endpoint is saved.
 */
package cz.brirotix.mobile.endpoindSelector.events;

public class OnEndpointChangedUpdateEvent {
    public OnEndpointChangedUpdateEvent() {

    }
}

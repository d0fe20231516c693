/*
 * Has no payload; UserStateDataManager posts it when the user's group membership changes.
 */
package cz.brirotix.mobile.menu.dataHolders.events;

public class OnUserStateDataGroupsChangedEvent {

    public OnUserStateDataGroupsChangedEvent() {
    }
}

package cz.brirotix.mobile.events;

/**
 * An event carrying only a sender string to its subscribers.
 */
public class UpdateBackNavigationItemVisibility {
    public String sender;

    public UpdateBackNavigationItemVisibility(String _sender){
        sender = _sender;
    }
}

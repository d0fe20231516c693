/*
 * An event object carrying a single pnToken string to its subscribers.
 */
package cz.brirotix.mobile.events;

public class OnPnTokenEvent {
    public String pnToken;

    public OnPnTokenEvent(String _pnToken) {
        this.pnToken = _pnToken;
    }
}

package cz.brirotix.mobile.messageCenter.dataHolders.events;

import cz.brirotix.mobile.messageCenter.VOs.MessageCenterData;

/**
 * Posted by MessageCenterDataManager with the message center data it now holds.
 */
public class OnMessageCenterDataUpdateEvent {

    public MessageCenterData messageCenterData;

    public OnMessageCenterDataUpdateEvent(MessageCenterData messageCenterData) {
        this.messageCenterData = messageCenterData;
    }
}

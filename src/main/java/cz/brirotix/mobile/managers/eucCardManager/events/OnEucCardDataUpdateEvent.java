/*
 * Carries the new card data, or null when it was cleared, from EucCardManager to EventBus
 * subscribers.
 */
package cz.brirotix.mobile.managers.eucCardManager.events;

import cz.brirotix.mobile.managers.eucCardManager.model.EucCardData;

public class OnEucCardDataUpdateEvent {
  EucCardData eucCardData;

  public OnEucCardDataUpdateEvent(EucCardData eucCardData) {
    this.eucCardData = eucCardData;
  }
}

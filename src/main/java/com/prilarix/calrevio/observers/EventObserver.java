package com.prilarix.calrevio.observers;

import android.os.Bundle;

/**
 * Receives events broadcast to a listener category.
 */
public interface EventObserver{

   /**
    * The bundle carries event-specific data; which keys it holds depends on the event.
    */
   public void broadCastEvent(ListinerCategory category,ChangeEvents event,Bundle bundle);

}

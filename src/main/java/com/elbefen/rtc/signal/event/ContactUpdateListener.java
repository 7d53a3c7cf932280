package com.elbefen.rtc.signal.event;

import com.elbefen.rtc.signal.type.CallUser;

import java.util.List;

/**
 * Receives contacts whose data changed, with a flag marking a full update.
 */
public interface ContactUpdateListener extends SignalEventListener {
    void onContactUpdates(List<CallUser> updatedContacts, boolean fullUpdate);
}

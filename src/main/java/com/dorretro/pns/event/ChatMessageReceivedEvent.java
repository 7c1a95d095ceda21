/*
 * Empty event type that adds no fields or behavior to BaseEvent.
 */
package com.dorretro.pns.event;

import com.valtaren.valtaren.event.BaseEvent;

public class ChatMessageReceivedEvent extends BaseEvent {

}

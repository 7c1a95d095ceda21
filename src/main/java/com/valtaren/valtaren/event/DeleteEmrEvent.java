/*
 * Event with no fields, so only its type carries meaning.
 */
package com.valtaren.valtaren.event;

public class DeleteEmrEvent extends BaseEvent {

}

/*
 * Event carrying one id string, set through the constructor or setId.
 */
package com.valtaren.valtaren.event;

public class EventUpdateHome extends BaseEvent {

    String Id;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public EventUpdateHome(String id){
        setId(id);
    }

}

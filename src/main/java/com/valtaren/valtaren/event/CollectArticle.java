/*
 * Event carrying one article id, given to the constructor and replaceable through setId.
 */
package com.valtaren.valtaren.event;

public class CollectArticle  extends BaseEvent{
    String Id;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public CollectArticle(String id){
        setId(id);
    }
}

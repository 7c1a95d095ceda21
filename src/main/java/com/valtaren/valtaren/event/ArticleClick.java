/*
 * Event subclass of BaseEvent carrying one article id, set by its constructor.
 */
package com.valtaren.valtaren.event;

public class ArticleClick  extends BaseEvent{
    String Id;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public ArticleClick(String id){
        setId(id);
    }
}

/*
 * Event carrying an article id and a boxed collected flag. The one-argument constructor leaves the
 * flag false, while the two-argument constructor or setIsCollected can also store null, which
 * getIsCollected then returns.
 */
package com.valtaren.valtaren.event;

/**
 * 我的收藏和文章的的变化事件
 */
public class CollectArticle2 extends BaseEvent{
    String Id;
    Boolean isCollected = false;

    public CollectArticle2(String id){
        setId(id);
    }
    public CollectArticle2(String id,Boolean isCollect){
        setId(id);
        setIsCollected(isCollect);
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Boolean getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(Boolean isCollected) {
        this.isCollected = isCollected;
    }


}

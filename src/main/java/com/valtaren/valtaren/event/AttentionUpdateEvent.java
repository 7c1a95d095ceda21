/*
 * Event holding one attention flag; as a primitive boolean it starts false until setAttention
 * runs.
 */
package com.valtaren.valtaren.event;

public class AttentionUpdateEvent extends BaseEvent {

    // 用于判断当前医生是否被关注
    private boolean attention;

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}

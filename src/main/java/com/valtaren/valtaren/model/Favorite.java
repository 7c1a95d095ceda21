/*
 * Enum of attention, praise and collect with codes 1, 2 and 3, returned by value().
 */
package com.valtaren.valtaren.model;

public enum Favorite {
    attention(1),praise(2),collect(3);
    private int _value;
    Favorite(int Value){
        this._value = Value;
    }

    public int value(){
        return _value;
    }
}

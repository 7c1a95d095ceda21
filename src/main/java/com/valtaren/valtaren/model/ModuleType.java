/*
 * Three module kinds with fixed int codes; patient is 3 here but 1 in UserType.
 */
package com.valtaren.valtaren.model;

public enum ModuleType {

    doctor(2),
    article(1),
    patient(3);

    private ModuleType(int value){
        _value=value;
    }

    private int _value;
    public int value(){
        return _value;
    }
}

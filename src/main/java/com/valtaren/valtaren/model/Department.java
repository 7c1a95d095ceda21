/*
 * Plain holder of a department id and name, both strings; the explicit empty constructor lets
 * reflection-based mappers create instances before calling the setters.
 */
package com.valtaren.valtaren.model;

public class Department {
    private String KeShiId;
    private String KeShiName;

    public Department() {
    }

    public String getKeShiId() {
        return KeShiId;
    }

    public void setKeShiId(String keShiId) {
        KeShiId = keShiId;
    }

    public String getKeShiName() {
        return KeShiName;
    }

    public void setKeShiName(String keShiName) {
        KeShiName = keShiName;
    }
}

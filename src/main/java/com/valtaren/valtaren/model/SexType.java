/*
 * Boxed Integer sex codes; User.getSexstr unboxes male to compare it with Sex.
 */
package com.valtaren.valtaren.model;

public interface SexType {
    Integer male = 0;
    Integer female = 1;

}

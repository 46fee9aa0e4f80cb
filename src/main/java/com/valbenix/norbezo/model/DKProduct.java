/*
 * Holds how many coins a product grants, kept in the property field.
 */
package com.valbenix.norbezo.model;

public class DKProduct extends DKBase {
    private long    property;       //得到的神秘币

    public long getProperty() {
        return property;
    }

    public void setProperty(long property) {
        this.property = property;
    }
}

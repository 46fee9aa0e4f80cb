/*
 * Declares four private notice fields, with no accessors or methods in this class.
 */
package com.valbenix.norbezo.model;

public class DKNotice extends DKBase {
    private int appId;
    private String  notice;
    private long    time;
    private int     pop;
}

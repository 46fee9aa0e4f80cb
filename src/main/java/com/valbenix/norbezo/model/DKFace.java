/*
 * Holds one face's image file, read through getFile and set through setFile.
 */
package com.valbenix.norbezo.model;

public class DKFace extends DKBase {
    private DKFile  file;           //表情图片

    public DKFile getFile() {
        return file;
    }

    public void setFile(DKFile file) {
        this.file = file;
    }
}

/*
 * Wraps one headphoto string, which stays null until setHeadPhoto is called.
 */
package com.peldenia.dt.entities;

public class HeadPhotoResEntity {
    private String headphoto;
    public HeadPhotoResEntity(){}

    public String getHeadPhoto() {
        return headphoto;
    }

    public void setHeadPhoto(String headphoto) {
        this.headphoto = headphoto;
    }
}

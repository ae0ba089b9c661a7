/*
 * Serializable holder of one int, permit, which stays 5 until setPermit changes it.
 */
package com.peldenia.dt.new_virus;

import java.io.Serializable;

/**
 * 数据实体类
 */

public class NewVirusBean implements Serializable {


    private int permit = 5;

    public void setPermit(int permit) {
        this.permit = permit;
    }

    public int getPermit() {
        return permit;
    }
}

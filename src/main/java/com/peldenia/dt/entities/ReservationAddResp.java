/*
 * A response body that exposes a single rid string, read-only.
 */
package com.peldenia.dt.entities;

public class ReservationAddResp {
    private String rid;

    public String getRid() {
        return rid;
    }
}

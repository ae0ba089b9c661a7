/*
 * Read-only response holding one result string, with no setter.
 */
package com.peldenia.dt.entities.req;

/**
 * 专长
 */
public class GetSpecialtyReqResultEntity {
    private String result;

    public String getResult() {
        return result;
    }
}

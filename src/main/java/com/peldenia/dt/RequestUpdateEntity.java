/*
 * Plain data holder for two string fields, ctype and vnumber, read and written through getters and
 * setters. toString prints both values quoted, for example RequestUpdateEntity{ctype='a',
 * vnumber='1'}.
 */
package com.peldenia.dt;

public class RequestUpdateEntity {
    private String ctype;
    private String vnumber;


    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getVnumber() {
        return vnumber;
    }

    public void setVnumber(String vnumber) {
        this.vnumber = vnumber;
    }

    @Override
    public String toString() {
        return "RequestUpdateEntity{" +
                "ctype='" + ctype + '\'' +
                ", vnumber='" + vnumber + '\'' +
                '}';
    }
}

/*
 * Holds a separate host MemberItem alongside a list of MemberItems, with plain accessors. Both
 * stay null until they are set.
 */
package com.norrivia.consultation.dt.entities;

import java.util.List;

public class MemberInfo {
    private MemberItem host;
    private List<MemberItem> list;

    public MemberItem getHost() {
        return host;
    }

    public void setHost(MemberItem host) {
        this.host = host;
    }

    public List<MemberItem> getList() {
        return list;
    }

    public void setList(List<MemberItem> list) {
        this.list = list;
    }
}

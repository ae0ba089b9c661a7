/*
 * A message-list row that also carries the consultation item it belongs to.
 */
package com.norrivia.consulation.entities;

import com.norrivia.consultation.dt.entities.ConsultationItem;
import com.norrivia.consultation.dt.entities.ConsultationMessageItem;

/**
 * 消息列表的一行与它所属的会诊（服务类型、状态、主诊医生）
 */
public class HomeMessage extends ConsultationMessageItem {
    private ConsultationItem consultationitem;

    /**
     * Returns the stored item with no null fallback.
     */
    public ConsultationItem getConsultationItem() {
        return consultationitem;
    }
}

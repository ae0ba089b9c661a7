/*
 * A copy of a Live plus its list position, sent back from the detail screen. The position stays -1
 * when none is known.
 */
package com.norrivia.live.entity;

/**
 * 带列表位置的直播，从详情页带回报名后的状态
 */
public class LiveWithPosition extends Live {
    private int position = -1;

    public LiveWithPosition(Live live) {
        copyFrom(live);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

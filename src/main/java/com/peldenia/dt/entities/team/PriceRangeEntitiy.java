/*
 * Read-only lower and upper price bounds, both held as strings, so comparing them needs parsing.
 */
package com.peldenia.dt.entities.team;

/**
 * 团队服务价格范围
 */
public class PriceRangeEntitiy {
    private String minprice;
    private String maxprice;

    public String getMinprice() {
        return minprice;
    }

    public String getMaxprice() {
        return maxprice;
    }
}

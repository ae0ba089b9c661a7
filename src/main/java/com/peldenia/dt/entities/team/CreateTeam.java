package com.peldenia.dt.entities.team;

/**
 * 新建团队的返回: the new team's id, its consult price and the allowed range.
 */
public class CreateTeam {
    private String rid;
    private String price;
    private String minprice;
    private String maxprice;

    public String getRid() {
        return rid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMinprice() {
        return minprice;
    }

    public String getMaxprice() {
        return maxprice;
    }
}

/*
 * Maps a bank code string to the drawable id for its icon: ICBC, ABC, BOC and CCB each have their
 * own, and any other value gets ic_bank_default, including null, because equals is called on the
 * literal.
 */
package com.peldenia.dt.utils;

import com.peldenia.dt.R;

/**
 * 银行卡类型对应的银行图标
 */
public class BankIconUtil {

    public static int getBankIcon(String type) {
        if ("ICBC".equals(type)) {
            return R.drawable.ic_bank_icbc;
        } else if ("ABC".equals(type)) {
            return R.drawable.ic_bank_abc;
        } else if ("BOC".equals(type)) {
            return R.drawable.ic_bank_boc;
        } else if ("CCB".equals(type)) {
            return R.drawable.ic_bank_ccb;
        }
        return R.drawable.ic_bank_default;
    }
}

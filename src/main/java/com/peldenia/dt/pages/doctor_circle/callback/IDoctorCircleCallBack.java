/*
 * Declares what the doctor circle screen needs from its callback: a click listener for each
 * navigation target, listeners bound to a single circle or ranking entry, and two methods that
 * attach the recent and new doctor badges to given image views.
 */
package com.peldenia.dt.pages.doctor_circle.callback;

import android.view.View;
import android.widget.ImageView;

import com.peldenia.dt.entities.RankEntity;
import com.peldenia.dt.entities.doctorcircle.HotCircleEntity;
import com.peldenia.dt.entities.doctorcircle.MyCircleEntity;

public interface IDoctorCircleCallBack {

    View.OnClickListener onClickCircleRecent();

    View.OnClickListener onClickCircleNewDoctor();

    View.OnClickListener onClickCircleFriend();

    View.OnClickListener onClickCircleFind();

    void setRecentBadge(ImageView imageView);

    void setNewDoctorBadge(ImageView imageView);

    View.OnClickListener onClickMyCircle(MyCircleEntity myCircleEntity);

    View.OnClickListener onClickHotCircle(HotCircleEntity hotCircleEntity);

    View.OnClickListener onClickAddCircle();

    View.OnClickListener onClickAllCircle();

    View.OnClickListener onClickOldRankList();

    View.OnClickListener onClickTurnToDoctorDetail(RankEntity rankEntity);
}

package com.peldenia.dt.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.norrivia.base.app.RxBus;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.DoctorContactDao;
import com.peldenia.dt.api.UserDao;
import com.peldenia.dt.commons.Constants;
import com.peldenia.dt.entities.DoctorAddCount;
import com.peldenia.dt.entities.NewDoctorsCountEntity;
import com.peldenia.dt.entities.PatientNewCount;
import com.peldenia.dt.entities.live.LiveVideoCategory;
import com.peldenia.dt.pages.doctor_circle.DoctorMainFragment;
import com.peldenia.dt.pages.home.BaseHomeTabFragment;
import com.peldenia.dt.pages.home.DTHomeFragmet;
import com.peldenia.dt.pages.home.DTMineFragment;
import com.peldenia.dt.pages.main.i.IMainView;
import com.peldenia.dt.pages.main.impl.MainPresenter;
import com.peldenia.dt.pages.patient.PatientMainFragment;
import com.peldenia.dt.new_virus.binding_device.NewVirusHomeMainActivity;
import com.peldenia.dt.new_virus.event_msg.MsgMainActivity;
import com.peldenia.dt.new_virus.scan.TestScanActivity;

import com.peldenia.dt.app.NotifyIntent;
import com.torbevio.im.entity.MessageEntity;
import com.torbevio.im.utils.IMMessageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import dt.peldenia.com.basemodule.base.BaseActivity;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主界面：底部标签（首页、患者、医生圈、学习、我的），应用图标角标，新患者申请数
 */
public class MainActivity extends BaseActivity implements IMainView, BaseHomeTabFragment.HomeTabFragmentDataProvider {

    /** 扫码结果交给谁处理："ScanDeviceActivity" 或 "BindingDeviceActivity"（ScanCodeActivity 读取） */
    public static String SCANTYPE = "";
    /** 当前连接的检测设备蓝牙名 */
    public static String BleBlueToothName = "";

    private static final String ARG_NOTIFY = "notify";
    private static final String ARG_TAB = "tab";
    private static final String TAG_LEARN_FRAGMENT = "tag_learn_fragment";

    private final List<Tab> tabs = new ArrayList<>();
    private Tab current;
    private MainPresenter presenter;
    private PatientNewCount newpatientfriends;
    /** 学习标签的视频分类 */
    private List<LiveVideoCategory> categories;

    /**
     * 点击推送通知时打开主界面，payload 为通知内容
     */
    public static Intent getNotifyIntent(Context context, String data) {
        return new Intent(context, MainActivity.class).putExtra(ARG_NOTIFY, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // 每个标签一行：按钮、标记、页面
        addTab(R.id.tab_home, Constants.TAG_HOME_FRAGMENT, DTHomeFragmet.class);
        addTab(R.id.tab_patient, Constants.TAG_PATIENT_MAIN_FRAGMENT, PatientMainFragment.class);
        addTab(R.id.tab_doctor, Constants.TAG_DOCTOR_MAIN_FRAGMENT, DoctorMainFragment.class);
        addTab(R.id.tab_learn, TAG_LEARN_FRAGMENT, BaseHomeTabFragment.class);
        addTab(R.id.tab_mine, Constants.TAG_SPACE_MAIN_FRAGMENT, DTMineFragment.class);
        presenter = new MainPresenter(this);
        // 点通知进来：打开通知指向的页面
        String notify = getIntent().getStringExtra(ARG_NOTIFY);
        MessageEntity message = notify == null ? null : IMMessageUtil.decodeMessageInfo(notify);
        if (message != null) {
            startActivity(NotifyIntent.getInstance().getIntent(this, message));
        }
        presenter.registerRxBus();
        String tag = savedInstanceState == null ? null : savedInstanceState.getString(ARG_TAB);
        select(tag == null ? null : find(tag));
        reloadCategories();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** 首页检测宫格（"权限"）打开扫码；扫到的医院码 "name=...&id=..." 打开该医院的检测首页；首页扫一扫打开扫码页 */
    @Subscribe
    public void onMsgMainActivity(MsgMainActivity msg) {
        if ("权限".equals(msg.getS())) {
            startActivity(new Intent(this, TestScanActivity.class));
        } else if ("扫一扫".equals(msg.getS())) {
            startActivity(new Intent(this, ScanCodeActivity.class));
        } else if (msg.getS() != null && msg.getS().startsWith("name=") && msg.getS().contains("&id=")) {
            startActivity(new Intent(this, NewVirusHomeMainActivity.class).putExtra("医院名字", msg.getS()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addSubscription(UserDao.newpatientfriendscount().subscribe(new ResonseObserver<PatientNewCount>() {
            @Override
            public void onNext(PatientNewCount count) {
                newpatientfriends = count;
                // the patient tab reads the count when this arrives
                RxBus.getDefault().send(count);
            }
        }));
        // 新的医生申请数：医生圈标签和桌面图标的角标
        addSubscription(DoctorContactDao.getNewDoctorCount().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResonseObserver<NewDoctorsCountEntity>() {
                    @Override
                    public void onNext(NewDoctorsCountEntity entity) {
                        int count = entity == null || entity.getCount() == null ? 0 : Integer.parseInt(entity.getCount());
                        presenter.updateDoctorBadge(count);
                        RxBus.getDefault().send(new DoctorAddCount(count));
                    }
                }));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (current != null) {
            outState.putString(ARG_TAB, current.tag);
        }
    }

    /** 标签页面未加入时按钮不显示 */
    private void addTab(int buttonId, String tag, Class<? extends Fragment> fragmentClass) {
        final Tab tab = new Tab(findViewById(buttonId), tag, fragmentClass);
        if (fragmentClass == null) {
            return;
        }
        tabs.add(tab);
        tab.button.setVisibility(View.VISIBLE);
        tab.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab);
            }
        });
    }

    private Tab find(String tag) {
        for (Tab tab : tabs) {
            if (tab.tag.equals(tag)) {
                return tab;
            }
        }
        return null;
    }

    /** 显示标签页面（null 为第一个），隐藏其他的 */
    private void select(Tab tab) {
        if (tab == null) {
            if (tabs.isEmpty()) {
                return;
            }
            tab = tabs.get(0);
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Tab other : tabs) {
            Fragment fragment = manager.findFragmentByTag(other.tag);
            other.button.setSelected(other == tab);
            if (other == tab) {
                if (fragment == null) {
                    fragment = Fragment.instantiate(this, tab.fragmentClass.getName());
                    transaction.add(R.id.main_content, fragment, tab.tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            // 标签页面据此判断是否可见（首页的引导图和红包提示）
            if (fragment != null) {
                fragment.setUserVisibleHint(other == tab);
            }
        }
        transaction.commitAllowingStateLoss();
        current = tab;
    }

    /** 首页宫格“学习”切换到学习标签 */
    public void selectBaseHomeTabFragment() {
        Tab learn = find(TAG_LEARN_FRAGMENT);
        if (learn != null) {
            select(learn);
        }
    }

    /** 取视频分类，取到后交给学习标签 */
    @Override
    public void reloadCategories() {
        addSubscription(UserDao.queryAllCategory().subscribe(new ResonseObserver<List<LiveVideoCategory>>() {
            @Override
            public void onNext(List<LiveVideoCategory> list) {
                categories = list;
                Fragment learn = getSupportFragmentManager().findFragmentByTag(TAG_LEARN_FRAGMENT);
                if (learn instanceof BaseHomeTabFragment) {
                    ((BaseHomeTabFragment) learn).setContentUI(getCategories(-1));
                }
            }
        }));
    }

    /** 第 position 个分类；position 不在范围内时为全部分类（其下级即学习页的标签），未取到时为 null */
    @Override
    public LiveVideoCategory getCategories(int position) {
        if (categories == null) {
            return null;
        }
        if (position >= 0 && position < categories.size()) {
            return categories.get(position);
        }
        return new LiveVideoCategory("学习", categories);
    }

    /** 新患者申请数（患者标签头部显示），每次回到主界面时刷新 */
    public PatientNewCount getNewpatientfriends() {
        return newpatientfriends;
    }

    @Override
    public Context getContext() {
        return this;
    }

    private static class Tab {
        final View button;
        final String tag;
        final Class<? extends Fragment> fragmentClass;

        Tab(View button, String tag, Class<? extends Fragment> fragmentClass) {
            this.button = button;
            this.tag = tag;
            this.fragmentClass = fragmentClass;
        }
    }
}

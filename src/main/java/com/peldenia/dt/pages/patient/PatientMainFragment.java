/*
 * Shows the signed-in doctor's patients as a pull-to-refresh list grouped under headers, with an
 * action-bar picker for the sort order and a full-screen popup for filtering by tags. Every load
 * goes through loadPatients, which picks a PatientDao query by sortBy, passes the names of the
 * chosen tags, and hands the result on the main thread to resonseObserver. That observer runs
 * SortInterface with the group-name provider and adapter binder at index sortBy, then fills the
 * list adapter. The tag popup keeps pending choices (the selecting fields) apart from the
 * committed ones (the selected fields) until one of its buttons is pressed. The list reloads on
 * resume, on the refresh broadcast and after either popup is confirmed.
 */
package com.peldenia.dt.pages.patient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivia.base.app.RxBus;
import com.leleyun.widget.TagGroup;
import com.peldenia.api.ResonseObserver;
import com.peldenia.dt.R;
import com.peldenia.dt.api.PatientDao;
import com.peldenia.dt.base.BaseDtFragment;
import com.peldenia.dt.cache.CacheManager;
import com.peldenia.dt.entities.PatientNewCount;
import com.peldenia.dt.entities.orm.PatientItem;
import com.peldenia.dt.entities.orm.PatientTagItem;
import com.peldenia.dt.entities.patient.Tag;
import com.peldenia.dt.pages.MainActivity;
import com.peldenia.dt.sync.SyncService;
import com.peldenia.dt.widgets.WheelView;
import com.peldenia.utils.DateUtils;

import dt.peldenia.com.basemodule.util.LogDebug;
import dt.peldenia.com.basemodule.view.pulltorefresh.PullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PatientMainFragment extends BaseDtFragment {
  /**
   * Index of the chosen sort order: 0 create time, 1 update time, 2 tags, in the order of the
   * wheel items. It also indexes groupNameProviders and adapterBinders, so all three orders must
   * stay aligned.
   */
  private int sortBy = 0;
  private PullListView pullListView;
  /**
   * Shows SortedByGroupItem rows. Its binder is swapped on every load to match sortBy.
   */
  private PatientAdapter<SortedByGroupItem> adapter;
  private View headerView;
  private TextView title;
  private PopupWindow tagPopUpWindow;
  private PopupWindow sortByPopupWindow;
  private WheelView wheelView;
  private HorizontalScrollView scrollView;
  private TagGroup selectTagGroup;
  private TextView hintSelect;
  private TagGroup systemTagGroup;
  private TagGroup userTagGroup;
  /**
   * Committed system tag. At most one system tag filters the list at a time, and the click
   * listeners keep it exclusive with user tags.
   */
  private Tag systemSelectedTag;
  /**
   * Last fetched tag lists, split by type. They are kept so the popup can be rebuilt at once when
   * reopened, before the fresh fetch arrives.
   */
  private final List<PatientTagItem> systemPatientTagItems = new ArrayList<>();
  private final List<PatientTagItem> userPatientTagItems = new ArrayList<>();
  /**
   * Committed user tags; several may be chosen at once.
   */
  private final List<Tag> userSelectedTags = new ArrayList<>();
  /**
   * Tags whose names getTags passes as the query filter, mirrored by the chip strip in the popup.
   * The list is rebuilt from the pending choices when the popup is reset or confirmed.
   */
  private final List<Tag> selectTags = new ArrayList<>();
  /**
   * Pending user tags edited inside the popup. Only the positive button copies them into
   * userSelectedTags.
   */
  private final List<Tag> userSelectingTags = new ArrayList<>();
  /**
   * Pending system tag; null when none is chosen in the popup.
   */
  private Tag systemSelectingTag;

  /**
   * Set when the next loaded list should be shown from its first row. resonseObserver clears it
   * once it has scrolled.
   */
  private boolean toFirst = false;

  /**
   * Preference key of the doctor's patient-list version that the team screens keep (a long, apart
   * from PatientDao's sync version).
   */
  public static String getPatientVersionName() {
    // Appending the user id keeps one key per account; for example, id 42 gives
    // PATIENT_LIST_VERSION42.
    return "PATIENT_LIST_VERSION" + CacheManager.getInstance().getDocMainInfo().getUserid();
  }

  /**
   * The title and left views each dismiss the other popup before showing theirs. The right view
   * opens the add-friend screen, and back finishes the host activity.
   */
  @Override protected View setMyActionBarView() {
    View actionbarView = LayoutInflater.from(getActivity()).inflate(
        R.layout.layout_actionbar_patient_list, null);
    actionbarView.findViewById(R.id.view_right).setOnClickListener(addClickListener);
    actionbarView.findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        getActivity().finish();
      }
    });
    title = ((TextView) actionbarView.findViewById(R.id.textView_title));
    title.setOnClickListener(titleClickListener);
    View leftView = actionbarView.findViewById(R.id.view_left);
    leftView.setOnClickListener(sortByClickListener);
    return actionbarView;
  }

  /**
   * Pull-down refresh is on and load-more is off, which is why onLoadMore is left empty. The
   * new-patient header is added as the list's first row and opens PatientNewActivity when tapped.
   */
  @Override protected View setMyContentView() {
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_patient_fragment, null);
    pullListView = ((PullListView) view.findViewById(R.id.pull_list_view));
    pullListView.setPullRefreshEnable(true);
    pullListView.setPullLoadEnable(false);
    adapter = new PatientTimeSortedAdapter(getActivity());
    pullListView.setAdapter(adapter);
    pullListView.setPullListener(iListViewListener);
    headerView =
        LayoutInflater.from(view.getContext()).inflate(R.layout.layout_patient_list_header,
            pullListView, false);
    headerView.setOnClickListener(headerClickListener);
    pullListView.addHeaderView(headerView);
    return view;
  }

  /**
   * Both popups are built here because the title and sort listeners call dismiss on both windows
   * without null checks. Any PatientNewCount posted on the RxBus refreshes the new-patient header
   * from MainActivity.
   */
  @Override protected void initView() {
    super.initView();
    initTagPopWindowIfNeeded();
    initSortByPopupWindowIfNeeded();
    addSubscription(RxBus.getDefault()
        .toObservable()
        .subscribe(new Action1<Object>() {
          @Override public void call(Object o) {
            if (o instanceof PatientNewCount) {
              obtainNewCountFromServer();
            }
          }
        }));
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    registerPatientsRefreshReceiver();
    // Only starts a sync poll; the rows shown come from the local load that onResume triggers.
    refresh();
  }

  /**
   * Each resume reloads the header count and the list with the current sort and tag filter. This
   * way, the list reflects whatever the local store holds on return from screens started here.
   */
  @Override public void onResume() {
    super.onResume();
    obtainNewCountFromServer();
    loadPatients();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    unRegisterPatientsRefreshReceiver();
  }

  /**
   * Chooses the query by sortBy. An unknown index falls back to the create-time query.
   */
  private void loadPatients() {
    switch (sortBy) {
      case 0:
        loadloadPatientsByCreateTime();
        break;
      case 1:
        loadloadPatientsByUpdateTime();
        break;
      case 2:
        loadloadPatientsByTag();
        break;
      default:
        loadloadPatientsByCreateTime();
        break;
    }
  }

  /**
   * The three load methods differ only in the PatientDao query. Each runs its query on the io
   * scheduler, delivers on the main thread and forwards every event to resonseObserver, so all
   * list updates and spinner stops happen in one place.
   */
  private void loadloadPatientsByCreateTime() {
    addSubscription(PatientDao.getPatientsByTime(getContext(), getTags())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<PatientItem>>() {

          @Override public void onError(Throwable e) {
            resonseObserver.onError(e);
          }

          @Override public void onCompleted() {
            resonseObserver.onCompleted();
          }

          @Override public void onNext(List<PatientItem> patientItems) {
            resonseObserver.onNext(patientItems);
          }
        }));
  }

  private void loadloadPatientsByUpdateTime() {
    addSubscription(PatientDao.getPatientsByUpdateTime(getContext(), getTags())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<PatientItem>>() {

          @Override public void onError(Throwable e) {
            resonseObserver.onError(e);
          }

          @Override public void onCompleted() {
            resonseObserver.onCompleted();
          }

          @Override public void onNext(List<PatientItem> patientItems) {
            resonseObserver.onNext(patientItems);
          }
        }));
  }

  private void loadloadPatientsByTag() {
    addSubscription(PatientDao.getPatientsByTag(getContext(), getTags())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<PatientItem>>() {

          @Override public void onError(Throwable e) {
            resonseObserver.onError(e);
          }

          @Override public void onCompleted() {
            resonseObserver.onCompleted();
          }

          @Override public void onNext(List<PatientItem> patientItems) {
            resonseObserver.onNext(patientItems);
          }
        }));
  }

  /**
   * Maps selectTags to their tag names in the same order. With no tags chosen, the list is empty.
   */
  private List<String> getTags() {
    List<String> tags = new ArrayList<>(selectTags.size());
    for (Tag tag : selectTags) {
      tags.add(tag.getPatientTagItem().tagname);
    }
    return tags;
  }

  /**
   * Listens for the plain action string ACTION_PATIENTS_REFRESH; the receiver reads the
   * NEED_REFRESH and tofirst extras.
   */
  private void registerPatientsRefreshReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_PATIENTS_REFRESH");
    getContext().registerReceiver(refreshReceiver, intentFilter);
  }

  private void unRegisterPatientsRefreshReceiver() {
    LogDebug.d("unRegisterHeartBeatReceiver");
    // Must pair with registerPatientsRefreshReceiver, because unregisterReceiver throws
    // IllegalArgumentException for a receiver that was not registered.
    getContext().unregisterReceiver(refreshReceiver);
  }

  /**
   * With NEED_REFRESH true, the list is reloaded from the local store, and tofirst decides whether
   * it then jumps to the top. Otherwise only the pull-to-refresh spinner is stopped, since no
   * reload will run to stop it.
   */
  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      boolean needRefresh = intent.getBooleanExtra("NEED_REFRESH", false);
      if (needRefresh) {
        toFirst = intent.getBooleanExtra("tofirst", false);
        loadPatients();
      } else {
        pullListView.stopRefresh();
      }
    }
  };

  private void toFirst() {
    // Posting to the view's queue lets the adapter's new rows be laid out before setSelection(0)
    // moves to the top.
    getView().post(new Runnable() {
      @Override public void run() {
        pullListView.setSelection(0);
      }
    });
  }

  /**
   * Single sink for all three list queries; every path stops the pull-to-refresh spinner.
   */
  private ResonseObserver<List<PatientItem>> resonseObserver =
      new ResonseObserver<List<PatientItem>>() {

        @Override public void onError(Throwable e) {
          super.onError(e);
          pullListView.stopRefresh();
        }

        @Override public void onCompleted() {
          pullListView.stopRefresh();
        }

        @Override public void onNext(List<PatientItem> patientItems) {
          // The title shows how many patients came back; for example, a list of 12 fills %s with
          // 12.
          title.setText(String.format("标签(%s)", patientItems.size()));
          // The provider must be set before sort, since sort calls it for every patient. The same
          // sortBy index picks the binder below.
          sortInterface.setGroupNameProvider(groupNameProviders[sortBy]);
          sortInterface.sort(patientItems);
          final List<SortedByGroupItem> list = sortInterface.getList();
          adapter.setAdapterBinder(adapterBinders[sortBy]);
          // addAll copies the entries into the adapter's own list, so clearing sortInterface's
          // list on the next sort does not empty what is on screen.
          adapter.getList().clear();
          adapter.getList().addAll(list);
          adapter.notifyDataSetChanged();
          // toFirst is consumed here, so only the load that requested it scrolls to the top.
          if (toFirst) {
            toFirst = false;
            toFirst();
          }
        }
      };

  /**
   * A count of 0 or less hides the badge. An empty or null name hides the hint line.
   */
  public void setHeaderView(int count, String name) {
    TextView num = ((TextView) headerView.findViewById(R.id.new_patient_number));
    TextView hint = ((TextView) headerView.findViewById(R.id.hint));
    if (count > 0) {
      num.setText(String.valueOf(count));
      num.setVisibility(View.VISIBLE);
    } else {
      num.setVisibility(View.GONE);
    }
    if (TextUtils.isEmpty(name)) {
      hint.setVisibility(View.GONE);
    } else {
      hint.setText(name);
      hint.setVisibility(View.VISIBLE);
    }
  }

  private PullListView.IListViewListener iListViewListener = new PullListView.IListViewListener() {
    @Override public void onRefresh() {
      refresh();
    }

    @Override public void onLoadMore() {

    }
  };

  /**
   * Only asks SyncService to poll; the list here is redrawn by loadPatients, not by this call.
   */
  private void refresh() {
    SyncService.pollPatients(getContext());
  }

  /**
   * Toggles the tag popup. On open, it first rebuilds the popup from the cached tag lists and
   * committed choices, then fetches the tags again and replaces the lists when they arrive. A
   * failed fetch leaves the cached tags showing.
   */
  private View.OnClickListener titleClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      sortByPopupWindow.dismiss();
      if (tagPopUpWindow.isShowing()) {
        tagPopUpWindow.dismiss();
      } else {
        resetTagPopUpWindow();
        tagPopUpWindow.showAsDropDown(v);
        addSubscription(PatientDao.getTags(getContext())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<List<PatientTagItem>>() {
              @Override public void onCompleted() {

              }

              @Override public void onError(Throwable e) {

              }

              @Override public void onNext(List<PatientTagItem> patientTagItems) {
                // Type 1 tags go to the system group and every other type to the user group. These
                // locals shadow the fields of the same name, which the two observers then refill.
                List<PatientTagItem> systemPatientTagItems = new ArrayList<PatientTagItem>();
                List<PatientTagItem> userPatientTagItems = new ArrayList<PatientTagItem>();
                for (PatientTagItem item : patientTagItems) {
                  if (item.type == 1) {
                    systemPatientTagItems.add(item);
                  } else {
                    userPatientTagItems.add(item);
                  }
                }
                resonseSystemTagObserver.onNext(systemPatientTagItems);
                resonseUserTagObserver.onNext(userPatientTagItems);
              }
            }));
      }
    }
  };

  private View.OnClickListener sortByClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // Starts the wheel at the current order, so a choice cancelled earlier is not shown as
      // current.
      wheelView.setSelectIndex(sortBy);
      tagPopUpWindow.dismiss();
      sortByPopupWindow.showAsDropDown(v);
    }
  };

  private View.OnClickListener headerClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Intent intent = new Intent(getActivity(), PatientNewActivity.class);
      startActivity(intent);
    }
  };

  private View.OnClickListener addClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Intent intent = new Intent(getActivity(), AddFriendForPhoneActivity.class);
      intent.putExtra("inputTypt", 1);
      startActivity(intent);
    }
  };

  private View.OnClickListener sortPopUpWindowPositiveClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // The wheel index becomes sortBy, which also selects the group-name provider and binder used
      // by the reload.
      sortBy = wheelView.getSelectIndex();
      sortByPopupWindow.dismiss();
      toFirst = true;
      loadPatients();
    }
  };

  private View.OnClickListener sortPopUpWindowNegativeClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      sortByPopupWindow.dismiss();
    }
  };

  private View.OnClickListener tagPopUpWindowPositiveButtonClickListener =
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Commits the pending choices: the system tag and user tags become the selected ones,
          // and selectTags is rebuilt with the system tag first, then the user tags. The list
          // reloads filtered by them and jumps to the top.
          selectTags.clear();
          systemSelectedTag = systemSelectingTag;
          if (systemSelectingTag != null) {
            selectTags.add(systemSelectingTag);
          }
          userSelectedTags.clear();
          if (userSelectingTags.size() > 0) {
            userSelectedTags.addAll(userSelectingTags);
            selectTags.addAll(userSelectingTags);
          }
          tagPopUpWindow.dismiss();
          toFirst = true;
          loadPatients();
        }
      };

  private View.OnClickListener tagPopUpWindowNegativeButtonClickListener =
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Drops every tag filter and reloads the full list from the top. The pending choices are
          // rebuilt from the now-empty committed ones the next time the popup opens.
          selectTags.clear();
          systemSelectedTag = null;
          userSelectedTags.clear();
          tagPopUpWindow.dismiss();
          toFirst = true;
          loadPatients();
        }
      };

  /**
   * Built once. The window fills the screen over a half-transparent black backdrop, and tapping
   * the backdrop or the negative button closes it without changing sortBy. The wheel items are
   * listed in the order of sortBy's values.
   */
  private void initSortByPopupWindowIfNeeded() {
    if (sortByPopupWindow == null) {
      View view =
          LayoutInflater.from(getContext()).inflate(R.layout.layout_patient_sort_popwindow, null);
      view.setOnClickListener(sortPopUpWindowNegativeClickListener);
      sortByPopupWindow =
          new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
      ColorDrawable dw = new ColorDrawable(0x7f000000);
      sortByPopupWindow.setBackgroundDrawable(dw);
      wheelView = ((WheelView) view.findViewById(R.id.wheel));
      wheelView.setItems(Arrays.asList(getString(R.string.create_time),
          getString(R.string.update_time), getString(R.string.my_tags)));
      view.findViewById(R.id.positive_button).setOnClickListener(sortPopUpWindowPositiveClickListener);
      view.findViewById(R.id.negative_button).setOnClickListener(sortPopUpWindowNegativeClickListener);
    }
  }

  /**
   * Built once. Tapping the content view outside its controls dismisses the window. One adapter
   * class serves both the system and user groups, while the chip strip has its own.
   */
  private void initTagPopWindowIfNeeded() {
    if (tagPopUpWindow == null) {
      View popupWindowContentView =
          LayoutInflater.from(getContext()).inflate(R.layout.layout_patient_tag_popwindow, null);
      popupWindowContentView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          tagPopUpWindow.dismiss();
        }
      });
      tagPopUpWindow =
          new PopupWindow(popupWindowContentView, ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);

      scrollView = ((HorizontalScrollView) popupWindowContentView.findViewById(R.id.horizontalscrollview));
      hintSelect = ((TextView) popupWindowContentView.findViewById(R.id.hint_txt));
      selectTagGroup = ((TagGroup) popupWindowContentView.findViewById(R.id.select_tag_group));
      selectTagGroup.setAdapter(selectTagGroupAdapter = new SelectedAdapter());
      selectTagGroup.setItemClickListener(selectItemClickListener);
      systemTagGroup = ((TagGroup) popupWindowContentView.findViewById(R.id.system_tag_group));
      systemTagGroup.setAdapter(systemTagGroupAdapter = new SystemAdapter());
      systemTagGroup.setItemClickListener(systemTagItemClickListener);
      userTagGroup = ((TagGroup) popupWindowContentView.findViewById(R.id.user_tag_group));
      userTagGroup.setAdapter(userTagGroupAdapter = new SystemAdapter());
      userTagGroup.setItemClickListener(userTagItemClickListener);
      ColorDrawable dw = new ColorDrawable(0x7f000000);
      tagPopUpWindow.setBackgroundDrawable(dw);
      popupWindowContentView.findViewById(R.id.negative_button).setOnClickListener(tagPopUpWindowNegativeButtonClickListener);
      popupWindowContentView.findViewById(R.id.positive_button).setOnClickListener(tagPopUpWindowPositiveButtonClickListener);
      TextView view = (TextView) popupWindowContentView.findViewById(R.id.tag_manager);
      view.setOnClickListener(tagManagerClickListener);
    }
  }

  /**
   * Copies the committed choices into the pending ones, then rebuilds both groups from the cached
   * tag lists and finally the strip. resetSelectTags runs last because it reads the pending fields
   * that the two resets have just matched to fresh Tag objects.
   */
  private void resetTagPopUpWindow() {
    if (tagPopUpWindow != null) {
      systemSelectingTag = systemSelectedTag;
      resetSystemPatientTags(systemPatientTagItems);
      userSelectingTags.clear();
      userSelectingTags.addAll(userSelectedTags);
      resetUserPatientTags(userPatientTagItems);
      resetSelectTags();
    }
  }

  private void resetSelectTags() {
    selectTags.clear();
    if (systemSelectingTag != null) {
      selectTags.add(systemSelectingTag);
    }
    selectTags.addAll(userSelectingTags);
    selectTagGroupAdapter.getList().clear();
    selectTagGroupAdapter.getList().addAll(selectTags);
    selectTagGroupAdapter.notifyDataSetChanged();
    hideOrShowHintTextView();
  }

  /**
   * Wraps each tag item in a new Tag, then swaps the pending and committed system tags for their
   * equal counterparts in the new list (matched by Tag.equals). This way, selection flags land on
   * the objects the adapter draws. A pending tag no longer present is removed from selectTags and
   * cleared; a committed one no longer present becomes null.
   */
  private void resetSystemPatientTags(List<PatientTagItem> patientTagItems) {
    ArrayList<Tag> tags = new ArrayList<>();
    for (int i = 0; i < patientTagItems.size(); i++) {
      PatientTagItem item = patientTagItems.get(i);
      Tag tag = new Tag();
      tag.setPatientTagItem(item);
      tags.add(tag);
    }
    int indexSystemSelect = -1;
    if (systemSelectingTag != null) {
      indexSystemSelect = tags.indexOf(systemSelectingTag);
      if (indexSystemSelect == -1) {
        selectTags.remove(systemSelectingTag);
        systemSelectingTag = null;
      } else {
        systemSelectingTag = tags.get(indexSystemSelect);
        tags.get(indexSystemSelect).setSelected(true);
      }
    }
    if (systemSelectedTag != null) {
      indexSystemSelect = tags.indexOf(systemSelectedTag);
      if (indexSystemSelect == -1) {
        systemSelectedTag = null;
      } else {
        systemSelectedTag = tags.get(indexSystemSelect);
      }
    }
    systemTagGroupAdapter.getList().clear();
    systemTagGroupAdapter.getList().addAll(tags);
    systemTagGroupAdapter.notifyDataSetChanged();
  }

  /**
   * Same rebuild for user tags: the pending and committed lists keep only tags still present, in
   * their previous order, each replaced by its fresh counterpart. Only pending tags are marked
   * selected. For example, pending [A, C] with fresh tags [A, B] leaves pending [A] with A
   * highlighted.
   */
  private void resetUserPatientTags(List<PatientTagItem> patientTagItems) {
    ArrayList<Tag> tags = new ArrayList<Tag>();
    for (int i = 0; i < patientTagItems.size(); i++) {
      PatientTagItem item = patientTagItems.get(i);
      Tag tag = new Tag();
      tag.setPatientTagItem(item);
      tags.add(tag);
    }
    int size = userSelectingTags.size();
    // The copy is needed because userSelectingTags is cleared before its old contents are matched.
    ArrayList<Tag> arrayList = new ArrayList<>(userSelectingTags);
    userSelectingTags.clear();
    int index = -1;
    for (int i = 0; i < size; i++) {
      Tag tag = arrayList.get(i);
      index = tags.indexOf(tag);
      if (index != -1) {
        Tag found = tags.get(index);
        found.setSelected(true);
        userSelectingTags.add(found);
      }
    }

    arrayList.clear();
    arrayList.addAll(userSelectedTags);
    size = userSelectedTags.size();
    userSelectedTags.clear();
    for (int i = 0; i < size; i++) {
      Tag tag = arrayList.get(i);
      index = tags.indexOf(tag);
      if (index != -1) {
        userSelectedTags.add(tags.get(index));
      }
    }

    userTagGroupAdapter.getList().clear();
    userTagGroupAdapter.getList().addAll(tags);
    userTagGroupAdapter.notifyDataSetChanged();
  }

  private ResonseObserver<List<PatientTagItem>> resonseSystemTagObserver =
      new ResonseObserver<List<PatientTagItem>>() {
        @Override public void onCompleted() {

        }

        // Stores the fetched system tags as the new cache, then rebuilds the group and the strip;
        // a pending system tag that vanished is cleared.
        @Override public void onNext(List<PatientTagItem> patientTagItems) {
          systemPatientTagItems.clear();
          systemPatientTagItems.addAll(patientTagItems);
          resetSystemPatientTags(systemPatientTagItems);
          resetSelectTags();
        }
      };

  private ResonseObserver<List<PatientTagItem>> resonseUserTagObserver =
      new ResonseObserver<List<PatientTagItem>>() {
        @Override public void onCompleted() {

        }

        // Same for user tags. Both observers call resetSelectTags, so the strip is rebuilt twice
        // per fetch and ends in step with both groups.
        @Override public void onNext(List<PatientTagItem> patientTagItems) {
          userPatientTagItems.clear();
          userPatientTagItems.addAll(patientTagItems);
          resetUserPatientTags(patientTagItems);
          resetSelectTags();
        }
      };

  private TagGroup.OnItemClickListener selectItemClickListener = new TagGroup.OnItemClickListener() {
    // Tapping a chip removes it from the strip and clears the matching highlight in whichever
    // group holds it. The committed choices are untouched until a popup button is pressed.
    @Override public void onItemClick(TagGroup parent, View view, int position) {
      Tag item = selectTagGroupAdapter.getItem(position);
      selectTags.remove(item);
      selectTagGroupAdapter.getList().remove(position);
      selectTagGroupAdapter.notifyDataSetChanged();
      hideOrShowHintTextView();
      // The pending system tag is cleared as well, so confirming does not bring the removed chip
      // back.
      if(systemSelectingTag != null && item.equals(systemSelectingTag)) {
        int index = systemTagGroupAdapter.getList().indexOf(item);
        if (index != -1) {
          systemTagGroupAdapter.getList().get(index).setSelected(false);
          systemTagGroupAdapter.notifyDataSetChanged();
        }
        systemSelectingTag = null;
      }
      boolean modify = userSelectingTags.remove(item);
      if (modify) {
        int index = userTagGroupAdapter.getList().indexOf(item);
        userTagGroupAdapter.getList().get(index).setSelected(false);
        userTagGroupAdapter.notifyDataSetChanged();
      }
    }
  };

  private TagGroup.OnItemClickListener systemTagItemClickListener = new TagGroup.OnItemClickListener() {
    // System tags are single-choice and exclude user tags. Any pending user tags are cleared first
    // and the previous system tag is unhighlighted. The tapped tag is then either dropped (if it
    // was already chosen) or becomes the only chip in the strip.
    @Override public void onItemClick(TagGroup parent, View view, int position) {
      if(userSelectingTags.size() > 0) {
        for(Tag tag : userSelectingTags) {
          tag.setSelected(false);
          userTagGroup.getChildAt(userTagGroupAdapter.getList().indexOf(tag)).setSelected(false);
        }
        userSelectingTags.clear();
      }
      if(systemSelectingTag != null){
        int lastPosition = systemTagGroupAdapter.getList().indexOf(systemSelectingTag);
        systemSelectingTag.setSelected(false);
        systemTagGroupAdapter.getItem(lastPosition).setSelected(false);
        systemTagGroup.getChildAt(lastPosition).setSelected(false);
      }
      Tag item = systemTagGroupAdapter.getItem(position);
      selectTagGroupAdapter.getList().clear();
      if(item.equals(systemSelectingTag)){
        systemSelectingTag = null;
        item.setSelected(false);
      }else {
        systemSelectingTag = item;
        selectTagGroupAdapter.getList().add(item);
        item.setSelected(true);
        view.setSelected(!view.isSelected());
      }
      hideOrShowHintTextView();
      selectTagGroupAdapter.notifyDataSetChanged();
    }
  };

  private TagGroup.OnItemClickListener userTagItemClickListener = new TagGroup.OnItemClickListener() {
    // User tags allow several choices and exclude the system tag, which is cleared first. The tap
    // toggles the tag in userSelectingTags, and the strip is rebuilt from that list alone.
    @Override public void onItemClick(TagGroup parent, View view, int position) {
      if (systemSelectingTag != null) {
        systemSelectingTag.setSelected(false);
        systemTagGroup.getChildAt(systemTagGroupAdapter.getList().indexOf(systemSelectingTag)).setSelected(false);
        systemSelectingTag = null;
      }
      Tag item = userTagGroupAdapter.getItem(position);
      selectTagGroupAdapter.getList().clear();
      if (userSelectingTags.contains(item)) {
        userSelectingTags.remove(item);
      } else {
        userSelectingTags.add(item);
      }
      selectTagGroupAdapter.getList().addAll(userSelectingTags);
      selectTagGroupAdapter.notifyDataSetChanged();
      // Scroll the selected-tag strip to its end once the new layout is measured
      scrollView.postDelayed(new Runnable() {
        @Override public void run() {
          // For example, a strip 600 px wide in a scroll view showing 400 px scrolls by 200,
          // bringing its last chip into view; a strip that fits is left as is.
          int width = selectTagGroup.getWidth();
          int wm = scrollView.getWidth() - scrollView.getPaddingRight()
              - scrollView.getPaddingLeft();
          if(width > wm){
            scrollView.scrollTo(width-wm, 0);
          }
        }
      }, 50L);
      item.setSelected(!item.isSelected());
      view.setSelected(view.isSelected() ? false : true);
      hideOrShowHintTextView();
    }
  };

  private View.OnClickListener tagManagerClickListener = new View.OnClickListener() {
    // Closes the popup before opening the tag manager; on return, onResume reloads the list.
    @Override public void onClick(View v) {
      Intent intent = new Intent(v.getContext(), TagManagerActivity.class);
      tagPopUpWindow.dismiss();
      startActivity(intent);
    }
  };

  private void hideOrShowHintTextView() {
    // The hint shows only while the strip has no chips.
    if (selectTagGroupAdapter.getCount() > 0) {
      hintSelect.setVisibility(View.GONE);
    } else {
      hintSelect.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Adapter for the chip strip, assigned in initTagPopWindowIfNeeded.
   */
  private TagGroup.Adapter<Tag> selectTagGroupAdapter;

  /**
   * Both adapters expose their backing list through getList. The fragment edits that list directly
   * and must call notifyDataSetChanged afterwards. Each chip shows the tag name and its num value
   * separated by a space, and takes the Tag's selected flag.
   */
  private static class SelectedAdapter extends TagGroup.Adapter<Tag> {

    private final List<Tag> patientTagItems = new ArrayList<>();

    @Override public List<Tag> getList() {
      return patientTagItems;
    }

    @Override public int getCount() {
      return patientTagItems.size();
    }

    @Override public Tag getItem(int position) {
      return patientTagItems.get(position);
    }

    @Override public View getView(int position, View convertView, TagGroup parent) {
      // A view is inflated only when none is recycled; a recycled view just gets new text and
      // state.
      if (convertView == null) {
        convertView =
            LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_patient_tag_item_select, parent, false);
      }
      Tag tag = patientTagItems.get(position);
      ((TextView) convertView).setText(String.format("%s %s",
          tag.getPatientTagItem().tagname,tag.getPatientTagItem().num));
      convertView.setSelected(tag.isSelected());
      return convertView;
    }
  }

  private TagGroup.Adapter<Tag> systemTagGroupAdapter;
  /**
   * Like SelectedAdapter but with the group-item layout; separate instances back the system and
   * user groups.
   */
  private static class SystemAdapter extends TagGroup.Adapter<Tag> {

    private final List<Tag> patientTagItems = new ArrayList<>();

    @Override public List<Tag> getList() {
      return patientTagItems;
    }

    @Override public int getCount() {
      return patientTagItems.size();
    }

    @Override public Tag getItem(int position) {
      return patientTagItems.get(position);
    }

    @Override public View getView(int position, View convertView, TagGroup parent) {
      if (convertView == null) {
        convertView =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_patient_tag_item,
                parent, false);
      }
      Tag tag = patientTagItems.get(position);
      ((TextView) convertView).setText(String.format("%s %s",
          tag.getPatientTagItem().tagname,tag.getPatientTagItem().num));
      convertView.setSelected(tag.isSelected());
      return convertView;
    }
  }

  private TagGroup.Adapter<Tag> userTagGroupAdapter;

  /**
   * Reads the new-patient count held by MainActivity rather than fetching it. Outside
   * MainActivity, or while it has no count, the header keeps its current content.
   */
  private void obtainNewCountFromServer() {
    if(getActivity() != null && getActivity() instanceof MainActivity) {
      MainActivity mainActivity = ((MainActivity) getActivity());
      final PatientNewCount newpatientfriends = mainActivity.getNewpatientfriends();
      if (newpatientfriends != null) {
        setHeaderView(newpatientfriends.getCount(), newpatientfriends.getName());
      }
    }
  }

  /**
   * Maps a patient to the label of its group; neighbouring rows with equal labels share one
   * header.
   */
  interface GroupNameProvider {
    String createGroupName(PatientItem patientItem);
  }

  /**
   * Turns an ordered patient list into header rows (type 0) and patient rows (type 1), in a list
   * reused across calls. A header is inserted whenever the group name changes between neighbours,
   * so the source must already be ordered by that name. For example, p1 and p2 in group A followed
   * by p3 in B give header A, p1, p2, header B, p3, while A, B, A gives three headers.
   */
  static class SortInterface {

    private GroupNameProvider groupNameProvider;
    private final List<SortedByGroupItem> list = new ArrayList<>();

    public void setGroupNameProvider(@NonNull GroupNameProvider groupNameProvider) {
      this.groupNameProvider = groupNameProvider;
    }

    /**
     * Null or empty input leaves an empty list. The first header comes from the first patient; the
     * loop adds every patient but the last and compares it with the next one, and the last patient
     * is appended after the loop. A single patient therefore gives one header and one row.
     */
    public void sort(List<PatientItem> source) {
      reset();
      if (source == null || source.size() == 0) {
        return;
      }
      SortedByGroupItem item = new SortedByGroupItem();
      item.type = 0;
      item.groupName = groupNameProvider.createGroupName(source.get(0));
      list.add(item);
      for (int i = 0; i < source.size() - 1; i++) {
        PatientItem pre = source.get(i);
        SortedByGroupItem patientEntry = new SortedByGroupItem();
        patientEntry.patient = pre;
        patientEntry.type = 1;
        list.add(patientEntry);
        PatientItem next = source.get(i + 1);
        String groupNamePre = groupNameProvider.createGroupName(pre);
        String groupNameNext = groupNameProvider.createGroupName(next);
        if(!groupNamePre.equals(groupNameNext)) {
          SortedByGroupItem groupHeader = new SortedByGroupItem();
          groupHeader.type = 0;
          groupHeader.groupName = groupNameNext;
          list.add(groupHeader);
        }
      }
      SortedByGroupItem lastEntry = new SortedByGroupItem();
      lastEntry.patient = source.get(source.size() - 1);
      lastEntry.type = 1;
      list.add(lastEntry);
    }

    private void reset() {
      list.clear();
    }

    public List<SortedByGroupItem> getList() {
      return list;
    }
  }

  private final SortInterface sortInterface = new SortInterface();

  /**
   * Groups by create time formatted with DATE_FORMAT_6; patients whose times format alike share a
   * header.
   */
  private final GroupNameProvider createTimeGroupNameProvider = new GroupNameProvider() {

    @Override public String createGroupName(PatientItem item) {
      return DateUtils.DATE_FORMAT_6.get().format(new Date(item.getCreatetime()));
    }
  };

  /**
   * An update time of 0 goes to the # group, matching the binder below that hides the time for
   * such rows.
   */
  private final GroupNameProvider updateTimeGroupNameProvider = new GroupNameProvider() {

    @Override public String createGroupName(PatientItem item) {
      return item.getUpdatetime() == 0 ? "#" : DateUtils.DATE_FORMAT_6.get()
          .format(new Date(item.getUpdatetime()));
    }
  };

  private final GroupNameProvider tagGroupNameProvider = new GroupNameProvider() {
    @Override public String createGroupName(PatientItem item) {
      // Patients with a null or empty tag name go to the # group.
      return TextUtils.isEmpty(item.getTagname()) ? "#" : item.getTagname();
    }
  };

  /**
   * Indexed by sortBy: 0 create time, 1 update time, 2 tags.
   */
  private final GroupNameProvider[] groupNameProviders = new GroupNameProvider[] {
      createTimeGroupNameProvider, updateTimeGroupNameProvider, tagGroupNameProvider,
  };

  private final PatientAdapter.AdapterBinder<SortedByGroupItem> createTimeAdapterBinder =
      new PatientAdapter.AdapterBinder<SortedByGroupItem>() {

        // Each patient row shows its create time formatted with DATE_FORMAT_7.
        @Override public void onBind(int position, SortedByGroupItem sortedByGroupItem, View view) {
          TextView time = ((TextView) view.findViewById(R.id.time));
          time.setVisibility(View.VISIBLE);
          time.setText(DateUtils.DATE_FORMAT_7.get()
              .format(new Date(sortedByGroupItem.patient.getCreatetime())));
        }
      };

  private final PatientAdapter.AdapterBinder<SortedByGroupItem> updateTimeAdapterBinder =
      new PatientAdapter.AdapterBinder<SortedByGroupItem>() {

        @Override public void onBind(int position, SortedByGroupItem sortedByGroupItem, View view) {
          TextView time = ((TextView) view.findViewById(R.id.time));
          // Rows are recycled, so visibility is set on every bind; otherwise a hidden time would
          // stay hidden on an updated row.
          if (sortedByGroupItem.patient.getUpdatetime() == 0) {
            time.setVisibility(View.GONE);
          } else {
            time.setVisibility(View.VISIBLE);
            time.setText(DateUtils.DATE_FORMAT_7.get()
                .format(new Date(sortedByGroupItem.patient.getUpdatetime())));
          }
        }
      };

  private final PatientAdapter.AdapterBinder<SortedByGroupItem> tagAdapterBinder =
      new PatientAdapter.AdapterBinder<SortedByGroupItem>() {

        // The tag order still shows each row's create time.
        @Override public void onBind(int position, SortedByGroupItem sortedByGroupItem, View view) {
          TextView time = ((TextView) view.findViewById(R.id.time));
          time.setVisibility(View.VISIBLE);
          time.setText(DateUtils.DATE_FORMAT_7.get()
              .format(new Date(sortedByGroupItem.patient.getCreatetime())));
        }
      };

  /**
   * Indexed by sortBy like groupNameProviders. The unchecked cast is needed because Java cannot
   * create a generic array directly.
   */
  private final PatientAdapter.AdapterBinder<SortedByGroupItem>[] adapterBinders =
      (PatientAdapter.AdapterBinder<SortedByGroupItem>[]) new PatientAdapter.AdapterBinder[] {
          createTimeAdapterBinder,
          updateTimeAdapterBinder,
          tagAdapterBinder
      };
}

/*
 * Feeds patient consult messages into a RecyclerView, one PatientConsultHolder per message, and
 * every row shares the click listener given to the constructor. The messages live in a HomeEntity
 * that the adapter creates itself. setPatientMessages replaces the whole list and refreshes the
 * view. The view type depends only on whether that list is empty.
 */
package com.peldenia.dt.pages.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.peldenia.dt.R;
import com.peldenia.dt.entities.home.HomeEntity;
import com.peldenia.dt.entities.visit.PatientMessageItemEntity;

import java.util.ArrayList;
import java.util.List;

public class AllConsultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PATIENT_CONSULT = 0;
    private static final int TYPE_PATIENT_CONSULT_EMPTY = 1;

    private Context context;
    private HomeEntity homeEntity;
    private PatientConsultHolder.OnItemClickListener onPatientItemClickListener;

    public AllConsultAdapter(Context context, PatientConsultHolder.OnItemClickListener onPatientItemClickListener) {
        this.context = context;
        this.onPatientItemClickListener=onPatientItemClickListener;


        // Every list in the HomeEntity starts out empty rather than null, so
        // getPatientMessageItemEntities can be cleared, sized and indexed before any data arrives.
        homeEntity = new HomeEntity();
        homeEntity.setNewsListEntities(new ArrayList<>());
        homeEntity.setQuickAskEntities(new ArrayList<>());
        homeEntity.setPatientMessageItemEntities(new ArrayList<PatientMessageItemEntity>());
    }

    /**
     * Copies into the adapter's own list instead of keeping the caller's list; a null argument
     * simply leaves the list empty, and notifyDataSetChanged redraws every row.
     */
    public void setPatientMessages(List<PatientMessageItemEntity> translist) {
        homeEntity.getPatientMessageItemEntities().clear();
        if(translist!=null)
            homeEntity.getPatientMessageItemEntities().addAll(translist);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // Both branches give the same answer, so every position has one type, chosen by whether
        // the message list is empty and not by the position itself.
        int result = TYPE_PATIENT_CONSULT_EMPTY;
        switch (position) {
            case 0:
                result = homeEntity.getPatientMessageItemEntities().size() == 0 ? TYPE_PATIENT_CONSULT_EMPTY : TYPE_PATIENT_CONSULT;
                break;
            default:
                result = homeEntity.getPatientMessageItemEntities().size() == 0 ? TYPE_PATIENT_CONSULT_EMPTY : TYPE_PATIENT_CONSULT;
                break;
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_PATIENT_CONSULT:
                holder = new PatientConsultHolder(LayoutInflater.from(context).inflate(R.layout.item_dt_home_patient_consult, parent, false), onPatientItemClickListener);
                break;
            case TYPE_PATIENT_CONSULT_EMPTY:
                holder = new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.layout_dt_home_empty, parent, false));
                break;
            default:
                // Any view type other than the two constants stops with an exception instead of
                // returning a null holder.
                throw new RuntimeException("item type not found!");

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type_of = getItemViewType(position);
        switch (type_of) {
            case TYPE_PATIENT_CONSULT:
                // Adapter positions map one to one onto message indexes, because getItemCount is
                // exactly the list size.
                PatientMessageItemEntity entity = homeEntity.getPatientMessageItemEntities().get(position);
                ((PatientConsultHolder) holder).onBindView(entity);
                break;
            case TYPE_PATIENT_CONSULT_EMPTY:
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return homeEntity.getPatientMessageItemEntities().size();
    }
}

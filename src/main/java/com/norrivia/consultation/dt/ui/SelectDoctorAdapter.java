/*
 * A RecyclerView adapter listing the doctors chosen for a consultation, backed by a list that
 * callers fill through getList(). Each row shows the doctor's name and photo, plus a delete
 * button. That button is hidden when the doctor's invite record, keyed by doctor id, has status 0
 * or 1. Deleting removes the row locally and reports the doctor id through DeleteOnClickListener.
 */
package com.norrivia.consultation.dt.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivia.consulation.entities.Doctor;
import com.norrivia.consultation.dt.R;
import com.norrivia.consultation.dt.entities.InviteDoctorItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SelectDoctorAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private DeleteOnClickListener deleteOnClickListener;

    public SelectDoctorAdapter(DeleteOnClickListener deleteOnClickListener) {
        this.deleteOnClickListener = deleteOnClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_doctor, null, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final Doctor doctor = getList().get(position);
        holder.userName.setText(doctor.getName());
        holder.head.loadImageFromURL(doctor.getHeadphoto());

        // Looked up by the doctor id as a string, matching the keys built in
        // addSelectInviteDoctor; doctors with no record are always deletable.
        InviteDoctorItem inviteDoctorItem = selectInviteDoctorMap.get(doctor.getDoctorid());

        if (inviteDoctorItem == null || !checkAcceptAndWait(inviteDoctorItem)) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.INVISIBLE);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the holder's current adapter position. notifyDataSetChanged rebinds
                // every row, so later rows get their shifted positions.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                list.remove(currentPosition);
                if (deleteOnClickListener != null) {
                    // Called after the list removal, with the doctor captured at bind time.
                    deleteOnClickListener.delete(doctor.getDoctorid());
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 已选医生等待或者同意
     */
    private boolean checkAcceptAndWait(InviteDoctorItem inviteDoctorItem) {
        return inviteDoctorItem.getStatus() == 1 || inviteDoctorItem.getStatus() == 0;
    }

    /**
     * Used here only as the list's initial capacity, so it does not stop more doctors being added.
     */
    public static final int MAX_SIZE = 2;

    final ArrayList<Doctor> list = new ArrayList<>(MAX_SIZE);

    public ArrayList<Doctor> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private LinkedHashMap<String, InviteDoctorItem> selectInviteDoctorMap = new LinkedHashMap<>();

    public void addSelectInviteDoctor(ArrayList<InviteDoctorItem> selectInviteDoctors) {
        for (InviteDoctorItem inviteDoctorItem : selectInviteDoctors) {
            // Keys are the id turned into a String; a repeated doctor id overwrites the earlier
            // item, and entries are never removed, even on delete.
            selectInviteDoctorMap.put(inviteDoctorItem.getDoctorid() + "", inviteDoctorItem);
        }
    }

    public interface DeleteOnClickListener {
        void delete(String doctorid);
    }
}

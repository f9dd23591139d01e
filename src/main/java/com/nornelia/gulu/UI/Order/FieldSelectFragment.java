/*
 * Shows the bookable periods of one field on one date as a grid, with
 * Adapter_GridView_Field_Period doing the cell work from the listener, host activity, position,
 * field id and date. The four-argument constructor sets these values directly. onCreateView
 * restores them from the arguments when the fragment was rebuilt through the empty constructor.
 * clearTable and refresh forward to the adapter and do nothing until a view has been created.
 * getGlDayStatus expects onCreateView to have run, because the adapter only exists after that.
 */
package com.nornelia.gulu.UI.Order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornelia.gulu.DataHandle.Adapter.Adapter_GridView_Field_Period;
import com.nornelia.gulu.DataHandle.Entities.GlDayStatus;
import com.nornelia.gulu.DataHandle.Interface.FieldSelectionListener;
import com.nornelia.gulu.MyView.MyGridView;
import com.nornelia.gulu.R;

/**
 * Lint flags fragments that have a constructor with arguments; this suppresses that check for the
 * four-argument constructor below.
 */
@SuppressLint("ValidFragment")
public class FieldSelectFragment extends Fragment {

    private MyGridView grid_field_peroid;
    private Adapter_GridView_Field_Period adapter_gridView_field_period;

    private int position;
    private int fieldId;
    private String date;
    private FieldSelectionListener fieldSelectionListener;

    public FieldSelectFragment() {

    }

    public FieldSelectFragment(FieldSelectionListener fieldSelectionListener, int position, int fieldId, String date) {
        this.fieldSelectionListener = fieldSelectionListener;
        this.position = position;
        this.fieldId = fieldId;
        this.date = date;
        // Kept as arguments too, so a fragment the system rebuilds through the empty constructor
        // still knows its day.
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("fieldId", fieldId);
        args.putString("date", date);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null listener means the fields were not set by the four-argument constructor, so they
        // come from the arguments and the host activity becomes the listener; the cast throws
        // ClassCastException if the activity does not implement FieldSelectionListener.
        if (fieldSelectionListener == null && getArguments() != null) {
            fieldSelectionListener = (FieldSelectionListener) getActivity();
            position = getArguments().getInt("position");
            fieldId = getArguments().getInt("fieldId");
            date = getArguments().getString("date");
        }
        // Inflates with a null parent, so the container passed in is not used for the root layout
        // parameters.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_field_select, null);
        initView(view);

        return view;
    }

    private void initView(View view) {
        grid_field_peroid = (MyGridView) view.findViewById(R.id.grid_field_peroid);
        // The adapter is built only once, so when the view is rebuilt the new grid gets the same
        // adapter and keeps its selection state.
        if (adapter_gridView_field_period == null) {
            adapter_gridView_field_period = new Adapter_GridView_Field_Period(fieldSelectionListener, getActivity(), position, fieldId, date);
        }
        grid_field_peroid.setAdapter(adapter_gridView_field_period);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void clearTable() {
        if (adapter_gridView_field_period != null) {
            adapter_gridView_field_period.ClearTable();
        }
    }

    public void refresh() {
        if (adapter_gridView_field_period != null) {
            adapter_gridView_field_period.notifyDataSetChanged();
        }
    }

    /**
     * Throws NullPointerException if called before onCreateView has built the adapter.
     */
    public GlDayStatus getGlDayStatus() {
        return adapter_gridView_field_period.getGlDayStatus();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Changes only this field; an adapter that already exists keeps the position it was built
     * with.
     */
    public void setPosition(int position) {
        this.position = position;
    }
}

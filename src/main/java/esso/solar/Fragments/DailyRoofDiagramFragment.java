package esso.solar.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import esso.solar.R;

/**
 * Page 0 of DailyRoofFragment's pager: the day's energy given to and received from the grid and
 * their money, in the four TextViews that DailyRoofFragment finds and fills.
 */
public class DailyRoofDiagramFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static DailyRoofDiagramFragment newInstance(String param1, String param2) {
        DailyRoofDiagramFragment fragment = new DailyRoofDiagramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DailyRoofDiagramFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_roof_diagram, container, false);
    }
}

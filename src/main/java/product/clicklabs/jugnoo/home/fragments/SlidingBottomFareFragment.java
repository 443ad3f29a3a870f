/*
 * Shows the selected region's name and maximum passengers, and the base fare from the fare
 * structure held in Data.autoData. That structure is the one Region.updateFareStructure stores, so
 * callers re-run updateFareStructureUI after the region changes.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.catride.customer.R;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.models.Region;

/**
 * The fare page of the bottom panel: the selected vehicle's base fare and how many people it
 * takes, as the fare structure the server gave for the region.
 */
public class SlidingBottomFareFragment extends Fragment {

	private TextView vehicleText, baseFareText, maxPeopleText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sliding_bottom_fare, container, false);
		vehicleText = rootView.findViewById(R.id.textViewFareVehicle);
		baseFareText = rootView.findViewById(R.id.textViewFareBaseValue);
		maxPeopleText = rootView.findViewById(R.id.textViewFareMaxPeople);
		updateFareStructureUI();
		return rootView;
	}

	public void updateFareStructureUI() {
		// Does nothing before onCreateView has bound the views or while Data.autoData is null, so
		// it is safe to call early.
		if (baseFareText == null || Data.autoData == null) {
			return;
		}
		Region region = Data.autoData.getRegionSelected();
		vehicleText.setText(region == null ? "" : region.getRegionName());
		// Reads the shared fare structure rather than the region's own, and shows "-" when none is
		// stored.
		baseFareText.setText(Data.autoData.getFareStructure() == null ? "-" : Data.autoData.getFareStructure().getDisplayBaseFare(getActivity()));
		// For example, a region taking four people shows the max_people text followed by " 4".
		maxPeopleText.setText(region == null ? "" : getString(R.string.max_people) + " " + region.getMaxPeople());
	}
}

package product.clicklabs.jugnoo;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.AutoData;

/**
 * The stops of the ride, in order. Tapping a stop not reached yet removes it; Done returns to the
 * home screen, which sends the changed ride on.
 */
public class MultiStopsActivity extends BaseFragmentActivity {

	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_stops);
		ListView listViewStops = (ListView) findViewById(R.id.listViewStops);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listViewStops.setAdapter(adapter);
		listViewStops.setOnItemClickListener((parent, view, position, id) -> {
			if (Data.autoData.getMultiDestList().get(position).getReached() == 0) {
				Data.autoData.getMultiDestList().remove(position);
				showStops();
			}
		});
		findViewById(R.id.buttonDone).setOnClickListener(v -> {
			setResult(RESULT_OK);
			finish();
		});
		showStops();
	}

	private void showStops() {
		adapter.clear();
		for (AutoData.MultiDestData stop : Data.autoData.getMultiDestList()) {
			adapter.add(stop.getAddress());
		}
	}
}

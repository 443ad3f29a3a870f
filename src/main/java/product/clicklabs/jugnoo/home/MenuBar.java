package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.catride.customer.R;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.home.adapters.MenuAdapter;
import product.clicklabs.jugnoo.home.models.MenuInfo;

/**
 * The side menu in the drawer (layout layout_menu_bar, put into the screen's menuLayout): the
 * user's email and phone, and the menu rows the server sent at login. Tapping the profile opens
 * the account screen; a row closes the drawer and runs its action.
 */
public class MenuBar {

	private final Activity activity;
	private final DrawerLayout drawerLayout;
	private final TextView userEmail, userPhone;
	private final RecyclerView menuList;
	private final ArrayList<MenuInfo> menuItems = new ArrayList<>();
	private final MenuAdapter menuAdapter;

	public MenuBar(final Activity activity, DrawerLayout drawerLayout) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		ViewGroup menuLayout = drawerLayout.findViewById(R.id.menuLayout);
		View root = LayoutInflater.from(activity).inflate(R.layout.layout_menu_bar, menuLayout, false);
		menuLayout.addView(root);
		userEmail = root.findViewById(R.id.textViewUserEmail);
		userPhone = root.findViewById(R.id.textViewUserPhone);
		menuList = root.findViewById(R.id.recyclerViewMenu);
		menuList.setLayoutManager(new LinearLayoutManager(activity));
		menuAdapter = new MenuAdapter(activity, menuItems, new MenuAdapter.Callback() {
			@Override
			public void onMenuItemClicked(MenuInfo menuInfo) {
				closeMenu();
			}
		});
		menuList.setAdapter(menuAdapter);
		root.findViewById(R.id.linearLayoutProfile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
				MenuAdapter.openAccount(activity);
			}
		});
		setUserData();
		updateMenuItems();
	}

	/** The email and phone of the user logged in. */
	public void setUserData() {
		if (Data.userData != null) {
			userEmail.setText(Data.userData.userEmail);
			userPhone.setText(Data.userData.phoneNo);
		}
	}

	/** The rows from the server's menu. */
	public void updateMenuItems() {
		menuItems.clear();
		if (Data.userData != null && Data.userData.getMenuInfoList() != null) {
			menuItems.addAll(Data.userData.getMenuInfoList());
		}
		menuAdapter.notifyDataSetChanged();
	}

	// The other names callers use for these refreshes.
	public void refreshMenu() { updateMenuItems(); }
	public void refresh() { updateMenuItems(); }
	public void refreshProfile() { setUserData(); }

	public void closeMenu() {
		drawerLayout.closeDrawer(Gravity.START);
	}

	public MenuAdapter getMenuAdapter() {
		return menuAdapter;
	}

	public RecyclerView getMenuList() {
		return menuList;
	}
}

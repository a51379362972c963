/*
 * Shows equalizer presets as a two-column grid of image tiles and applies the tapped one to the
 * speaker. The presets list holds, in order, the built-in tiles from two resource arrays, one tile
 * per saved DatabaseEntity row, and a final tile that opens the custom editor. PresetAdapter and
 * its helper listeners read and change this activity's package-private fields directly.
 * selectedIndex and eqValues start from AppContent's deviceState and are written back in onPause,
 * and EventBus events arrive only between onStart and onStop.
 */
package com.velmelix.hivi.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syretix.power.cwpower.CwBluetoothPower;
import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.ItemTypeSelector;
import com.velmelix.hivi.adapter.MultiTypeAdapter;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.base.DatabaseEntity;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.util.ActivityStack;
import com.velmelix.hivi.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

public class EqPresetsActivity extends BaseActivity
{
	private RecyclerView presetList;
	MultiTypeAdapter presetAdapter;
	ViewGroup popupView;
	PopupWindow popupWindow;
	/**
	 * Band levels of the current choice; replaced whenever a preset tile is tapped and stored in
	 * deviceState on pause.
	 */
	int[] eqValues;
	/**
	 * Grid position of the highlighted tile, or -1 when none; PresetAdapter compares each bound
	 * position with it to pick the pressed image.
	 */
	int selectedIndex = -1;
	ToastUtil toaster;
	CwBluetoothPower bluetoothPower;

	/**
	 * Each entry maps "normal" and "press" to image resource ids and "data" to a DatabaseEntity,
	 * which is null for built-in tiles and for the final editor tile.
	 */
	ArrayList<Map<String, Object>> presets = new ArrayList<>();

	/**
	 * Appends to the presets field rather than to a fresh list, so it must run once per activity;
	 * a second call would add every tile again.
	 */
	private ArrayList<Map<String, Object>> loadPresets()
    {
        TypedArray normal = getResources().obtainTypedArray(R.array.eq_presets_normal);
        // Read at the same index as the normal array, so the two arrays pair up entry by entry.
        TypedArray press = getResources().obtainTypedArray(R.array.eq_presets_press);

        for(int i = 0; i < normal.length(); i++)
        {
            Map<String, Object> map = new ArrayMap<>();

            map.put("normal", normal.getResourceId(i, 0));
            map.put("press", press.getResourceId(i, 0));
            map.put("data", null);

            presets.add(map);
        }

        normal.recycle();
        press.recycle();

        // Every saved custom preset gets its own tile between the built-ins and the editor tile.
        List<DatabaseEntity> customList = DataSupport.findAll(DatabaseEntity.class);

        for(DatabaseEntity entity : customList)
        {
            Map<String, Object> map = new ArrayMap<>();

            map.put("normal", R.mipmap.scene_custom);
            map.put("press", R.mipmap.scene_custom_on);
            map.put("data", entity);

            presets.add(map);
        }

        // Last entry opens the custom EQ editor
        Map<String, Object> map = new ArrayMap<>();

        map.put("normal", R.mipmap.scene_customize);
        map.put("press", R.mipmap.scene_customize_on);
        map.put("data", null);

        presets.add(map);

        return presets;
    }

    private void initViews()
    {
		bluetoothPower = CwBluetoothPower.getInstance();

		btMenu = (ImageView) findViewById(R.id.home_menu);
		btMenu.setOnClickListener(menuClickListener);

		eqMenu = (ImageView) findViewById(R.id.eq_menu);
		eqMenu.setOnClickListener(menuClickListener);

		homeMenu = (ImageView) findViewById(R.id.lamp_menu);
		homeMenu.setOnClickListener(menuClickListener);
		eqMenu.setImageResource(R.mipmap.eqmenu_ch);

		LayoutInflater inflater = LayoutInflater.from(this);
		popupView = (ViewGroup) inflater.inflate(R.layout.eqpresets_popupwindow, null);
		eqValues = AppContent.getInstance().deviceState.getBandLevels();
        toaster = new ToastUtil(this);

		presetList = (RecyclerView) findViewById(R.id.eq_list);
        loadPresets();
        selectedIndex = AppContent.getInstance().deviceState.getEqPresetIndex();
		// This activity is passed both as the owning activity and as the context; the selector
		// gives every position view type 0 and the eq_list_item layout.
		presetAdapter = new PresetAdapter(this, this, presets, new ItemTypeSelector()
		{
			@Override
			public int getViewType(int position, Object data)
			{
				return 0;
			}

			@Override
			public int getLayoutRes(int viewType)
			{
				return R.layout.eq_list_item;
			}
		});
        presetList.setLayoutManager(new GridLayoutManager(this, 2));
        presetList.setAdapter(presetAdapter);
	}

	/**
	 * deviceState holds a position to scroll to, or -1 for none; it is reset to -1 so the scroll
	 * happens only once.
	 */
	private void applyPendingScroll()
    {
        if(AppContent.getInstance().deviceState.getPendingScroll() != -1)
        {
            presetList.scrollToPosition(AppContent.getInstance().deviceState.getPendingScroll());
            presetAdapter.notifyDataSetChanged();
            AppContent.getInstance().deviceState.setPendingScroll(-1);
        }
    }

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.eq_presets_layout);
		backToMain = true;

		ActivityStack.getInstance().addActivity(this);
		ActivityStack.getInstance().clearClasses();
		ActivityStack.getInstance().addClass(this.getClass());

		initViews();
        applyPendingScroll();
   	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// A popup left open by a long-press is dismissed along with the activity.
		if(popupWindow != null)
		    popupWindow.dismiss();
	}

	/**
	 * On ACTION_EQ_CHANGE, redraws the tile at deviceState's preset index and the previously
	 * highlighted tile, then adopts that index as the selection; other keys are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void useEvent(com.velmelix.hivi.bean.ExtraData event)
    {
       	switch (event.getKey())
		{
			case "ACTION_EQ_CHANGE":
                presetAdapter.notifyItemChanged(AppContent.getInstance().deviceState.getEqPresetIndex());
                presetAdapter.notifyItemChanged(selectedIndex);
                selectedIndex = AppContent.getInstance().deviceState.getEqPresetIndex();
			    break;
		}
	}

    @Override
    protected void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		// Saved here so the next instance restores the same highlight and band levels in
		// initViews.
		AppContent.getInstance().deviceState.setEqPresetIndex(selectedIndex);
		AppContent.getInstance().deviceState.setBandLevels(eqValues);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
}

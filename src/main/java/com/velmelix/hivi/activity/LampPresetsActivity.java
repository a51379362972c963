/*
 * Lets the user pick one of six lamp scenes, shown as MenuViewItem tiles, and sends the choice to
 * the lamp. selectedPreset holds the zero-based tile index or -1 for none; it starts from
 * deviceState's scene mode, is updated by taps and by the DEVICE_LAMP_SCENE_MODE local broadcast,
 * and is written back to deviceState in onStop. highlightItem keeps the checked tile in line with
 * it.
 */
package com.velmelix.hivi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.LampCommands;
import app.bluetooth.command.MusicCommands;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.view.MenuViewItem;

import java.util.ArrayList;
import java.util.List;

public class LampPresetsActivity extends BaseActivity implements MenuViewItem.ItemListener
{
	private LampCommands lampController;
	private LocalBroadcastManager localBroadcastManager;
	private int selectedPreset = -1;

	List<MenuViewItem> menuItems = new ArrayList<>();

	/**
	 * Re-reads the scene from deviceState when the broadcast arrives and rechecks the matching
	 * tile; the receiver is registered in initMenu and removed in onDestroy.
	 */
	private BroadcastReceiver sceneReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			switch(intent.getAction())
			{
				case "DEVICE_LAMP_SCENE_MODE":
					selectedPreset = AppContent.getInstance().deviceState.getSceneMode();
					highlightItem(selectedPreset);
					break;
			}
		}
	};

	private void initMenu()
    {
		lampController = ConnectionManager.getInstance().attach(new LampCommands());
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(sceneReceiver, createFilter());

		btMenu = (ImageView) findViewById(R.id.home_menu);
		btMenu.setOnClickListener(menuClickListener);

		eqMenu = (ImageView) findViewById(R.id.eq_menu);
		eqMenu.setOnClickListener(menuClickListener);

		homeMenu = (ImageView) findViewById(R.id.lamp_menu);
		homeMenu.setOnClickListener(menuClickListener);
		selectedPreset = AppContent.getInstance().deviceState.getSceneMode();

		menuItems.add((MenuViewItem) findViewById(R.id.menu_view_music));
		menuItems.add((MenuViewItem) findViewById(R.id.menu_view_rainbow));
		menuItems.add((MenuViewItem) findViewById(R.id.menu_view_breath));
		menuItems.add((MenuViewItem) findViewById(R.id.menu_view_ocean));
		menuItems.add((MenuViewItem) findViewById(R.id.menu_view_sunset));
		menuItems.add((MenuViewItem) findViewById(R.id.menu_view_green));

		// Each tile's tag is its list index as text, which onItemClick parses back to choose the
		// scene.
		for(int i = 0; i < menuItems.size(); i++)
			menuItems.get(i).configure(this, 500, String.valueOf(i), false);

		highlightItem(selectedPreset);
	}

	private IntentFilter createFilter()
	{
		IntentFilter filter = new IntentFilter();

		filter.addAction("DEVICE_LAMP_SCENE_MODE");
		return filter;
	}

	/**
	 * Checks only the tile at index and clears the rest; -1 or any index outside 0 to 5 leaves
	 * every tile unchecked.
	 */
	private void highlightItem(int index)
	{
	    for(int i = 0; i < menuItems.size(); i ++)
        {
            MenuViewItem item = menuItems.get(i);

            if(i == index) item.setChecked(true);
            else item.setChecked(false);
        }
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		setContentView(R.layout.lamp_presets_layout);
		backToMain = true;

		initMenu();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(sceneReceiver);

		// Each tile releases its bitmaps when the screen is destroyed.
		for(int i = 0; i < menuItems.size(); i ++)
			menuItems.get(i).recycleBitmaps();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stored so initMenu can restore it next time; -1 when the scene was switched off.
		AppContent.getInstance().deviceState.setSceneMode(selectedPreset);
	}

	/**
	 * A tap on another tile sends its index plus one as the scene, so the first tile sends 1 and
	 * the sixth sends 6.
	 */
	@Override
	public void onItemClick(String tag)
	{
        int selected = Integer.valueOf(tag);

		// Tapping the active scene again switches it off
		if(selected == selectedPreset)
		{
			selected = -1;
			highlightItem(-1);
			// Switching off sends setRhythmStatusParam(false) through a freshly attached
			// MusicCommands instead of a lamp command.
			MusicCommands musicCommands = ConnectionManager.getInstance().attach(new MusicCommands());
			musicCommands.setRhythmStatusParam(false);
		}
        else
		{
			highlightItem(selected);
			lampController.setSceneModeParam(selected + 1);
		}

		selectedPreset = selected;
	}

	@Override
	public void onItemRepeat(String tag){}

	@Override
	public void onItemPress(){}

	/**
	 * Back always opens LampActivity and consumes the key; other keys go to the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            openActivity(new Intent(this, LampActivity.class));
            return true;
        }
        else return super.onKeyDown(keyCode, event);
    }
}

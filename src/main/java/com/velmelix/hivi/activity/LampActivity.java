/*
 * Hosts the lamp screen: a data-bound layout whose pager holds the lamp color and light scene
 * fragments, switched by a radio group, next to the shared menu buttons. It stays registered on
 * EventBus from onCreate to onDestroy, so lamp events reach it even while it is stopped.
 */
package com.velmelix.hivi.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.FragmentListAdapter;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.binding.LampBaseBinding;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LampActivity extends BaseActivity
{
	private LampBaseBinding binding;
	private List<BaseFragment> fragments = new ArrayList<>();
	
	private void initViews()
	{
        binding.menuBinding.homeButton.setOnClickListener(menuClickListener);
		binding.menuBinding.eqButton.setOnClickListener(menuClickListener);
		binding.menuBinding.lampButton.setOnClickListener(menuClickListener);
		binding.menuBinding.lampButton.setImageResource(R.mipmap.lampmenu_ch);

		lampMenu = (ImageView) findViewById(R.id.bt_menu);
		lampMenu.setOnClickListener(menuClickListener);

		fragments.add(new LampColorFragment());
		fragments.add(new LightSceneFragment());

		// With only two pages, an offscreen limit of 2 keeps both fragments alive, so switching
		// tabs does not rebuild either one.
		binding.lightPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
		binding.lightPager.setOffscreenPageLimit(2);
		binding.lightPager.setNoscroll(true);

		// The checked button's position among the group's children becomes the page index, so the
		// buttons must be ordered like the fragments list.
		binding.lightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup g, int checkedId)
				{
					binding.lightPager.setCurrentItem(g.indexOfChild(g.findViewById(checkedId)));
				}
			});
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);

		backToMain = true;
		binding = DataBindingUtil.setContentView(this, R.layout.lb_lamp);

		initViews();
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void useLampMessage(com.velmelix.hivi.bean.ExtraData event)
	{
		switch(event.getKey())
        {

        }
	}
}

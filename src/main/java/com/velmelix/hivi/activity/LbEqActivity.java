/*
 * Shows the volume, microphone and equalizer fragments in a pager selected by a radio group, next
 * to the shared menu buttons. The chosen tab is kept in deviceState.eqTab, so the activity reopens
 * on the tab last shown.
 */
package com.velmelix.hivi.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.adapter.FragmentListAdapter;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.binding.AbstractMenuBinding;
import com.velmelix.hivi.util.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class LbEqActivity extends BaseActivity
{
	private AbstractMenuBinding binding;
	private List<BaseFragment> fragments = new ArrayList<>();

	private void initViews()
	{
		btMenu = (ImageView) findViewById(R.id.home_menu);
		btMenu.setOnClickListener(menuClickListener);

		eqMenu = (ImageView) findViewById(R.id.eq_menu);
		eqMenu.setOnClickListener(menuClickListener);

		homeMenu = (ImageView) findViewById(R.id.lamp_menu);
		homeMenu.setOnClickListener(menuClickListener);
		eqMenu.setImageResource(R.mipmap.eqmenu_ch);

		lampMenu = (ImageView) findViewById(R.id.bt_menu);
		lampMenu.setOnClickListener(menuClickListener);

		fragments.add(new VolumeFragment());
		fragments.add(new MicFragment());
		fragments.add(new EqualizerFragment());

		// An offscreen limit of 2 keeps all three pages alive around whichever page is current.
		binding.viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
		binding.viewPager.setOffscreenPageLimit(2);
		binding.viewPager.setNoscroll(true);

		// The saved tab is restored before the listener is attached, so checking a button here
		// does not rewrite eqTab; an eqTab outside 0 to 3 checks no button.
		switch (AppContent.getInstance().deviceState.eqTab)
		{
			case 0:
				binding.radioGroup.check(R.id.lb_eq_volume);
				break;

			case 1:
				binding.radioGroup.check(R.id.lb_mic_volume);
				break;

			case 2:
				binding.radioGroup.check(R.id.lb_eq_equalizer);
				break;

			case 3:
				binding.radioGroup.check(R.id.lb_mic_eq);
				break;
		}

		binding.viewPager.setCurrentItem(AppContent.getInstance().deviceState.eqTab);
		binding.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup g, int checkedId)
				{
					// The lb_mic_eq button changes neither the tab nor the page; for the others
					// the child index is saved and shown, so the group's children must follow the
					// fragments' order.
					if(checkedId != R.id.lb_mic_eq)
					{
						AppContent.getInstance().deviceState.eqTab = g.indexOfChild(g.findViewById(checkedId));
						binding.viewPager.setCurrentItem(AppContent.getInstance().deviceState.eqTab);
					}
				}
			});
	}

	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		// The binding must exist before initViews, which reads its pager and radio group.
		binding = DataBindingUtil.setContentView(this, R.layout.lb_eq);

		initViews();
		backToMain = true;
		ActivityStack.getInstance().addActivity(this);
		ActivityStack.getInstance().clearClasses();
		ActivityStack.getInstance().addClass(this.getClass());
	}
}

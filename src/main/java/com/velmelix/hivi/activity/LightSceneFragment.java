/*
 * Shows a light-scene panel with a power toggle and five effect buttons. A click writes powerOn or
 * effectIndex into the shared device state held by AppContent, sends a value to the lamp through a
 * LampCommands instance attached via ConnectionManager, and then redraws the icons.
 * updateSceneIcons builds every icon from that shared state alone, so it also runs when an
 * ExtraData event keyed "ACTION_LIGHT_SCENE" arrives, letting other code refresh the panel after
 * changing the state. onCreateView has to run first, because it inflates the binding, wires the
 * clicks and registers for events.
 */
package com.velmelix.hivi.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseFragment;
import com.velmelix.hivi.bean.ExtraData;
import com.velmelix.hivi.binding.SceneBaseBinding;

import app.bluetooth.ConnectionManager;
import app.bluetooth.command.LampCommands;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightSceneFragment extends BaseFragment implements View.OnClickListener{

    private SceneBaseBinding binding;
    /**
     * Set in initListeners and used by every click, so clicks rely on onCreateView having run
     * first.
     */
    private LampCommands sceneController;

    /**
     * Needs binding to be inflated already, and ends by drawing the icons so the panel matches the
     * stored state when it first appears.
     */
    private void initListeners()
    {
        sceneController = ConnectionManager.getInstance().attach(new LampCommands());
        binding.sceneSwitch.setOnClickListener(this);
        binding.sceneRainbow.setOnClickListener(this);
        binding.sceneRun.setOnClickListener(this);
        binding.sceneCycle.setOnClickListener(this);
        binding.sceneFlash.setOnClickListener(this);
        binding.sceneGradient.setOnClickListener(this);
        updateSceneIcons();
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.scene_switch:{
                AppContent.getInstance().deviceState.powerOn=(AppContent.getInstance().deviceState.powerOn==true)?false:true;
                // Turning off sends 0 but leaves effectIndex alone, so turning on resends it. For
                // example, with effectIndex 3, off sends 0 and the next on sends 3.
                if(AppContent.getInstance().deviceState.powerOn==true)
                    sceneController.setSceneModeParam(AppContent.getInstance().deviceState.effectIndex);
                else
                    sceneController.setSceneModeParam(0);
                break;
            }
            case R.id.scene_rainbow:{
                // Effect buttons store their number (1 to 5) and send it without touching powerOn.
                // While power is off the command is still sent, but no effect icon is highlighted,
                // because updateSceneIcons needs powerOn.
                AppContent.getInstance().deviceState.effectIndex=1;
                sceneController.setSceneModeParam(AppContent.getInstance().deviceState.effectIndex);
                break;
            }
            case R.id.scene_run:{
                AppContent.getInstance().deviceState.effectIndex=2;
                sceneController.setSceneModeParam(AppContent.getInstance().deviceState.effectIndex);
                break;
            }
            case R.id.scene_cycle:{
                AppContent.getInstance().deviceState.effectIndex=3;
                sceneController.setSceneModeParam(AppContent.getInstance().deviceState.effectIndex);
                break;
            }
            case R.id.scene_flash:{
                AppContent.getInstance().deviceState.effectIndex=4;
                sceneController.setSceneModeParam(AppContent.getInstance().deviceState.effectIndex);
                break;
            }
            case R.id.scene_gradient:{
                AppContent.getInstance().deviceState.effectIndex=5;
                sceneController.setSceneModeParam(AppContent.getInstance().deviceState.effectIndex);
                break;
            }
            default:
                // Unknown ids return here, so the icon refresh below is skipped.
                return;
        }
        updateSceneIcons();
    }

    /**
     * Each effect icon gets its select image only when its number equals effectIndex and power is
     * on. At most one effect is highlighted, and none is while power is off.
     */
    private void updateSceneIcons()
    {
        if(AppContent.getInstance().deviceState.powerOn)
            binding.sceneSwitch.setImageResource(R.mipmap.light_scene_switch_select);
        else
            binding.sceneSwitch.setImageResource(R.mipmap.light_scene_switch_ssc);

        if(AppContent.getInstance().deviceState.effectIndex==1&&AppContent.getInstance().deviceState.powerOn)
            binding.sceneRainbow.setImageResource(R.mipmap.light_scene_rainbow_select);
        else
            binding.sceneRainbow.setImageResource(R.mipmap.light_scene_rainbow_ssc);
        if(AppContent.getInstance().deviceState.effectIndex==2&&AppContent.getInstance().deviceState.powerOn)
            binding.sceneRun.setImageResource(R.mipmap.light_scene_run_select);
        else
            binding.sceneRun.setImageResource(R.mipmap.light_scene_run_ssc);
        if(AppContent.getInstance().deviceState.effectIndex==3&&AppContent.getInstance().deviceState.powerOn)
            binding.sceneCycle.setImageResource(R.mipmap.light_scene_cycle_select);
        else
            binding.sceneCycle.setImageResource(R.mipmap.light_scene_cycle_ssc);
        if(AppContent.getInstance().deviceState.effectIndex==4&&AppContent.getInstance().deviceState.powerOn)
            binding.sceneFlash.setImageResource(R.mipmap.light_scene_flash_select);
        else
            binding.sceneFlash.setImageResource(R.mipmap.light_scene_flash_ssc);
        if(AppContent.getInstance().deviceState.effectIndex==5&&AppContent.getInstance().deviceState.powerOn)
            binding.sceneGradient.setImageResource(R.mipmap.light_scene_gradient_select);
        else
            binding.sceneGradient.setImageResource(R.mipmap.light_scene_gradient_ssc);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the container attaches the root returned from
        // onCreateView.
        binding = DataBindingUtil.inflate(inflater, com.velmelix.hivi.R.layout.lb_light_lamp_fragment,container,false);
        
        initListeners();

        // Registered here and unregistered in onDetach. Each registration needs that matching
        // unregister.
        EventBus.getDefault().register(this);
        
        return binding.getRoot();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Delivered on the main thread because it changes views. The switch on a String throws
     * NullPointerException if getKey() returns null, and other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void useLampMessage(ExtraData data)
    {
        String key=data.getKey();
        switch (key)
        {
            case "ACTION_LIGHT_SCENE":{
                updateSceneIcons();
                break;
            }
            default:
                break;
        }
    }
}

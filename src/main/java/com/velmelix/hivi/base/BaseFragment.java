package com.velmelix.hivi.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected boolean keyListening = false;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * After the superclass step, calls onVisible() when getUserVisibleHint() is true and onInvisible() otherwise.
     * Both hooks are empty here, so subclasses override only what they need.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.getUserVisibleHint()) {
            this.onVisible();
        } else {
            this.onInvisible();
        }

    }

    protected void onInvisible() {
    }

    protected void onBackPressed() {
    }

    protected void onVisible() {
    }

    public void onResume() {
        super.onResume();
        // Requires getView() to be non-null by this point, since the view must take focus to
        // receive key events.
        if (this.keyListening) {
            this.getView().setFocusableInTouchMode(true);
            this.getView().requestFocus();
            this.getView().setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Only the down action of the back key is handled, so one press calls
                    // onBackPressed() once rather than again on release.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        BaseFragment.this.onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

    }
}

// Stand-in for RxPermissions' com.tbruyelle.rxpermissions2.RxPermissions (not served by any registry): asks Android through a headless fragment, over RxJava 2.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits one Permission for the whole group, granted when every name is: at once when all are granted already, else when Android answers. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        // With no names given, this stub emits one granted Permission with an empty name, whereas
        // RxPermissions throws IllegalArgumentException. This stub also asks Android for a
        // permission revoked by policy, which RxPermissions reports as refused without asking.
        return Observable.defer(new Callable<ObservableSource<Permission>>() {
            @Override
            public ObservableSource<Permission> call() {
                List<Observable<Permission>> answers = new ArrayList<>();
                List<String> ask = new ArrayList<>();
                RequestFragment fragment = null;
                for (String permission : permissions) {
                    if (isGranted(permission)) {
                        answers.add(Observable.just(new Permission(permission, true)));
                        continue;
                    }
                    if (fragment == null) {
                        fragment = fragment();
                    }
                    PublishSubject<Permission> subject = fragment.pending.get(permission);
                    if (subject == null) {
                        subject = PublishSubject.create();
                        fragment.pending.put(permission, subject);
                        ask.add(permission);
                    }
                    answers.add(subject);
                }
                if (!ask.isEmpty()) {
                    fragment.requestPermissions(ask.toArray(new String[0]), RequestFragment.REQUEST_CODE);
                }
                return Observable.concat(answers).toList().map(new Function<List<Permission>, Permission>() {
                    @Override
                    public Permission apply(List<Permission> answered) {
                        boolean granted = true;
                        for (Permission permission : answered) {
                            granted &= permission.granted;
                        }
                        return new Permission(TextUtils.join(", ", permissions), granted);
                    }
                }).toObservable();
            }
        });
    }

    private RequestFragment fragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that receives Android's answer to the request. */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        final Map<String, PublishSubject<Permission>> pending = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (permissions.length == 0) {
                // An interrupted request comes back empty: every pending name counts as refused.
                permissions = pending.keySet().toArray(new String[0]);
            }
            for (int i = 0; i < permissions.length; i++) {
                PublishSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject != null) {
                    boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    subject.onNext(new Permission(permissions[i], granted));
                    subject.onComplete();
                }
            }
        }
    }
}

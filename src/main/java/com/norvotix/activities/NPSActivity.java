/*
 * An activity whose only content is an NpsFragment, placed into the activity_nps layout during
 * onCreate, with that setup timed by a performance trace.
 */
package com.norvotix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.italian.R;
import com.google.firebase.perf.metrics.Trace;

import java.lang.ref.WeakReference;

import lifecycle.AppLifecycle;

import logging.AnalyticsLogger;

import nps.NpsFragment;

import performance.PerformanceMonitor;

public class NPSActivity extends AppCompatActivity {

    public NPSActivity()
    {
        // The WeakReference handed to AppLifecycle does not keep this activity from being garbage
        // collected.
        AppLifecycle.attach(new WeakReference<>(this));
        AnalyticsLogger.getInstance().setKey("LocaleUtils", "LocaleUtils");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace traceSetup = PerformanceMonitor.startTrace("NPSActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps);

        FragmentTransaction ft = getSupportFragmentManager().n();
        // A new NpsFragment is created on every onCreate call, including recreation from a saved
        // state.
        Fragment pr = new NpsFragment();
        ft.s(R.id.popup_menu_container, pr, "NPS");
        ft.j();

        traceSetup.stop();
    }
}

/*
 * A Fragment base class whose lifecycle-style overrides mostly write a verbose log line containing
 * the runtime subclass's simple name and then set F to true. b1, onConfigurationChanged and
 * onInflate set F without logging. The menu and view callbacks are empty or return false. Only
 * onActivityResult, h1, onCreateView and onCreateContextMenu pass through to the superclass.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syrovia.common.AppLogger;

/**
 * Suppresses lint's API-level check for the whole class, so calls newer than the minimum SDK are
 * not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	public static final boolean DEBUG = false;
	/**
	 * Shared by every subclass. Each call site tests isVerboseEnabled first, so the format string
	 * and getSimpleName are only evaluated when verbose logging is on.
	 */
	public static final AppLogger LOG = AppLogger.get("DzFragment");

	@Override
	public void C1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onResume()", getClass().getSimpleName());
		F = true;
	}

	/**
	 * Logs, then sets F to true.
	 */
	@Override
	public void D1(@NonNull Bundle savedInstanceState) {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onViewStateRestored(..)", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void E1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onStart()", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void F1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onStop()", getClass().getSimpleName());
		F = true;
	}

	/**
	 * The lint warning is suppressed because the body is empty and does not call super.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onViewCreated(@NonNull View outState, @Nullable Bundle savedInstanceState) {
	}

	@Override
	public void H1(Bundle outState) {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onViewStateRestored(..)", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void b1(Bundle savedInstanceState) {
		// Sets F without logging, unlike most overrides here.
		F = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onAttach(..)", getClass().getSimpleName());
		F = true;
	}

	@Override
	public boolean g1(@NonNull MenuItem item) {
		// Returns false for every item; v1 does the same.
		return false;
	}

	@Override
	public void h1(Bundle savedInstanceState) {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onCreate(..)", getClass().getSimpleName());
		super.h1(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Passes the arguments through unchanged, so the result is whatever the superclass
		// produces.
		return super.onCreateView(inflater,container,savedInstanceState);
	}

	@Override
	public void m1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onDestroy()", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void n1() {
	}

	@Override
	public void o1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onDestroyView()", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Only sets F; it neither logs nor calls the superclass.
		F = true;
	}

	@Override
	public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,v,menuInfo);
	}

	@Override
	public void p1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onDetach()", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void r1(boolean hidden) {
		
	}

	@Override
	public void onInflate(@NonNull Activity activity, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
		// Sets F without logging and without calling the superclass.
		F = true;
	}

	@Override
	public boolean v1(@NonNull MenuItem item) {
		return false;
	}

	@Override
	public void w1(@NonNull Menu menu) {

	}

	@Override
	public void x1() {
		if (LOG.isVerboseEnabled())
			LOG.verboseFormat("", "%s.onPause()", getClass().getSimpleName());
		F = true;
	}

	@Override
	public void z1(@NonNull Menu menu) {

	}
}

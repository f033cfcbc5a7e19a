/*
 * Stand-in for the outside composer ("path button") widget, which no package registry serves.
 * Written from its one caller, MapControler.inableEditMode, with only the members it calls: a hub
 * button at the right edge, half way down, that steps through the modes, and one group of image
 * buttons per mode past the first, fanned out from the hub.
 */
package com.TaobaoPathbutton;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class ComposerLayout extends RelativeLayout {
	/** The hub at the right edge, half way down; the buttons open to its left. */
	public static final int RIGHTCENTER = 0;

	public interface IModeChange {
		void onModeChange(int newMode);
	}

	private ImageButton hub;
	private int[] hubIcons;
	private ImageButton[][] groups;
	private int mode = 0;
	private int duration;
	private IModeChange modeChangeListener;

	public ComposerLayout(Context context) {
		super(context);
	}

	/**
	 * Builds the hub and the groups. Buttons of a group get the ids 100, 101, ... and start hidden;
	 * each sits radius pixels from the hub, spread over the half circle away from the edge.
	 */
	public void init(int[][] groupIcons, int hubBackground, int[] hubIcons, int align, int radius,
			int duration) {
		this.hubIcons = hubIcons;
		this.duration = duration;
		// Covers the parent, which added it already, so the hub can sit at its right edge.
		ViewGroup.LayoutParams own = getLayoutParams();
		own.width = LayoutParams.MATCH_PARENT;
		own.height = LayoutParams.MATCH_PARENT;
		setLayoutParams(own);
		groups = new ImageButton[groupIcons.length][];
		for (int g = 0; g < groupIcons.length; g++) {
			int count = groupIcons[g].length;
			groups[g] = new ImageButton[count];
			for (int i = 0; i < count; i++) {
				ImageButton button = newButton();
				button.setId(100 + i);
				button.setBackground(null);
				button.setImageResource(groupIcons[g][i]);
				double angle = Math.PI / 2 + (count > 1 ? Math.PI * i / (count - 1) : Math.PI / 2);
				button.setTranslationX((float) (radius * Math.cos(angle)));
				button.setTranslationY((float) (-radius * Math.sin(angle)));
				button.setVisibility(GONE);
				groups[g][i] = button;
			}
		}
		hub = newButton();
		hub.setBackgroundResource(hubBackground);
		hub.setImageResource(hubIcons[mode]);
		hub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mode = (mode + 1) % ComposerLayout.this.hubIcons.length;
				hub.setImageResource(ComposerLayout.this.hubIcons[mode]);
				for (int g = 0; g < groups.length; g++) {
					showGroup(g, g == mode - 1);
				}
				if (modeChangeListener != null) {
					modeChangeListener.onModeChange(mode);
				}
			}
		});
	}

	private ImageButton newButton() {
		ImageButton button = new ImageButton(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(button, lp);
		return button;
	}

	private void showGroup(int group, boolean show) {
		for (ImageButton button : groups[group]) {
			if (show == (button.getVisibility() == VISIBLE)) {
				continue;
			}
			// Flies out of the hub when shown and back into it when hidden.
			float dx = -button.getTranslationX();
			float dy = -button.getTranslationY();
			Animation move = show ? new TranslateAnimation(dx, 0, dy, 0)
					: new TranslateAnimation(0, dx, 0, dy);
			move.setDuration(duration);
			button.startAnimation(move);
			button.setVisibility(show ? VISIBLE : GONE);
		}
	}

	public void setModeChangeListener(IModeChange listener) {
		this.modeChangeListener = listener;
	}

	/** Listener g serves every button of group g. */
	public void setButtonsGroupOnClickListener(OnClickListener[] listeners) {
		for (int g = 0; g < listeners.length && g < groups.length; g++) {
			for (ImageButton button : groups[g]) {
				button.setOnClickListener(listeners[g]);
			}
		}
	}
}

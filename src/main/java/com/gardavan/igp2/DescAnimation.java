/*
 * Slider transition hooks that act only on each slide's description_layout. Both slides hide it
 * while they move, and the arriving slide shows it again, sliding up into place. Slides without
 * that view are skipped by the null checks.
 */
package com.gardavan.igp2;

import android.view.View;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;

/** The slider's description: hidden while a slide comes in, then slides up from the bottom. */
public class DescAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        View description = current.findViewById(com.daimajia.slider.library.R.id.description_layout);
        if (description != null)
            description.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        // Hidden before entry so it does not sit in place while the slide moves in.
        View description = next.findViewById(com.daimajia.slider.library.R.id.description_layout);
        if (description != null)
            description.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        View description = view.findViewById(com.daimajia.slider.library.R.id.description_layout);
        if (description != null) {
            description.setVisibility(View.VISIBLE);
            // Starts one full height below its resting place and animates back to 0 over 500 ms.
            // For example, a 120 px tall view starts 120 px down. A view not yet laid out has
            // height 0 and just appears.
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(500).start();
        }
    }
}

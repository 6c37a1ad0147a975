/*
 * Plays a circular reveal or collapse of a view, centred on a triggering view. After a collapse it
 * makes the view invisible, and it tells an optional listener when either animation ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * 以触发控件的中心为圆心，圆形展开显示或收起隐藏一个界面
 */
public class CircularRevealAnimator {
    /**
     * Length of each animation, in milliseconds.
     */
    private static final long DURATION = 200;
    private CircularRevealAnimListener animListener;

    public interface CircularRevealAnimListener {
        void onHideAnimationEnd();

        void onShowAnimationEnd();
    }

    public void setAnimListener(CircularRevealAnimListener animListener) {
        this.animListener = animListener;
    }

    public void show(View trigger, View view) {
        animate(trigger, view, true);
    }

    public void hide(View trigger, View view) {
        animate(trigger, view, false);
    }

    private void animate(View trigger, View view, boolean show) {
        int[] triggerLocation = new int[2];
        int[] viewLocation = new int[2];
        trigger.getLocationInWindow(triggerLocation);
        view.getLocationInWindow(viewLocation);
        // The centre is in the view's own coordinates: the trigger's window position minus the
        // view's, plus half the trigger's size.
        int centerX = triggerLocation[0] - viewLocation[0] + trigger.getWidth() / 2;
        int centerY = triggerLocation[1] - viewLocation[1] + trigger.getHeight() / 2;
        // The radius reaches the farthest corner. For a 400x300 view centred at (100, 50) it is
        // hypot(300, 250), about 390.
        float radius = (float) Math.hypot(Math.max(centerX, view.getWidth() - centerX), Math.max(centerY, view.getHeight() - centerY));
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, show ? 0 : radius, show ? radius : 0);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    if (animListener != null) {
                        animListener.onShowAnimationEnd();
                    }
                } else {
                    view.setVisibility(View.INVISIBLE);
                    if (animListener != null) {
                        animListener.onHideAnimationEnd();
                    }
                }
            }
        });
        // Made visible in both directions. A reveal grows from radius 0, and a collapse must still
        // draw while it shrinks, until onAnimationEnd hides it.
        view.setVisibility(View.VISIBLE);
        animator.start();
    }
}

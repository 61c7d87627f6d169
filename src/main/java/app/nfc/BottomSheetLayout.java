/*
 * A FrameLayout that slides an inner FrameLayout up from its bottom edge, keeping how far the
 * sheet is raised in sheetTranslation (0 is hidden, expandedHeight is fully shown). expand and
 * collapse animate that value through translationProperty, whose setter goes through
 * setInverseTranslationY, so animated and dragged values are clamped and turned into the same
 * content offset. While the sheet is expanded and no animation runs, touches drag it, and on
 * release either the fling velocity or the halfway point chooses between re-expanding and
 * collapsing then dismissing. onLayout keeps expandedHeight equal to the view height and reapplies
 * the position for the current state.
 */
package app.nfc;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Property;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {
    /**
     * Animator-facing property: get reads sheetTranslation and set routes through
     * setInverseTranslationY, so each animation frame is clamped to expandedHeight just like a
     * drag.
     */
    public static final Property<BottomSheetLayout, Float> translationProperty = 
    new Property<BottomSheetLayout, Float>(Float.class, "SHEET_TRANSLATION") {
        @Override
        public Float get(BottomSheetLayout object) {
            return object.sheetTranslation;
        }
    
        @Override
        public void set(BottomSheetLayout object, Float value) {
            object.setInverseTranslationY(value);
        }
    };
    public static final TimeInterpolator expandInterpolator = new DecelerateInterpolator(1.6f);
    public enum SheetState { CONTRACTED, EXPANDED, }
    public interface ExpandAction {}
    public interface OnEndAction { void invoke(); }
    public interface ExpandCallback { void onExpanded(); }
    public interface CollapseCallback { void onCollapsed(); }
    public interface DismissListener { void onDismiss(); };
        
    public final FrameLayout contentView;
    public VelocityTracker velocityTracker;
    /**
     * touchStartY and startTranslation capture the finger y and the sheet height at ACTION_DOWN;
     * every later move is measured against them, not against the previous event.
     */
    public volatile float touchStartY, expandedHeight, startTranslation, sheetTranslation;
    public final float minFlingVelocity;
    public DismissListener dismissListener;
    public volatile SheetState state = SheetState.CONTRACTED;
    public volatile boolean dismissible = true;
    public Animator currentAnimator;
    
    public BottomSheetLayout(Context context) {
        super(context);
        this.expandedHeight = 0.0f;    
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        contentView = new FrameLayout(context);
        addView(contentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onTouchEvent uses this tracker without a null check; it is obtained here and recycled on
        // detach, so touch handling assumes an attached view.
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        velocityTracker.recycle();
    }

    public static void applyTranslation(BottomSheetLayout instance, float translation) {
        instance.setInverseTranslationY(translation);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only when the sheet is expanded and idle; returning false lets them
        // reach views underneath, so a drag cannot fight a running animation.
        if ((currentAnimator == null || !currentAnimator.isRunning()) && state == SheetState.EXPANDED) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = event.getY();
                startTranslation = sheetTranslation;
                velocityTracker.clear();
            }

            velocityTracker.addMovement(event);

            // Moving the finger up raises the sheet: start 800, down at y 500, now at y 600 gives
            // 800 + 500 - 600 = 700, lowering it by 100. Only the upper bound is clamped.
            float translation = startTranslation + touchStartY - event.getY();
            setInverseTranslationY(translation);

            // When not dismissible, any release snaps back to expanded whatever the velocity or
            // position.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (dismissible) {
                    // Units are pixels per second; a negative y velocity means the finger moved
                    // up.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = velocityTracker.getYVelocity();
                    // A fling at or above the system minimum decides by direction alone, ignoring
                    // where the sheet is.
                    if (Math.abs(velocityY) >= minFlingVelocity) {
                        if (velocityY < 0.0f) {
                            expand(null);
                        } else {
                            collapse(new OnEndAction() {
                                @Override public void invoke() {
                                    if (dismissListener != null) dismissListener.onDismiss();
                                }
                            });
                        } 
                    } else {
                        // A slow release collapses below half height: with expandedHeight 1000,
                        // translation 450 collapses and dismisses, 500 expands again.
                        if (translation < expandedHeight * 0.5f) {
                            collapse(new OnEndAction() {
                                @Override public void invoke() {
                                    if (dismissListener != null) dismissListener.onDismiss();
                                }
                            });
                        } else {
                            expand(null);
                        }
                    }
                } else expand(null);
            }

            return true;
        }
        return false;
    }

    @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        float newHeight = getHeight();
        // A height change keeps an expanded sheet fully shown at the new height and a contracted
        // one hidden; equal heights skip the update.
        if (newHeight != expandedHeight) {
            expandedHeight = newHeight;
            setInverseTranslationY(state == SheetState.EXPANDED ? expandedHeight : 0.0f);
        }
    }

    /**
     * Animates from the current sheetTranslation to expandedHeight over 300 ms. action must be
     * null or an ExpandSheetTask, since the listener casts it. Auto-cancel lets this animation
     * cancel another on the same property, so an expand can take over a running collapse. state
     * becomes EXPANDED at the start, yet touches stay ignored until the animator stops running.
     */
    public final void expand(ExpandAction action) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, translationProperty, expandedHeight);
        animator.setAutoCancel(true);
        animator.setDuration(300);
        animator.setInterpolator(expandInterpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator a) {}
            @Override public void onAnimationRepeat(Animator a) {}
            @Override public void onAnimationCancel(Animator a) {
                // Jumps straight to the target so a cancelled expand still leaves the sheet fully
                // shown before the callback runs.
                applyTranslation(BottomSheetLayout.this, expandedHeight);
                if (action != null && ((ExpandSheetTask)action).callback != null) {
                    ((ExpandSheetTask)action).callback.onExpanded();
                }
                // onAnimationEnd follows a cancel; the callback runs once.
                a.removeListener(this);
            }
            @Override public void onAnimationEnd(Animator a) {
                if (action != null && ((ExpandSheetTask)action).callback != null) {
                    ((ExpandSheetTask)action).callback.onExpanded();
                }
            }
        });
        animator.start();
        currentAnimator = animator;
        state = SheetState.EXPANDED;
    }
    
    public final void collapse(OnEndAction onEnd) {
        // Same setup as expand but targets 0 and marks the state CONTRACTED at once; onEnd, if
        // given, runs after the animation ends or is cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, translationProperty, 0.0f);
        animator.setAutoCancel(true);
        animator.setDuration(300);
        animator.setInterpolator(expandInterpolator);
        animator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator a) {}
            @Override public void onAnimationRepeat(Animator a) {}
            @Override public void onAnimationEnd(Animator a) {
                if (onEnd != null) onEnd.invoke();
            }
            @Override public void onAnimationCancel(Animator a) {
                // Jumps to fully hidden so a cancelled collapse does not leave the sheet part way.
                applyTranslation(BottomSheetLayout.this, 0.0f);
                if (onEnd != null) onEnd.invoke();
                // onAnimationEnd follows a cancel; the action runs once.
                a.removeListener(this);
            }
        });
        animator.start();
        currentAnimator = animator;
        state = SheetState.CONTRACTED;
    }

    private void setInverseTranslationY(float amount) {
        // The content is pushed down by whatever is not raised: height 1000 and translation 300
        // move it down 700.
        sheetTranslation = Math.min(expandedHeight, amount);
        contentView.setTranslationY(expandedHeight - sheetTranslation);
    }
    
    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * false makes every release re-expand the sheet, so the dismiss listener is never called from
     * a drag.
     */
    public void setDismissible(boolean value) {
        dismissible = value;
    }

    public boolean getDismissible() {
        return dismissible;
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}

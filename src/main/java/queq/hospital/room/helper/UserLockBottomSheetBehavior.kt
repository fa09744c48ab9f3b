/*
 * While isLocked is true, both touch overrides return false without calling the base, so the
 * behavior neither intercepts nor handles the gesture. Once unlocked, events reach
 * BottomSheetBehavior unchanged.
 */
package queq.hospital.room.helper

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A BottomSheetBehavior whose sheet the user can't drag while isLocked is true; code can still
 * change its state.
 */
class UserLockBottomSheetBehavior<V : View> : BottomSheetBehavior<V> {

    var isLocked: Boolean = false

    constructor() : super()
    /**
     * This constructor lets a layout attach the behavior by class name.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
            !isLocked && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
            !isLocked && super.onTouchEvent(parent, child, event)
}

/*
 * Gives subclasses a bottom-sheet style dialog fragment. They supply a layout and an initView
 * hook, and the base inflates the layout and calls initView once the view exists. On each start it
 * docks the window to the bottom at full width with the chosen dim.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Dialog fragment at the bottom of the screen, full width, dimmed behind by getDimAmount().
 */
abstract class BaseBottomDialog : DialogFragment() {

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    open fun getDimAmount(): Float = 0.5f

    open fun clearFindViewByIdCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The dialog exists by onStart; when there is no dialog the whole block is skipped.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setDimAmount(getDimAmount())
        }
    }

    fun show(manager: FragmentManager) {
        // Tags the fragment with the subclass's simple name, for example ShareDialog.
        show(manager, javaClass.simpleName)
    }
}

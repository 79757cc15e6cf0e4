/*
 * Base for dialog fragments that inflate a layout chosen by the subclass, size the window to a
 * fraction of the screen width and optionally play an entry animation. Subclasses supply the
 * layout, width ratio, window mode, view setup and animation through the abstract hooks. Showing
 * and dismissing share the isCommitted flag under lock. After the state is saved, reflection finds
 * the host activity's fragment controller and calls its noteStateNotSaved method, with the lookup
 * cached in two fields.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils

import java.lang.reflect.Field
import java.lang.reflect.Method

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

abstract class BaseDialogFragment : DialogFragment() {
    /** 显示事务是否已提交 */
    var isCommitted = false

    /**
     * Set only in onCreateView when usesCustomWindow() is false and a dialog exists. onStart
     * dereferences it whenever the width ratio is nonzero.
     */
    var displayMetrics: DisplayMetrics? = null

    val activityNames = arrayOf("Activity", "FragmentActivity")
    lateinit var mRootView: View
    var noteStateNotSavedMethod: Method? = null
    var fragmentsObject: Any? = null
    /**
     * Re-read from widthRatio() on every onStart. A ratio of 0 means wrap_content; any other value
     * scales the screen width.
     */
    var dialogWidthRatio = 1f
    var dialogWidth = 0
    abstract fun layoutId(): Int
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (!usesCustomWindow() && dialog != null) {
            //如果使用自定义窗体，则不使用父类的样式
            //消除标题
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            displayMetrics = activity!!.resources.displayMetrics
        }
        // A layout id of 0 fails here, before any inflation is attempted.
        if (layoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the superclass has written its state, so the manager is marked as not saved
        // again for later commits.
        resetStateNotSaved()
    }

    override fun onStart() {
        super.onStart()
        if (dialog == null) {
            return
        }
        val window = dialog!!.window ?: return

        //设置背景透明
        // A transparent window background lets the layout's own background show.
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
        //是否自定义设置窗口大小
        dialogWidthRatio = widthRatio()
        // For example, widthPixels 1080 with a ratio of 0.8 gives (1080 * 0.8).toInt() = 864 px.
        dialogWidth = if (dialogWidthRatio == 0f) {
            //自适应wrap_content的大小
            WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            (displayMetrics!!.widthPixels * dialogWidthRatio).toInt()
        }

        // The attributes are assigned back to the window, which is what applies the new width.
        val lp = window.attributes
        lp.width = dialogWidth
        window.attributes = lp
    }

    abstract fun widthRatio(): Float
    abstract fun usesCustomWindow(): Boolean
    abstract fun initView(contentView: View?, state: Bundle?)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        // mRootView is assigned only after initView returns, so initView must use its contentView
        // argument; reading the lateinit field inside it would throw.
        mRootView = view

        //屏幕滑入动画效果
        if (enterAnimationId() != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, enterAnimationId()))
        }
    }

    abstract fun enterAnimationId(): Int
    @Throws(NoSuchFieldException::class)
    open fun findField(c: Class<*>, fieldName: String): Field? {
        try {
            // getDeclaredField looks only at c itself and throws NoSuchFieldException when the
            // field is absent; resetStateNotSaved catches that.
            val field = c.getDeclaredField(fieldName)
            field.isAccessible = true
            return field
        } finally {
            val superC = c.superclass
        }
    }

    @SuppressLint("CommitTransaction")
    fun showDialog(manager: FragmentManager) {
        isCancelable = isCancelable
        // First removes this fragment in its own transaction. Then, if no show is pending, it
        // dismisses any added instance and adds this one under a fixed tag. isCommitted blocks
        // repeated adds until dismiss clears it, and a failed commit resets it.
        synchronized(lock) {
            val ft = manager.beginTransaction()
            ft.remove(this)
            ft.commit()
            if (!isCommitted) {
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    if (!isAdded) {
                        val transaction = manager.beginTransaction()
                        transaction.add(this, "TARNLIAITRK")
                        transaction.commit()
                        isCommitted = true //赋值
                    }
                } catch (e: Exception) {
                    //提交失败时重置状态
                    isCommitted = false
                }
            }
        }
    }

    override fun dismiss() {
        synchronized(lock) {
            var dismissSuccess: Boolean
            try {
                super.dismissAllowingStateLoss()
                dismissSuccess = true
            } catch (e: Exception) {
                // 当引用为空时候，异常处理
                dismissSuccess = false
            }
            // A successful dismissal clears isCommitted so showDialog can add the dialog again. If
            // the dismissal throws, the flag stays true.
            isCommitted = !dismissSuccess
        }
    }

    /**
     * dismiss与显示对话框之间的同步锁
     */
    val lock = Any()

    /**
     * 重置状态未保存的问题，在保存实例状态后进行重置
     */
    open fun resetStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return
        }
        try {
            // Once the controller object and its method have been found, later calls reuse them
            // and skip the class walk.
            if (noteStateNotSavedMethod != null && fragmentsObject != null) {
                noteStateNotSavedMethod!!.invoke(fragmentsObject)
                return
            }
            // Walks up from the host activity's class until the simple name is Activity or
            // FragmentActivity. If neither is found, superclass!! throws at the top of the
            // hierarchy, and the catch below absorbs it.
            var cls: Class<*> = requireActivity().javaClass
            do {
                cls = cls.superclass!!
            } while (activityNames[0] != cls.simpleName && activityNames[1] != cls.simpleName)
            val fragmentMgrField = findField(cls, "mFragments")
            if (fragmentMgrField != null) {
                // Reads mFragments from the live activity instance, then searches that object's
                // class chain for noteStateNotSaved with no parameters.
                fragmentsObject = fragmentMgrField[requireActivity()]
                noteStateNotSavedMethod = if (fragmentsObject == null) null else findMethod(
                    fragmentsObject!!, "noteStateNotSaved"
                )
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod!!.invoke(fragmentsObject)
                }
            }
        } catch (ex: Exception) {
        }
    }

    open fun findMethod(target: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        // Starts at the runtime class and moves to the superclass after each lookup fails. It
        // stops before Object and returns null if no class declares the method.
        var clazz: Class<*> = target::class.java
        while (clazz != Any::class.java) {
            try {
                val method = clazz.getDeclaredMethod(methodName, *parameterTypes)
                return method
            } catch (e: Exception) {
                clazz = clazz.superclass!!
            }
        }
        return null
    }

    /**
     * 可以进行显示，同时判断是否有存在
     */
    fun replaceAndShow(fragmentManager: FragmentManager) {
        val ft = fragmentManager.beginTransaction()
        // The lookup uses this fragment's own tag; a match is removed in the same transaction that
        // goes onto the back stack, and only then is showDialog called.
        val preFragment = fragmentManager.findFragmentByTag(tag)
        if (preFragment != null) {
            ft.remove(preFragment)
        }
        //加入回退栈
        ft.addToBackStack(null)
        ft.commit()
        showDialog(fragmentManager)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

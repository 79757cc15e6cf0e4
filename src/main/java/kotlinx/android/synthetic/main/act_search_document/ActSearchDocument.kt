/*
 * Each property works on any Activity and looks the view up again on every read, with no cache. It
 * resolves only when that activity's content holds a view with that id.
 */
package kotlinx.android.synthetic.main.act_search_document

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ys.scan.smooth.R

// The views of layout act_search_document, under the names the search screen uses for them.
val Activity.sry_content: SmartRefreshLayout get() = findViewById(R.id.sry_content)
val Activity.ly_search: View get() = findViewById(R.id.ly_search)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
/**
 * tv_cancle and tv_cancel are two separate ids, each with its own property.
 */
val Activity.tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_all_selector: TextView get() = findViewById(R.id.tv_all_selector)
val Activity.et_search_content: EditText get() = findViewById(R.id.et_search_content)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
val Activity.tv_delete: TextView get() = findViewById(R.id.tv_delete)
val Activity.tv_rename: TextView get() = findViewById(R.id.tv_rename)
/**
 * Each access repeats the lookup, so store the result in a local variable when it is used many
 * times.
 */
val Activity.rv_document: RecyclerView get() = findViewById(R.id.rv_document)
val Activity.ly_buttom_action: LinearLayout get() = findViewById(R.id.ly_buttom_action)
val Activity.ly_top_file: LinearLayout get() = findViewById(R.id.ly_top_file)

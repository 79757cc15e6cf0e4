package testing

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.data.file.File
import app.ui.scan.DocumentAdapter
import com.obmeren.photo.viewmodel.CameraViewModel
import org.koin.core.context.GlobalContext

/** Inserts the row into the file table and returns its id once the insert has finished. */
fun save(row: File): Int {
    val vm = GlobalContext.get().get<CameraViewModel>()
    vm.insertFile(row, "test_insert")
    return await { vm.insertedId.value }.toInt()
}

/** The document names a DocumentAdapter list shows. */
fun names(list: RecyclerView) = (list.adapter as DocumentAdapter).data.map { it.name }

/** The row view at [position]; the row views exist once the list is laid out. */
fun row(list: RecyclerView, position: Int): View {
    // Row views exist only after measure and layout; an exact 1080×1920 area lays out as many rows
    // as fit.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    // Throws if the position has no row view within that area.
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

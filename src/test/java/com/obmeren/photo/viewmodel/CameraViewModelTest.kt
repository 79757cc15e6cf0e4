/*
 * Round-trips one document through CameraViewModel's file-table calls: insert, read back by id,
 * update, list and delete. Each call reports through LiveData (insertedId, selectedPhoto,
 * photoBeans, currentKey), which await polls while it idles the main looper. currentKey must echo
 * the key passed to each write.
 */
package com.obmeren.photo.viewmodel

import testing.await
import android.os.Looper
import app.data.file.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraViewModelTest {

    @Test
    fun documentIsSavedUpdatedListedAndDeletedInTheFileTable() {
        val vm = GlobalContext.get().get<CameraViewModel>()
        val doc = File().apply { title = "合同"; images = "[\"/a.jpg\"]"; creatTime = 5L; level = 1 }
        vm.insertFile(doc, "save_id_insert")
        // insertedId holds a Long, which is narrowed here to the Int that queryFile takes.
        val id = await { vm.insertedId.value }.toInt()
        assertEquals("save_id_insert", vm.currentKey.value)

        vm.queryFile(id)
        val read = await { vm.selectedPhoto.value }
        assertEquals(listOf("合同", "[\"/a.jpg\"]", 5L, 1), listOf(read.title, read.images, read.creatTime, read.level))

        read.title = "合同2"
        vm.updateFile(read, "save_update")
        assertEquals("save_update", await { vm.currentKey.value })
        vm.queryFileList()
        assertEquals(listOf(id to "合同2"), await { vm.photoBeans.value }.map { it.id to it.title })

        vm.deleteFile(read, "delete")
        assertEquals("delete", await { vm.currentKey.value })
        // Clearing photoBeans first stops await from returning the list it held before the delete.
        vm.photoBeans.value = null
        vm.queryFileList()
        assertTrue(await { vm.photoBeans.value }.isEmpty())
    }
}

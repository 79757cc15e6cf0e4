/*
 * Image, file and view helpers for picture handling. EXIF degrees from getExifRotation feed
 * rotateBitmap or rotateBitmapIfNeeded, and addWatermark stamps a tiled, slanted text over a copy.
 * saveBitmap writes a JPEG to a path that FileUtils.createFile can supply, and registerInGallery
 * then announces that file. rotateBitmap and addWatermark recycle the bitmap passed in, so callers
 * must go on with the returned one only. Most failures come back as values (false, -1, degree 0,
 * null) rather than as exceptions.
 */
package app.main.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.view.View
import android.os.Environment
import android.provider.MediaStore
import android.view.inputmethod.InputMethodManager

import app.common.text.util.CharCase
import app.base.screen.util.DisplayUtil

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Returns false for null instead of throwing: Pattern.matcher(null) throws, and the catch below
 * swallows it. For example, "13812345678" passes, while "12812345678" (second digit 2) and the
 * 10-digit "1381234567" fail.
 */
fun isMobileNumber(mobileNumber: String?): Boolean {
    var isValid = false
    try {
        /*
          第一位必定为1，第二位必定为3-9，其它位置的可以为0-9
          */
        val expression = "^1[3-9]\\d{9}$"
        val inputStr: CharSequence? = mobileNumber
        val pattern: Pattern = Pattern.compile(expression)
        val matcher: Matcher = pattern.matcher(inputStr)
        isValid = matcher.matches()
    } catch (ignored: Exception) {
    }
    return isValid
}

/**
 * Writes JPEG at quality 100; the stream is closed either way, and false is returned if opening,
 * compress or flush throws.
 */
fun saveBitmap(bm: Bitmap, file: File?): Boolean {
    try {
        FileOutputStream(file).use { out ->
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
        return true
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
    }
    return false
}

//增加水印
fun addWatermark(context: Context, bitmap: Bitmap, text: String): Bitmap {
    //获取原图的宽和高
    var bitmapWidth = bitmap.width
    var bitmapHeight = bitmap.height
    val config: Bitmap.Config = bitmap.config
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = context.resources.getColor(2131034183)
    // 设置字号
    paint.textSize = DisplayUtil.sp2px(14f).toFloat()
    // 设置去除锯齿
    paint.isAntiAlias = true
    // The copy is mutable because a Canvas can only draw into a mutable bitmap; the source is
    // recycled before returning, so only the returned bitmap stays usable.
    val watermarked: Bitmap = bitmap.copy(config, true)
    // 创建画布
    val canvas = Canvas(watermarked)
    // Saved so that the -30° rotation is undone by restore below; all row and column coordinates
    // lie in the rotated frame.
    canvas.save()
    // 旋转角度
    canvas.rotate(-30f)
    // 设置水印文字重复
    val textWidth = paint.measureText(text)
    // Rows start one tenth of the height down and are step + 80 pixels apart: for height 1000,
    // rows fall at 100, 280, 460, 640, 820 and 1000, and 1180 ends the loop.
    val step = bitmapHeight / 10
    var n = 0
    // Both branches draw the same pattern and differ only in how far rows run: to the height when
    // portrait, to the width otherwise, while step always comes from the height.
    if (bitmapHeight > bitmapWidth) {
        var i = step
        while (i <= bitmapHeight) {
            // 每行交替错开一个文字宽度
            var j = -bitmapWidth.toFloat() + n % 2 * textWidth
            // n counts rows so that the offset alternates: even rows start at -width, odd rows at
            // -width + textWidth.
            n++
            while (j < bitmapWidth) {
                canvas.drawText(text, j, (i + 0).toFloat(), paint) //左上到右下绘制
                // Advancing two text widths leaves a gap one text wide; with width 800 and
                // textWidth 100, an even row draws at -800, -600 … 600 and an odd row at -700 …
                // 700.
                j += textWidth * 2
            }
            i = i + step + 80
        }
    } else {
        var i = step
        while (i <= bitmapWidth) {
            var j = -bitmapWidth.toFloat() + n % 2 * textWidth
            n++
            while (j < bitmapWidth) {
                canvas.drawText(text, j, (i + 0).toFloat(), paint) //左上到右下绘制
                j += textWidth * 2
            }
            i = i + step + 80
        }
    }
    //回收旧的图片
    bitmap.recycle()
    canvas.restore()
    return watermarked
}

//拷贝文件
fun copyFile(source: String?, dest: String?): Int {
    // Returns 0 on success and -1 on any exception, such as a missing source, a null path or a
    // failed write; a partly written dest is left in place on failure.
    try {
        // Both streams are closed by use, also when a read or write throws.
        FileInputStream(source).use { input -> FileOutputStream(dest).use { fos ->
        //创建byte数组 用于接收读取的内容
        val buffer = ByteArray(1024)
        //定义一个接收长度
        var length = -1;
        //循环读取 读到的长度不大于0时停止
        while (input.read(buffer).also { length = it } > 0) {
            //将buffer字节数组的内容写入到目标文件当中 输出长度为读到的长度
            fos.write(buffer, 0, length)
            //开始读文件的位置为0 结束位置为读取的长度
        }
        } }
        return 0
    } catch (e: Exception) {
        return -1
    }
}

/**
 * Registers a copied picture with the gallery: raw "_data" and "mime_type" columns go into the
 * media store, then a scanner broadcast asks the media scanner to index the file. Android 10 and
 * later refuse "_data"; there the refused insert is ignored and the broadcast registers the file.
 */
fun Context.registerInGallery(file: File) {
    val values = ContentValues()
    values.put("_data", file.absolutePath)
    values.put("mime_type", "image/png")
    try {
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    } catch (e: IllegalArgumentException) {
    }
    sendBroadcast(
        Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Uri.parse("file://" + file.absolutePath)
        )
    )
}

//将字符串转为小写
fun toLower(input: String): String {
    val stringBuilder = StringBuilder()
    for (c: Char in input.toCharArray()) {
        stringBuilder.append(CharCase.toLower(c))
    }
    // After each char passes through CharCase.toLower, the whole string is lowercased with the
    // device's default locale, so results can differ by locale; under Turkish, "I" becomes a
    // dotless "ı".
    return stringBuilder.toString().lowercase(Locale.getDefault())
}

/**
 * 将Bitmap顺时针旋转degree角度
 */
fun rotateBitmap(degree: Int, bitmap: Bitmap?): Bitmap? {
    val matrix = Matrix()
    matrix.postRotate(degree.toFloat())
    // A null bitmap throws NullPointerException here despite the nullable parameter. For 90 or 270
    // degrees, the result has its width and height swapped.
    val ret = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
    // createBitmap may hand back the source itself, for example at 0 degrees, so the source is
    // recycled only when a new bitmap came back.
    if (ret != bitmap && !bitmap.isRecycled) {
        bitmap.recycle()
    }
    return ret
}


fun View.hideKeyboard() {
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Lets the action receive the view with its own type; the cast holds because the listener is
 * called with the view it was set on.
 */
fun <T : View> T.setOnClick(action: (T) -> Unit) {
    setOnClickListener {
        action.invoke(it as T)
    }
}

/**
 * 通过Exif接口获取图片角度
 */
fun getExifRotation(filePath: String?): Int {
    var degree = 0
    try {
        val exifInterface = ExifInterface(filePath)
        val orientation =
            exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Only the three pure rotations map to degrees; normal, mirrored or transposed
        // orientations, a missing tag and an IOException all leave 0.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return degree
}

/**
 * Unlike rotateBitmap, a null bitmap yields null and the source is never recycled, so the caller
 * still owns it; degree 0 still goes through createBitmap.
 */
fun rotateBitmapIfNeeded(bitmap: Bitmap?, degree: Int): Bitmap? {
    if (bitmap != null) {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
    return null
}


fun View.showKeyboard() {
    // Focus comes first because the input method shows for the focused view; SHOW_IMPLICIT marks
    // the request as implicit, and the system may decline it.
    requestFocus()
    val inputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/** Files of the app's pictures: a new file by name, and a whole file's bytes. */
object FileUtils {
    fun createFile(context: Context, name: String): File {
        // getExternalFilesDir returns null when shared storage is unavailable, so the app-private
        // filesDir is used instead; mkdirs makes the folder if it is missing.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        // Only a path is returned; the file itself is not created here.
        return File(dir, name)
    }

    /**
     * Reads the whole file into memory; a missing file throws FileNotFoundException.
     */
    fun fileToBytes(path: String): ByteArray = File(path).readBytes()
}

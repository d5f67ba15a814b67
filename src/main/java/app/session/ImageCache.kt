/*
 * Keeps downloaded images as compressed files in the app's internal files directory and reads them
 * back, optionally cropped to a bordered circle. downloadBitmap first asks loadBitmap for a cached
 * copy. On a miss it fetches the URL with OkHttp, decodes the body and hands it to
 * saveBitmapToFile, then returns loadBitmap's result again, so callers always get the file's
 * contents, circular by default. saveBitmapToFile, loadBitmap and isBitmapCached derive the same
 * file name from the URL: every slash removed and images_ prefixed.
 */
package app.session

import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.Response
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.SelriVioApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

/** On-disk bitmap cache + circular image loading. */
object ImageCache {
    /**
     * Every circular bitmap is built in this 16-bit config.
     */
    private val bitmapConfig = Bitmap.Config.ARGB_4444

    /**
     * The same 60 000 ms timeout is set for connecting, reading and writing.
     */
    private fun createHttpClient(): OkHttpClient {
        val httpClient = OkHttpClient()
        val timeout = 60000L
        httpClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS)
        httpClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS)
        httpClient.setWriteTimeout(timeout, TimeUnit.MILLISECONDS)
        return httpClient
    }

    /**
     * The output is the source plus a margin of padding_1 on each side. A filled circle of radius
     * min(w/2, h/2) is drawn first, SRC_IN then keeps only the source pixels inside it, and a
     * padding_05-wide ring in borderColor is stroked on the same circle. Example: a 100x80 source
     * with a 2 px margin gives a 104x84 bitmap with radius 40 and centre (52, 42).
     */
    private fun makeCircular(source: Bitmap): Bitmap {
        val strokeWidth =
                SelriVioApplication.instance.applicationContext.resources.getDimension(com.selrivio.sdk.R.dimen.padding_1)
        val sourceWidth = source.width
        val sourceHeight = source.height
        val radius = Math.min(sourceHeight / 2, sourceWidth / 2)
        val borderedBitmap =
                Bitmap.createBitmap(
                        (2 * strokeWidth).toInt() + sourceWidth,
                        (2 * strokeWidth).toInt() + sourceHeight,
                        bitmapConfig
                )
        val paint = Paint()
        paint.isAntiAlias = true
        val canvas = Canvas(borderedBitmap)
        canvas.drawARGB(0, 0, 0, 0)
        paint.style = Paint.Style.FILL
        canvas.drawCircle(
                sourceWidth / 2.0f + strokeWidth,
                sourceHeight / 2.0f + strokeWidth,
                radius.toFloat(),
                paint
        )
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, strokeWidth, strokeWidth, paint)
        paint.xfermode = null
        paint.style = Paint.Style.STROKE
        paint.color =
                SelriVioApplication.instance.applicationContext.resources.getColor(R.color.borderColor)
        paint.strokeWidth =
                SelriVioApplication.instance.applicationContext.resources.getDimension(com.selrivio.sdk.R.dimen.padding_05)
        canvas.drawCircle(
                sourceWidth / 2.0f + strokeWidth,
                sourceHeight / 2.0f + strokeWidth,
                radius.toFloat(),
                paint
        )
        return borderedBitmap
    }

    private fun saveBitmapToFile(bitmap: Bitmap?, imageUrl: String?) {
        if (imageUrl == null) {
            return
        }
        val app = SelriVioApplication.instance.applicationContext
        // Example: x.com/a.jpg becomes images_x.coma.jpg. The text after the first dot, coma.jpg,
        // selects JPEG, while a name ending in png selects PNG, which ignores the quality of 70
        // because it is lossless.
        var cacheFileName = imageUrl
        if (imageUrl.contains("/")) {
            cacheFileName = imageUrl.replace("/", "")
        }
        cacheFileName = "images_" + cacheFileName
        try {
            if (app.filesDir != null && bitmap != null) {
                // use closes the stream even when compress throws, and the exception is then
                // logged.
                app.openFileOutput(cacheFileName, Context.MODE_PRIVATE).use { fos ->
                    val extension =
                            cacheFileName.substring(
                                    cacheFileName.indexOf(".") + 1
                            )
                    if (extension.endsWith("png", ignoreCase = true)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logException(ImageCache::class.java.simpleName, e)
        }
    }

    /**
     * Returns null for a null URL, a missing cache file, an undecodable file or an
     * OutOfMemoryError. The error is wrapped in an Exception to fit Logger.logException's
     * parameter type.
     */
    fun loadBitmap(imageUrlParam: String?, cropToCircle: Boolean = true): Bitmap? {
        var imageUrl = imageUrlParam ?: return null
        imageUrl = imageUrl.replace("/", "")
        val app = SelriVioApplication.instance.applicationContext
        var bitmap: Bitmap? = null
        try {
            imageUrl = "images_" + imageUrl
            val opts = BitmapFactory.Options()
            opts.inDither = false
            opts.inPurgeable = true
            opts.inInputShareable = true
            opts.inMutable = true
            var fis: FileInputStream? = null
            try {
                fis = app.openFileInput(imageUrl)
            } catch (e: FileNotFoundException) {
                Logger.logException(ImageCache::class.java.simpleName, e)
            }
            if (fis != null) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(fis.fd, null, opts)
                    // Cropping happens on every read, so the file itself stays uncropped, and
                    // cropToCircle false returns the plain image.
                    if (bitmap != null && cropToCircle) {
                        bitmap = makeCircular(bitmap)
                    }
                } catch (e: IOException) {
                    Logger.logException(ImageCache::class.java.simpleName, e)
                } finally {
                    try {
                        fis.close()
                    } catch (e: IOException) {
                        Logger.logException(ImageCache::class.java.simpleName, e)
                    }
                }
            }
        } catch (error: OutOfMemoryError) {
            Logger.logException(ImageCache::class.java.simpleName, Exception(error))
        }
        return bitmap
    }

    fun downloadBitmap(imageUrl: String?): Bitmap? {
        var imageResponse: Response? = null
        var inputStream: InputStream? = null
        var bitmap: Bitmap? = null
        try {
            // A cache hit returns at once. This check uses the default circular crop, like the
            // final load.
            bitmap = loadBitmap(imageUrl)
            if (bitmap != null) {
                return bitmap
            }
            val request = Request.Builder().url(imageUrl).build()
            val httpClient = createHttpClient()
            val call = httpClient.newCall(request)
            imageResponse = call.execute()
            // A null response counts as 404, so only an HTTP 200 body is decoded and saved. Any
            // other status saves nothing, and the final load normally finds no file and returns
            // null.
            val status = imageResponse?.code() ?: HttpURLConnection.HTTP_NOT_FOUND
            if (status == HttpURLConnection.HTTP_OK) {
                val options = BitmapFactory.Options()
                options.inDither = false
                options.inPurgeable = true
                options.inInputShareable = true
                options.inMutable = true
                inputStream = imageResponse!!.body().byteStream()
                val tempBitmap = BitmapFactory.decodeStream(inputStream, null, options)
                // The decoded bitmap is not returned directly. It is compressed to disk, and the
                // caller receives the reloaded, cropped copy.
                saveBitmapToFile(tempBitmap, imageUrl)
            }
        } catch (e: Exception) {
            Logger.logException(ImageCache::class.java.simpleName, e)
        } finally {
            try {
                if (imageResponse != null) {
                    // Closing the body releases the connection and the byte stream read from it.
                    imageResponse.body().close()
                }
            } catch (e: Exception) {
                Logger.logException(ImageCache::class.java.simpleName, e)
            }
        }
        return loadBitmap(imageUrl)
    }

    /** Checks whether the active network is in the CONNECTED state; returns true if the check fails. */
    fun isNetworkConnected(context: Context): Boolean {
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            // A null active network means no connection and gives false.
            return (activeNetwork != null && activeNetwork.state == NetworkInfo.State.CONNECTED)
        } catch (e: Exception) {
            Logger.logException(ImageCache::class.java.simpleName, e)
            return true
        }
    }

    /** Whether a cached file already exists for the given image URL. */
    fun isBitmapCached(imageUrlParam: String?): Boolean {
        var imageUrl = imageUrlParam ?: return false
        if (imageUrl.contains("/")) {
            imageUrl = imageUrl.replace("/", "")
        }
        imageUrl = "images_" + imageUrl
        return try {
            // filesDir is the directory openFileOutput writes to, so this checks the same file
            // that saveBitmapToFile creates.
            val cacheDir = SelriVioApplication.instance.applicationContext.filesDir.path
            val imageFile = File(cacheDir, imageUrl)
            imageFile.exists()
        } catch (e: Exception) {
            Logger.logException(ImageCache::class.java.simpleName, e)
            false
        }
    }
}

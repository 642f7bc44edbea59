/*
 * Copies a file from app storage into the shared Downloads area and returns the URI it was written
 * to. On Android Q and later it creates a MediaStore Downloads row under Download/SDM with the
 * file's name, MIME type and size. On older versions it builds a FileProvider URI for the same
 * file name in the public Downloads directory. The bytes are then streamed through the content
 * resolver.
 */
package com.garrobex.serialdevicemanager.utilssio

import android.content.ContentValues
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.content.Context
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Locale

class Download_folder_storage {
    /**
     * Resolved when the instance is created, and used only by the pre-Q branch.
     */
    private val DOWNLOAD_DIR =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Throws(IOException::class)
    fun copyFileToDownloads(context: Context, downloadedFile: File): Uri? {
        //Metodo utilizado para copiar um arquivo armazenado locamente para a pasta download
        val resolver = context.contentResolver
        var uri: Uri?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, downloadedFile.name)
                put(MediaStore.MediaColumns.MIME_TYPE, downloadedFile.getMimeType())
                put(MediaStore.MediaColumns.SIZE, downloadedFile.length())
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/SDM")
            }
            // insert returns null when no row can be created; the copy is then skipped and null is
            // returned.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            // The authority is the package name plus ".provider". A provider with that authority,
            // covering this path, must be declared, or getUriForFile throws.
            uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                File(DOWNLOAD_DIR, downloadedFile.name)
            )
        }
        uri?.let { downloadUri ->
            resolver.openOutputStream(downloadUri).use { outputStream ->
                val buffer = ByteArray(1024)
                val fileInputStream = BufferedInputStream(FileInputStream(downloadedFile.absoluteFile))
                var read: Int
                // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte file
                // typically takes writes of 1024, 1024 and 452 bytes.
                while (fileInputStream.read(buffer, 0, buffer.size).also { read = it } != -1) {
                    // If the resolver gives no output stream, the file is still read to the end
                    // but nothing is written.
                    outputStream?.write(buffer, 0, read)
                }
                outputStream?.flush()
                fileInputStream.close()
            }
        }
        return uri
    }

    /**
     * Looks up the MIME type from the path's extension, lowercased first so that "data.PDF" maps
     * like "data.pdf". With no extension or an unknown one, the fallback is returned.
     */
    fun File.getMimeType(fallback: String = "txt/*"): String {
        return MimeTypeMap.getFileExtensionFromUrl(toString())
            ?.let { extension ->
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.ROOT))
            } ?: fallback
    }
}

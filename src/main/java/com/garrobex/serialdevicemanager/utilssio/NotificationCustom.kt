/*
 * Builds notifications that share one base setup and add either a custom layout or a big-picture
 * style. createNotification starts from createDefaultBuilder, then tries to attach a RemoteViews
 * layout holding the title and text. If that throws, it applies a big-picture style with the
 * bitmap as large icon instead. The private extensions change the builder in place and return it,
 * so the same builder is finally built.
 */
package com.garrobex.serialdevicemanager.utilssio

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.garrobex.serialdevicemanager.R

open class NotificationCustom {

    /**
     * Priority defaults to PRIORITY_MIN. createNotification never passes another value, so every
     * notification built here uses it.
     */
    private fun createDefaultBuilder(
        mTitle: String,
        mText: String,
        channelID: String,
        context: Context,
        iPriority: Int = NotificationCompat.PRIORITY_MIN
    ): NotificationCompat.Builder = NotificationCompat.Builder(context, channelID)
            .setSmallIcon(R.drawable.ic_device_manager)
            .setPriority(iPriority)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentTitle(mTitle)
            .setContentText(mText)

    private fun NotificationCompat.Builder.setBigPictureStyle(
        mTitle: String,
        mText: String,
        largeIcon: Bitmap
    ): NotificationCompat.Builder {
        setLargeIcon(largeIcon)
        setStyle(
            NotificationCompat.BigPictureStyle()
                .setBigContentTitle(mTitle)
                .setSummaryText(mText)
        )
        return this
    }

    private fun NotificationCompat.Builder.setCustomNotification(
        mTitle: String,
        mText: String,
        largeIcon: Bitmap,
        context: Context
    ): NotificationCompat.Builder {
        // Fills the title and text views of notification_custom and sets the layout as the
        // collapsed content view.
        val view = RemoteViews(context.packageName, R.layout.notification_custom)
        view.setTextViewText(R.id.title, mTitle)
        view.setTextViewText(R.id.text, mText)
        setCustomContentView(view)
        return this
    }

    fun createNotification(
        title: String,
        text: String,
        channelID: String,
        bitmap: Bitmap,
        appContext: Context
    ): Notification {
        val builder = createDefaultBuilder(title, text, channelID, appContext)
        // Only exceptions thrown while creating and attaching the RemoteViews trigger the
        // fallback, because build below sits outside the try.
        try {
            builder.setCustomNotification(title, text, bitmap, appContext)
        } catch (e: Exception) {
            // The fallback keeps the same builder, so the title, text, channel, icon and priority
            // from the default setup still apply.
            builder.setBigPictureStyle(title, text, bitmap)
        }
        return builder.build()
    }
}

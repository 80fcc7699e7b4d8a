package com.evvilor.starthubnation.ui.bookings

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.evvilor.starthubnation.TestApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @Test fun scratch() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        TestApp.member()
        val a = TestApp.open("orderMenu").get()
        println("SAME=" + (a.contentResolver === a.contentResolver) + " " + (shadowOf(a.contentResolver) === shadowOf(a.contentResolver)) + " " + a.contentResolver.javaClass + " " + (a.contentResolver === a.application.contentResolver))
        shadowOf(a.contentResolver).setNextDatabaseIdForInserts(62)
        val f = org.robolectric.shadows.ShadowContentResolver::class.java.getDeclaredField("nextDatabaseIdForInserts").apply { isAccessible = true }
        println("FIELD=" + f.get(shadowOf(a.contentResolver)))
        println("URI=" + a.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()))
        shadowOf(a.contentResolver).registerOutputStream(Uri.parse("content://media/external/images/media/64"), java.io.ByteArrayOutputStream())
        println("IMG=" + MediaStore.Images.Media.insertImage(a.contentResolver, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "x", null))
    }
}

package com.example.LyricBox

import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowParcelFileDescriptor

/**
 * Host piece: Robolectric's ParcelFileDescriptor can't detach its descriptor on the JVM (libcore's
 * owner ids are missing), so detachFd hands over the open descriptor's number, as on a device.
 */
@Implements(ParcelFileDescriptor::class)
class ShadowDetachableParcelFileDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    protected fun detachFd(): Int = fd
}

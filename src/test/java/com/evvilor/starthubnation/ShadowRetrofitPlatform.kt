package com.evvilor.starthubnation

import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.Executor

/**
 * On a device Retrofit sees Dalvik and calls back on the main thread; under Robolectric it would call back on
 * OkHttp's thread. This host shadow gives it the device's main-thread executor.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
open class ShadowRetrofitPlatform {
    @Implementation
    protected open fun defaultCallbackExecutor(): Executor = Executor { r -> Handler(Looper.getMainLooper()).post(r) }
}

/*
 * Receives refreshed Firebase instance-ID tokens and passes each non-empty one to the backend
 * through Retrofit, along with the app token stored in preferences. The request is sent
 * asynchronously, and the token is then saved locally under "deviceToken".
 */
package com.evvilor.starthubnation.service

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.evvilor.starthubnation.model.SignUp
import com.evvilor.starthubnation.network.RetrofitClient
import com.evvilor.starthubnation.utils.AppConstants
import com.evvilor.starthubnation.utils.PrefsManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        // The !! makes a null token throw here, so the check below only filters out an empty one.
        val refreshedToken = FirebaseInstanceId.getInstance().token!!
        if (refreshedToken.isNotEmpty()) {
            Log.e(TAG, "Refreshed token received")
            apiUpdateDeviceToken(refreshedToken)
            // The save runs right after the request is enqueued, so the preference is updated
            // whether or not the server call later succeeds.
            PrefsManager.get().save("deviceToken", refreshedToken)
        }
    }

    private fun apiUpdateDeviceToken(refreshedToken: String) {
        // Sends the saved APP_TOKEN and the new device token in one call; with no app token
        // stored, the default value is sent.
        RetrofitClient.api.apiUpdateDeviceToken(PrefsManager.get().getString(AppConstants.APP_TOKEN, ""), refreshedToken)
                .enqueue(object : Callback<SignUp> {
                    override fun onResponse(call: Call<SignUp>?, response: Response<SignUp>) {

                        if (response.isSuccessful) {

                        }
                    }

                    override fun onFailure(call: Call<SignUp>?, t: Throwable?) {

                    }

                })
    }


    companion object {

        private val TAG = "MyFirebaseIIDService"
    }
}

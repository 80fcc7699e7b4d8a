/*
 * Hosts either the login or the signup form in frameLayout. The choice is made once, on first
 * creation, from the optional guestCheck boolean extra.
 */
package com.evvilor.starthubnation.ui.loginsignup

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.evvilor.starthubnation.R
import com.evvilor.starthubnation.ui.loginsignup.login.LoginFragment
import com.evvilor.starthubnation.ui.loginsignup.signup.SignupFragment

class LoginSignUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        // A recreated activity gets its form back from the fragment manager.
        if (savedInstanceState != null) return
        // Only an explicit false opens SignupFragment; true or a missing extra opens
        // LoginFragment. For example, guestCheck=false shows signup and no extra shows login.
        if(intent.hasExtra("guestCheck"))
        {
           if(intent.getBooleanExtra("guestCheck", false))
           {
               supportFragmentManager.beginTransaction().add(R.id.frameLayout, LoginFragment()).commit()
           }else
           {
               supportFragmentManager.beginTransaction().add(R.id.frameLayout, SignupFragment()).commit()
           }
        }else
        {
            supportFragmentManager.beginTransaction().add(R.id.frameLayout, LoginFragment()).commit()
        }

    }
}

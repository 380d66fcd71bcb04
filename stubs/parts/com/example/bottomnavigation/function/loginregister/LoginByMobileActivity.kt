// Placeholder (not the app's code): lets [home] build before [account] brings the real LoginByMobileActivity into the
// build. Delete this file when that part adds function/loginregister/LoginByMobileActivity.kt to pom.xml.
package com.example.bottomnavigation.function.loginregister

import android.support.v7.app.AppCompatActivity

class LoginByMobileActivity : AppCompatActivity()

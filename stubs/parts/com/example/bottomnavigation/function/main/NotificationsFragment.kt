// Placeholder (not the app's code) for NotificationsFragment, the identify tab of the [identify]
// part, which is not in the build yet: the avatar screen ([profile]) uses its request code for the
// permission settings page. When [identify] brings the real file into the build, it deletes this.
package com.example.bottomnavigation.function.main

import android.support.v4.app.Fragment

class NotificationsFragment : Fragment() {
    companion object {
        val REQUEST_CODE_PERMISSIONS_SETTING = 0
    }
}

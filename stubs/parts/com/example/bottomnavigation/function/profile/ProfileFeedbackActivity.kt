// Placeholder (not the app's code) for ProfileFeedbackActivity, a screen of the [settings] part, which is not in the
// build yet: PlantDetail2 and MailFromFlowersActivity ([plant]) start it with the extra "feedback_type". It shows
// nothing. When the [settings] part brings the real file into the build, it deletes this file.
package com.example.bottomnavigation.function.profile

import android.support.v7.app.AppCompatActivity

class ProfileFeedbackActivity : AppCompatActivity()

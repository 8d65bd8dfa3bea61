// Stand-in for the view accessors that the Kotlin Android Extensions plugin (which does not run in
// this Maven build) generates for activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.google.android.material.bottomnavigation.BottomNavigationView
import uz.thunder.engsaraqoshiqlaryanvar2020.R

val Activity.bnvMain: BottomNavigationView
    get() = findViewById(R.id.bnvMain)

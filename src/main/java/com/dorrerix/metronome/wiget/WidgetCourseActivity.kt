/*
 * Shows the screen that explains how to add the widget, and passes the My-Widget event name to
 * UMengEvent when created.
 */
package com.dorrerix.metronome.wiget

import android.os.Bundle
import com.dorrerix.metronome.R
import com.dorrerix.metronome.base.BaseActivity
import com.dorrerix.metronome.utils.UMengEvent

class WidgetCourseActivity : BaseActivity(R.layout.widget_course_activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitle("如何添加小组件")
        UMengEvent(this, "My-Widget")
    }
}

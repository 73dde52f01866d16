package com.dorrerix.metronome.base

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/**
 * The screens' base. With a layout id, the layout is set as the content view in onCreate.
 */
open class BaseActivity : AppCompatActivity {
    constructor() : super()

    constructor(@LayoutRes layoutId: Int) : super(layoutId)
}

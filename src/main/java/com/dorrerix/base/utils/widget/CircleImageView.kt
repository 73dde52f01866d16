/*
 * Turns an image view into a circle by setting every corner to half the width after each measure
 * pass.
 */
package com.dorrerix.base.utils.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

class CircleImageView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The width comes from the spec, not the measured width. A 100px spec gives 50px corners,
    // which makes a circle only when the view is square.
    val w = MeasureSpec.getSize(widthMeasureSpec)
    // 下面除以2，我们用半径尺寸画圆
    shapeAppearanceModel = shapeAppearanceModel.toBuilder().setAllCornerSizes(w.toFloat() / 2).build()
  }
}

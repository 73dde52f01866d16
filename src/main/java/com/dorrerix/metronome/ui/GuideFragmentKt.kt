package com.dorrerix.metronome.ui

import com.dorrerix.metronome.R

/**
 * Indexed by page position 0 to 2, so the size must equal the adapter's item count.
 */
internal val guideImgArray =
    arrayOf(
        R.drawable.guide_img1,
        R.drawable.guide_img2,
        R.drawable.guide_img3
    )

internal val guideTitleArray =
    arrayOf(
        R.drawable.guide_title_1,
        R.drawable.guide_title_2,
        R.drawable.guide_title_3
    )

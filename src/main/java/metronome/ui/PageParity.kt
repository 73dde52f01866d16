package metronome.ui

import kotlin.math.absoluteValue

/**
 * 判断页面位置与基准位置 1073741823 之差是否为偶数。
 *
 * @return 如果差为偶数则为 true，否则为 false。
 */
fun Int.isEvenPage(): Boolean {
    // For example, 1073741825 gives 2, which is even, and 1073741822 gives 1, which is odd.
    return (this - 1073741823).absoluteValue % 2 == 0
}

package bytes

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Example: shortArrayOf(0x0102) gives bytes [0x02, 0x01]; an empty array gives empty bytes.
 */
fun ShortArray.toLittleEndianBytes(): ByteArray {
    // 创建字节数组
    // 一个 Short 类型占 2 个字节
    val bytes = ByteArray(size * Short.SIZE_BYTES)

    // 创建 ByteBuffer 并设置为小端序
    val byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)

    // 通过 asShortBuffer 方法获取一个视图，方便将 ShortArray 转成 ByteArray
    byteBuffer.asShortBuffer().put(this)

    // 返回转换后的 ByteArray
    return bytes
}

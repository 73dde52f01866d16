/*
 * Turns a block of audio samples into one column of mel band energies. load reads a mel filter
 * matrix of little-endian doubles from assets. It records, for each band, the span of bins with
 * positive weight and sets up the StftProcessor. load must run first; until then melSpectrogram
 * returns null. melSpectrogram runs the STFT, and applyMelFilter sums the weighted bins over each
 * band's span only.
 */
package app.audio

import android.content.Context
import dsp.StftProcessor
import model.ModelConfig
import java.nio.ByteBuffer
import java.nio.ByteOrder

class MelSpectrogram {

    /**
     * 过滤器的带数
     */
    private var melBandCount: Int = 229

    /**
     * Bins per band, fftSize / 2 + 1; for fftSize 2048 this is 1025.
     */
    private var binCount: Int = 1025

    private var fft: StftProcessor? = null

    /**
     * Per band, the first and last bin of its positive run, or -1 and -1 when the band has no
     * positive weight.
     */
    private var melRanges: Array<IntArray>? = null

    private var melBasis: Array<DoubleArray>? = null

    fun load(
        context: Context,
        audioModelEntity: ModelConfig.AudioModelEntity
    ) {
        // Loading happens once; later calls keep the first matrix even if they are given another
        // entity.
        if (melBasis != null && melRanges != null && fft != null) {
            return
        }
        val stream = context.resources.assets.open(audioModelEntity.melBasisPath)
        melBandCount = audioModelEntity.melBins.toInt()
        binCount = (audioModelEntity.fftSize.toInt() / 2) + 1
        // The asset holds melBandCount * binCount doubles of 8 bytes each, row by row; 229 bands
        // of 1025 bins make 1,877,800 bytes.
        val data = Array(melBandCount) { DoubleArray(binCount) }
        val buffer = ByteArray(2 * 1024)
        var melIndex = 0
        var binIndex = 0
        while (true) {
            val read = stream.read(buffer)
            if (read <= -1) {
                break
            }
            val byteBuffer = ByteBuffer.allocate(2 * 1024)
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
            byteBuffer.put(buffer)
            // 每 8 个字节为一个 double
            for (offset in 0 until read step 8) {
                // Values fill one band's row bin by bin, then move on to the next band.
                val row = data[melIndex]
                val index = binIndex
                row[index] = byteBuffer.getDouble(offset)
                binIndex++
                if (binCount == binIndex) {
                    binIndex = 0
                    melIndex++
                }
            }
        }
        stream.close()
        this.melBasis = data
        computeMelRanges(data)

        val fftProcessor = StftProcessor()
        fft = fftProcessor
        fftProcessor.configure(melBandCount)
    }

    fun melSpectrogram(inputArray: FloatArray): Array<DoubleArray>? {
        try {
            // 计算 stft
            val real: Array<DoubleArray> = fft!!.process(inputArray)

            // 使用浮点乘法应用梅尔滤波器组
            return applyMelFilter(real)
        } catch (unused: NullPointerException) {
            return null
        }
    }

    /**
     * @param fftBins STFT 的结果，按频点索引，每个频点取第 0 个值
     * @return Array(mel.bank)，每个滤波器一个值
     */
    fun applyMelFilter(fftBins: Array<DoubleArray>): Array<DoubleArray> {
        // Each band gets a single value in column 0, and only column 0 of each STFT bin is read.
        val melSpectrogram = Array(melBandCount) { DoubleArray(1) }
        for (filterIndex in 0 until melBandCount) {
            // Bands marked -1 are skipped and stay at 0.0.
            if (melRanges!![filterIndex][0] >= 0) {
                val range = melRanges!![filterIndex]
                val start  = range[0]
                val end = range[1]
                // 使用浮点乘法应用它
                for (k in start..end) {
                    melSpectrogram[filterIndex][0] += melBasis!![filterIndex][k] * fftBins[k][0]
                }
            }
        }
        return melSpectrogram
    }

    /**
     * 计算 mel 过滤器的范围
     *
     *  算法详情
     *  1 从左到右，在每个滤波器中找第一个大于零的值
     *  2 找到则 mel_range[0] ,mel_range[1] 都指向这个索引
     *  3 之后的值仍大于零时 mel_range[1] 重新指向当前索引
     *  4 如果找到之后比值是零，则到达边界，停止处理往下走，过滤范围获取完成
     *
     */
    fun computeMelRanges(melBasis: Array<DoubleArray>) {
        val ranges = Array(melBandCount) { IntArray(2) }
        for (melIndex in 0 until melBandCount) {
            var start = -1
            var end = -1
            // For weights [0, 0.2, 0.5, 0.1, 0, 0.3] the span becomes 1..3: the zero at index 4
            // ends the scan before being stored, so the later 0.3 is ignored.
            for (i in 0 until binCount) {
                if (0.0 < melBasis[melIndex][i] && start < 0) {
                    start = i
                    end = i
                } else if (0.0 < melBasis[melIndex][i] && 0 <= start) {
                    end = i
                }
                if ((0.0 >= melBasis[melIndex][i]) && (0 <= start)) {
                    break
                }
                ranges[melIndex][0] = start
                ranges[melIndex][1] = end
            }
        }
        this.melRanges = ranges
    }
}

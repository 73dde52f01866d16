/*
 * Loads a TensorFlow Lite model that maps a three-level float input to frameCount rows of 88
 * values, and runs it on the CPU with 4 threads. createInterpreter reads the model bytes through
 * loadModelBuffer and logs the tensor shapes. It also records the input rank and, for an INT8
 * input, the quantization parameters of input and output. run picks runQuantized when those
 * parameters exist and runFloat otherwise; both write into output arrays held by the instance.
 * close frees the native interpreter, after which run throws.
 */
package app.audio

import android.content.Context
import com.dorrerix.security.SecurityUtil
import logging.AppLogger
import model.ModelConfig
import org.tensorflow.lite.DataType
import org.tensorflow.lite.Interpreter
import org.tensorflow.lite.Tensor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 对TFLite 进行二次封装
 */
class TFLiteInterpreter(
    private val context: Context,
    private val audioModelEntity: ModelConfig.AudioModelEntity
) {

    private val tag = "TFLiteInterpreterLog"

    private var logEnabled = false

    /**
     * Output buffers are allocated once and reused for every run, with shape [1][frameCount][88].
     */
    private val byteOutput = Array(1) { Array(audioModelEntity.frameCount.toInt()) { ByteArray(88) } }

    /**
     * runFloat returns the inner array of this buffer, so a result is overwritten by the next run;
     * callers that keep it must copy it.
     */
    private val floatOutput = Array(1) { Array(audioModelEntity.frameCount.toInt()) { FloatArray(88) } }

    private var interpreter: Interpreter? = null
    private var inputRank = 4

    private var inputQuant: Tensor.QuantizationParams? = null
    private var outputQuant: Tensor.QuantizationParams? = null

    init {
                // If the first attempt throws, the error is logged and creation is tried once
                // more; a second failure escapes the constructor.
                try {
                    if (interpreter == null) {
                        interpreter = createInterpreter()
                        AppLogger.info("createCPUInterpreter success")
                    }
                } catch (th: Throwable) {
                    AppLogger.error(th, "createInterpreter fail")
                    interpreter = createInterpreter()
                }
    }

    fun createInterpreter(): Interpreter {
        val options = Interpreter.Options()
            .setNumThreads(4)
        val primaryInterpreter = Interpreter(loadModelBuffer(), options)
        primaryInterpreter.allocateTensors()
        val inputTensor = primaryInterpreter.getInputTensor(0)
        val outputTensor = primaryInterpreter.getOutputTensor(0)
        val input = "inputTensor: name=${inputTensor.name()}, dataType=${inputTensor.dataType()}, shape=${inputTensor.shape().joinToString()}"
        AppLogger.info(input)
        val output = "outputTensor: name=${outputTensor.name()}, dataType=${outputTensor.dataType()}, shape=${outputTensor.shape().joinToString()}"
        AppLogger.info(output)

        inputRank = inputTensor.shape().size
        // Both parameter sets are read only for an INT8 input, and run tests inputQuant alone to
        // choose its path.
        if(inputTensor.dataType() == DataType.INT8)
        {
            inputQuant = inputTensor.quantizationParams()
            outputQuant = outputTensor.quantizationParams()
        }
        return primaryInterpreter
    }

    /** Frees the native model memory and threads; the interpreter cannot run afterwards. */
    fun close() {
        interpreter?.close()
        interpreter = null
    }




    fun run(modelInput: Array<Array<FloatArray>>): Array<FloatArray> {
        return if (inputQuant == null){
            runFloat(modelInput)
        }
        else{
            runQuantized(modelInput)
        }
    }
    fun runFloat(modelInput: Array<Array<FloatArray>>): Array<FloatArray>{
        val startTime = System.currentTimeMillis()
        if (inputRank == 4) {
            // 四维输入时外加一层 batch 维度
            val input4D = arrayOf(modelInput)

            interpreter!!.run(input4D, floatOutput)
        } else {
            interpreter!!.run(modelInput, floatOutput)
        }
        if (logEnabled) AppLogger.debug("TFLiteInterpreter cost ${System.currentTimeMillis() - startTime}")
        return floatOutput.first()
    }

    fun runQuantized(modelInput: Array<Array<FloatArray>>): Array<FloatArray>{
        val startTime = System.currentTimeMillis()

        // Each value maps to q = x / scale + zeroPoint, truncated toward zero: 0.5 with scale 0.01
        // and zeroPoint -128 gives 50 - 128 = -78.
        val input = Array(modelInput.size) { xIndex ->
            Array(modelInput[xIndex].size) { yIndex ->
                ByteArray(modelInput[xIndex][yIndex].size) { channelIndex ->
                    var interF = modelInput[xIndex][yIndex][channelIndex] / inputQuant!!.scale
                    interF += inputQuant!!.zeroPoint
                    // Values outside -128..127 saturate at the nearer end instead of wrapping.
                    interF.toInt().coerceIn(-128, 127).toByte()
                }
            }
        }

        // 量化输入固定外加一层 batch 维度
        interpreter!!.run(arrayOf(input), byteOutput)

        if (logEnabled) AppLogger.debug("TFLiteInterpreter cost ${System.currentTimeMillis() - startTime}")
        // Dequantizes into new arrays as (q - zeroPoint) * scale: q = -28 with zeroPoint -128 and
        // scale 1/256 gives 100/256, about 0.39. Unlike runFloat's result, this one is not shared
        // with later runs.
        return  byteOutput.first()
            .map {
                it.map {
                    ((it - outputQuant!!.zeroPoint).toFloat()) * outputQuant!!.scale
            }.toFloatArray()
            }.toTypedArray()

    }

    /**
     * Reads the whole model into memory in 4 KB chunks, from assets or from a file path depending
     * on isAssets.
     */
    fun loadModelBuffer(): ByteBuffer {
        val stream = if (audioModelEntity.isAssets) {
            context.resources.assets.open(audioModelEntity.modelPath)
        } else {
            FileInputStream(File(audioModelEntity.modelPath))
        }
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val numRead = stream.read(buffer)
            if (numRead != -1) {
                output.write(buffer, 0, numRead)
            } else {
                stream.close()
                output.close()

                // The stored bytes go through SecurityUtil.decode, and the interpreter only sees
                // its result.
                val byteArray = SecurityUtil.decode(output.toByteArray())

                // The Interpreter constructor takes a direct buffer in native byte order, so the
                // decoded bytes are copied into one.
                val byteBuffer: ByteBuffer = ByteBuffer.allocateDirect(byteArray.size)
                byteBuffer.order(ByteOrder.nativeOrder())
                byteBuffer.put(byteArray)
                return byteBuffer
            }
        }
    }
}

/*
 * Turns a USB or Bluetooth MIDI instrument into note callbacks on Android. connect stores the
 * wanted transport type, registers deviceCallback and opens the first matching device the system
 * already lists; for Bluetooth with none listed, connectBle starts a filtered BLE scan whose
 * results reach connectBluetoothDevice and openBluetoothDevice. Port wiring happens only in
 * connectUsb, used both for devices found at start and for matching devices that onDeviceAdded
 * reports, and it connects output port 0 to midiReceiver. midiReceiver decodes Note On and Note
 * Off and hands them to noteListener with deviceType. The deviceIds set is shared by the device
 * callback, the scan path and disconnect to keep further Bluetooth devices out once one is
 * tracked.
 */
package midi

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.media.midi.MidiDevice
import android.media.midi.MidiDeviceInfo
import android.media.midi.MidiDeviceStatus
import android.media.midi.MidiManager
import android.media.midi.MidiOutputPort
import android.media.midi.MidiReceiver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.annotation.RequiresApi
import applog.AppLogger
import bluetooth.BluetoothHelper
import config.ModelConfig
import debug.DebugPrinter
import log.HandlerLogger

/**
 * Holds at most one port-connected device at a time; noteListener and deviceType are read as each
 * message arrives, so changing them affects only later messages.
 */
@RequiresApi(Build.VERSION_CODES.M)
class MidiController(val context: Context) {

    /**
     * Output port 0 of device, connected to receiver; connectUsb releases both before replacing
     * them with a newly opened device.
     */
    private var outputPort: MidiOutputPort? = null
    private var device: MidiDevice? = null
    // The device openBluetoothDevice opened, closed by disconnect or when a later result reopens it.
    private var bluetoothDevice: MidiDevice? = null

    /**
     * Called for each decoded note with the note number 0..127, velocity 0..127, ON or OFF, and
     * the transport type stored by connect.
     */
    private var noteListener: ((Int, Int, ModelConfig.NoteState, Int) -> Unit)? = null
    private var mode = 0

    private var deviceListener: MidiManager.DeviceCallback? = null

    // 初始化 MIDI 管理器
    private val midiManager = context.getSystemService(Context.MIDI_SERVICE) as MidiManager?
    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    /**
     * The callback given to connect; it hears additions from connectUsb, removals of the wanted
     * type, and every status change.
     */
    private var callback: MidiManager.DeviceCallback? = null

    /**
     * Transport type stored by connect, USB until then; onDeviceAdded opens only devices of this
     * type, and it is passed along with every note.
     */
    private var deviceType = MidiDeviceInfo.TYPE_USB
    /**
     * Kept so the next connectUsb or disconnect can detach it from the old port.
     */
    private var receiver: MidiInputReceiver? = null

    /**
     * Twelve pitch names starting at C, indexed by note number modulo 12 in noteName.
     */
    private val notesWithSharps = arrayListOf(
        "C", "C#",
        "D", "D#",
        "E",
        "F", "F#",
        "G", "G#",
        "A", "A#",
        "B"
    )
    private val midiReceiver = object : MidiReceiver() {
        override fun onSend(data: ByteArray, offset: Int, count: Int, timestamp: Long) {
            // Masking with 0xFF turns the signed byte into 0..255, so a status such as 0x90
            // compares as 144 rather than -112.
            val command = data[offset].toInt() and 0xFF

            // 过滤心跳消息 (0xFE)
            if (command == 0xFE) return

            // 打印 MIDI 数据
            HandlerLogger.instance.sendToHandler(
                "MidiController 接收到Midi信号 data: ${data[offset]}" +
                        " offset: $offset" +
                        " count: $count" +
                        " timestamp: $timestamp"
            )
            DebugPrinter.log(
                context,
                "接收到Midi信号 data: ${data[offset]}" +
                        " offset: $offset" +
                        " count: $count" +
                        " timestamp: $timestamp",
                true
            )

            // The high nibble is the message kind and the low nibble the channel, so all 16
            // channels are handled alike; bytes 0x93 0x3C 0x64 give kind 0x90, note 60 (C4) and
            // velocity 100. Any other kind, such as a control change, is dropped without calling
            // the listener.
            when (command and 0xF0) {
                0x90 -> { // NoteOn
                    // Masking with 0x7F keeps the 7-bit data value of the byte after the status
                    // byte.
                    val number = data[offset + 1].toInt() and 0x7F
                    val velocity = data[offset + 2].toInt() and 0x7F
                    DebugPrinter.log(context, "你按下了:${noteName(number)} 力度:$velocity", true)
                    AppLogger.log("MidiController NoteOn ,number: $number, velocity: $velocity MidiController: ${this@MidiController.hashCode()} midiReceiver: ${this.hashCode()}")
                    // A Note On with velocity 0 is reported as OFF, as MIDI allows key releases to
                    // be sent that way.
                    noteListener?.invoke(
                        number,
                        velocity,
                        if (velocity > 0) ModelConfig.NoteState.ON else ModelConfig.NoteState.OFF,
                        deviceType
                    )
                }

                0x80 -> { // NoteOff
                    val number = data[offset + 1].toInt() and 0x7F
                    val velocity = data[offset + 2].toInt() and 0x7F
                    DebugPrinter.log(context, "你抬起了:${noteName(number)} 力度:$velocity", true)
                    AppLogger.log("MidiController NoteOff ,number: $number, velocity: $velocity MidiController: ${this@MidiController.hashCode()} midiReceiver: ${this.hashCode()}")
                    // Note Off always reports OFF and passes its release velocity unchanged.
                    noteListener?.invoke(number, velocity, ModelConfig.NoteState.OFF, deviceType)
                }
            }
        }
    }

    /**
     * Runs on the main looper, as registered in connect.
     */
    private val deviceCallback = object : MidiManager.DeviceCallback() {
        override fun onDeviceAdded(device: MidiDeviceInfo) {
            // Once a Bluetooth id is tracked, further Bluetooth additions are ignored entirely,
            // logging included; other types still pass.
            if (deviceIds.isNotEmpty() && MidiDeviceInfo.TYPE_BLUETOOTH == device.type) {
                return
            }
            HandlerLogger.instance.sendToHandler(
                "MidiController 接收到Midi设备加入 $device"
            )
            DebugPrinter.log(context, "接收到Midi设备加入 $device")
            // Any added device of the wanted type is opened, replacing whatever connectUsb had
            // open before.
            if (device.type == deviceType)
                connectUsb(device)
            // Bluetooth ids are recorded even when the wanted type is USB, which then blocks later
            // Bluetooth additions and scan results until the set is cleared.
            if (device.type == MidiDeviceInfo.TYPE_BLUETOOTH)
                deviceIds.add(device.id)
        }

        override fun onDeviceRemoved(device: MidiDeviceInfo) {
            HandlerLogger.instance.sendToHandler(
                "MidiController 接收到Midi设备断开 $device"
            )
            DebugPrinter.log(context, "接收到Midi设备断开 $device")
            // Listeners hear only of removals matching the wanted type; the device and port fields
            // are left as they are.
            if (device.type == deviceType) {
                deviceListener?.onDeviceRemoved(device)
                callback?.onDeviceRemoved(device)
                // 自动重连
                if (device.type == MidiDeviceInfo.TYPE_BLUETOOTH)
                    connectBle()
            }
            // Dropping the id lets the next Bluetooth addition or scan result through.
            if (device.type == MidiDeviceInfo.TYPE_BLUETOOTH)
                deviceIds.remove(device.id)
        }

        override fun onDeviceStatusChanged(status: MidiDeviceStatus) {
            HandlerLogger.instance.sendToHandler(
                "MidiController 接收到Midi设备状态改变 $status"
            )
            DebugPrinter.log(context, "接收到Midi设备状态改变 $status")
            // Status changes are forwarded for every device, whatever its type.
            deviceListener?.onDeviceStatusChanged(status)
            callback?.onDeviceStatusChanged(status)
        }
    }

    /**
     * Ids of Bluetooth MIDI devices reported added and not yet removed; non-empty means a
     * Bluetooth device is already tracked. Cleared by connectBle and disconnect.
     */
    private val deviceIds = mutableSetOf<Int>()
    /**
     * Opens a MIDI device of any transport, not only USB, and connects its output port 0 to a
     * fresh receiver wrapping midiReceiver.
     */
    private fun connectUsb(info: MidiDeviceInfo) {
        HandlerLogger.instance.sendToHandler("MidiController connectUSB")
        DebugPrinter.log(context, "打开midi设备 $info")
        // Opening is asynchronous: the lambda runs later, while the listener notifications below
        // fire at once, so listeners hear of the device even if the open then yields null.
        midiManager?.openDevice(info, { d ->
            // A device that could not be opened, for example unplugged meanwhile, arrives as null.
            if (d == null) return@openDevice
            // The earlier device and its port are released before this one replaces them.
            receiver?.let { outputPort?.disconnect(it) }
            outputPort?.close()
            device?.close()
            device = d
            HandlerLogger.instance.sendToHandler(
                "MidiController connectUSB 打开midi设备成功，开始设置接收信号 $d"
            )
            AppLogger.log("sdk_practice 打开midi设备成功，开始设置接收信号 $d")
            DebugPrinter.log(context, "sdk_practice 打开midi设备成功，开始设置接收信号 $d")
            // Only port number 0 is used, so notes on other output ports of the device are not
            // received.
            outputPort = d.openOutputPort(0)
            receiver = MidiInputReceiver(midiReceiver)
            outputPort?.connect(receiver)
        }, null)

        deviceListener?.onDeviceAdded(info)
        callback?.onDeviceAdded(info)
    }

    /**
     * Stops device events and releases both the device opened by connectUsb and the one opened
     * over Bluetooth; noteListener stays set for a later connect.
     */
    fun disconnect() {
        // Clearing the ids lets the next Bluetooth device through after reconnecting.
        deviceIds.clear()
        midiManager?.unregisterDeviceCallback(deviceCallback)
        receiver?.let {
            outputPort?.disconnect(it)
        }
        outputPort = null
        device?.close()
        device = null
        bluetoothDevice?.close()
        bluetoothDevice = null
    }

    // 启动连接（自动监听 USB/蓝牙设备）
    @SuppressLint("WrongConstant")
    fun connect(callback: MidiManager.DeviceCallback, type: Int): Boolean {
        // The only failure path: without the system MidiManager nothing is registered and false is
        // returned; every other case returns true, even when no device is found yet.
        val midiManager = midiManager ?: run {
            HandlerLogger.instance.sendToHandler("MidiControl未获取到系统MidiManager")
            DebugPrinter.log(context, "未获取到系统MidiManager")
            return false
        }

        HandlerLogger.instance.sendToHandler(
            "MidiController 开始初始化midi连接 type: $type 系统已连接midi设备数${midiManager.devices?.size}"
        )
        DebugPrinter.log(
            context,
            "开始初始化midi连接 type: $type 系统已连接midi设备数${midiManager.devices?.size}"
        )

        AppLogger.log("MidiController start deviceType: $type deviceSize: ${midiManager.devices?.size}")
        // Stored before registering so events arriving right afterwards already see the new
        // callback and type.
        this.callback = callback
        this.deviceType = type
        // 注册设备监听
        midiManager.registerDeviceCallback(deviceCallback, Handler(Looper.getMainLooper()))

        // 处理已连接设备
        if (type == MidiDeviceInfo.TYPE_USB) {
            // From API 33 only devices offering the byte-stream transport are considered; older
            // systems search the full device list. Either way only the first device of the wanted
            // type is opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                HandlerLogger.instance.sendToHandler(
                    "MidiController 开始初始化midi连接 Android33及以上设备"
                )
                DebugPrinter.log(context, "开始初始化midi连接 Android33及以上设备")
                midiManager.getDevicesForTransport(MidiManager.TRANSPORT_MIDI_BYTE_STREAM)
                    .firstOrNull { it.type == type }.also {
                        HandlerLogger.instance.sendToHandler(
                            "MidiController 开始初始化midi连接 ${
                                if (it == null) "未找到已连接midi设备" else "找到已连接midi设备"
                            }"
                        )
                        DebugPrinter.log(
                            context,
                            "开始初始化midi连接 ${
                                if (it == null) "未找到已连接midi设备" else "找到已连接midi设备"
                            }"
                        )
                        it?.let {
                            connectUsb(it)
                        }
                    }
            } else {
                HandlerLogger.instance.sendToHandler(
                    "MidiController 开始初始化midi连接 Android33以下设备"
                )
                DebugPrinter.log(context, "开始初始化midi连接 Android33以下设备")
                midiManager.devices?.firstOrNull { it.type == type }.also {
                    HandlerLogger.instance.sendToHandler(
                        "MidiController 开始初始化midi连接 ${
                            if (it == null) "未找到已连接midi设备" else "找到已连接midi设备"
                        }"
                    )
                    DebugPrinter.log(
                        context,
                        "开始初始化midi连接 ${
                            if (it == null) "未找到已连接midi设备" else "找到已连接midi设备"
                        }"
                    )
                    it?.let {
                        connectUsb(it)
                    }
                }
            }
        }

        // A Bluetooth device the system already lists is opened directly through connectUsb; only
        // when none is listed does a BLE scan start.
        if (type == MidiDeviceInfo.TYPE_BLUETOOTH) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                HandlerLogger.instance.sendToHandler(
                    "MidiController 开始初始化蓝牙midi连接 Android33及以上设备"
                )
                DebugPrinter.log(context, "开始初始化蓝牙midi连接 Android33及以上设备")
                midiManager.getDevicesForTransport(MidiManager.TRANSPORT_MIDI_BYTE_STREAM)
                    .firstOrNull { it.type == type }.also {
                        HandlerLogger.instance.sendToHandler(
                            "MidiController 开始初始化蓝牙midi连接 ${
                                if (it == null) "未找到已连接蓝牙midi设备" else "找到已连接蓝牙midi设备"
                            }"
                        )
                        DebugPrinter.log(
                            context,
                            "开始初始化蓝牙midi连接 ${
                                if (it == null) "未找到已连接蓝牙midi设备" else "找到已连接蓝牙midi设备"
                            }"
                        )
                        if (it == null) {
                            HandlerLogger.instance.sendToHandler("MidiController 新连接蓝牙设备")
                            AppLogger.log("MidiController 新连接蓝牙设备")
                            connectBle()
                        } else {
                            HandlerLogger.instance.sendToHandler(
                                "MidiController 老蓝牙设备设置通讯 设备id:${it.id}"
                            )
                            AppLogger.log("MidiController 老蓝牙设备设置通讯 设备id:${it.id}")
                            // This path does not add the id to deviceIds, so scan results stay
                            // unblocked until onDeviceAdded records a Bluetooth id.
                            connectUsb(it)
                        }
                    }
            } else {
                HandlerLogger.instance.sendToHandler(
                    "MidiController 开始初始化蓝牙midi连接 Android33以下设备"
                )
                DebugPrinter.log(context, "开始初始化蓝牙midi连接 Android33以下设备")
                midiManager.devices?.firstOrNull { it.type == type }.also {
                    HandlerLogger.instance.sendToHandler(
                        "MidiController 开始初始化蓝牙midi连接 ${
                            if (it == null) "未找到已连接蓝牙midi设备" else "找到已连接蓝牙midi设备"
                        }"
                    )
                    DebugPrinter.log(
                        context,
                        "开始初始化蓝牙midi连接 ${
                            if (it == null) "未找到已连接蓝牙midi设备" else "找到已连接蓝牙midi设备"
                        }"
                    )
                    if (it == null) {
                        HandlerLogger.instance.sendToHandler("MidiController 新连接蓝牙设备")
                        AppLogger.log("MidiController 新连接蓝牙设备")
                        connectBle()
                    } else {
                        HandlerLogger.instance.sendToHandler(
                            "MidiController 老蓝牙设备设置通讯 设备id:${it.id}"
                        )
                        AppLogger.log("MidiController 老蓝牙设备设置通讯 设备id:${it.id}")
                        connectUsb(it)
                    }
                }
            }
        }
        return true
    }

    /**
     * Passing null stops note delivery; incoming messages are still logged.
     */
    fun setOnNoteListener(listener: ((Int, Int, ModelConfig.NoteState, Int) -> Unit)?) {
        noteListener = listener
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    /**
     * Octave numbering puts note 60 at C4: 60 % 12 = 0 gives C and 60 / 12 - 1 = 4; note 0 gives
     * C-1 and note 127 gives G9.
     */
    private fun noteName(node: Int): String {
        return notesWithSharps[node % 12] + (node / 12 - 1).toString()
    }

    /**
     * Results keep arriving while the scan runs, so each may call connectBluetoothDevice until the
     * scan is stopped or an id is tracked.
     */
    private val scanCallback = object : ScanCallback() {
        @SuppressLint("MissingPermission")
        override fun onScanFailed(errorCode: Int) {
            // A failed scan is only logged; nothing retries it.
            super.onScanFailed(errorCode)
            HandlerLogger.instance.sendToHandler(
                "MidiController connectBle 搜索midi蓝牙失败 错误码：$errorCode"
            )
            DebugPrinter.log(context, "搜索midi蓝牙失败 错误码：$errorCode")
            AppLogger.log("MidiController 搜索midi蓝牙失败：$errorCode")
        }

        @SuppressLint("MissingPermission")
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            // Results without a device are skipped.
            val blueDevice = result?.device ?: return
            HandlerLogger.instance.sendToHandler(
                "MidiController connectBle 搜索到蓝牙设备，准备连接"
            )
            DebugPrinter.log(context, "搜索到蓝牙设备，准备连接")
            connectBluetoothDevice(blueDevice)
        }
    }

    /**
     * Clears deviceIds so scan results are no longer skipped, then scans, or first asks
     * BluetoothHelper to turn Bluetooth on.
     */
    @SuppressLint("MissingPermission")
    fun connectBle() {
        HandlerLogger.instance.sendToHandler("MidiController connectBle")
        DebugPrinter.log(context, "开始准备新蓝牙设备")
        deviceIds.clear()
        // 蓝牙未打开，请求开启
        if (!bluetoothAdapter.isEnabled) {
            // On success the method calls itself again and now takes the scan branch; notifyDone
            // runs whether or not Bluetooth was turned on.
            BluetoothHelper.requestEnable(context) { isOpen ->
                if (isOpen) {
                    HandlerLogger.instance.sendToHandler(
                        "MidiController connectBle 蓝牙已开启，继续连接"
                    )
                    DebugPrinter.log(context, "蓝牙已开启，继续连接")
                    connectBle()
                }
                BluetoothHelper.notifyDone(context)
            }
        } else {
            HandlerLogger.instance.sendToHandler(
                "MidiController connectBle 蓝牙已开启，准备搜索设备"
            )
            DebugPrinter.log(context, "蓝牙已开启，准备搜索设备")
            startBleScan()
        }
    }

    @SuppressLint("MissingPermission")
    fun startBleScan() {
        HandlerLogger.instance.sendToHandler(
            "MidiController connectBle Android系统大于23"
        )
        DebugPrinter.log(context, "Android系统大于23")

        val bluetoothScanner: BluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner

        val filters = mutableListOf<ScanFilter>()
        val filter = ScanFilter.Builder()
            // BLE MIDI专用服务UUID
            .setServiceUuid(ParcelUuid.fromString("03b80e5a-ede8-4b33-a751-6ce34ec4c700"))
            .build()
        filters.add(filter)
        // Low-latency mode scans at the highest duty cycle and keeps running until stopBleScan,
        // which a successful open calls.
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        if (bluetoothAdapter != null) {
            HandlerLogger.instance.sendToHandler("MidiController connectBle 开始搜索蓝牙midi设备")
            AppLogger.log("MidiController 开始搜索蓝牙midi设备")
            bluetoothScanner.startScan(filters, settings, scanCallback)
        }
    }

    @SuppressLint("MissingPermission")
    fun stopBleScan() {
        // Must be given the same scanCallback instance that startBleScan used, which is why it is
        // held in a single field.
        val bluetoothScanner = bluetoothAdapter.bluetoothLeScanner
        bluetoothScanner.stopScan(scanCallback)
    }

    @SuppressLint("MissingPermission")
    private fun connectBluetoothDevice(blueDevice: BluetoothDevice) {
        // The set is filled only by onDeviceAdded, so results arriving before then can each start
        // another open.
        if (deviceIds.isNotEmpty()) {
            HandlerLogger.instance.sendToHandler(
                "设备已连接，跳过: ${blueDevice.address}"
            )
            return
        }
        try {
            // The opened device is only kept in bluetoothDevice; its port reaches midiReceiver
            // through connectUsb once onDeviceAdded reports a matching device.
            midiManager?.openBluetoothDevice(blueDevice, { d ->
                if (d != null) {
                    bluetoothDevice?.close()
                    bluetoothDevice = d
                    HandlerLogger.instance.sendToHandler(
                        "MidiController connectBle 蓝牙设备连接成功"
                    )
                    DebugPrinter.log(context, "蓝牙设备连接成功")
                    // The scan stops only after a successful open; a null result leaves it running
                    // so later results can retry.
                    stopBleScan()
                } else {
                    HandlerLogger.instance.sendToHandler(
                        "MidiController connectBle 蓝牙设备为null"
                    )
                }
            }, null)
        } catch (e: Exception) {
            // Exceptions from openBluetoothDevice are logged and swallowed, leaving the scan
            // running.
            HandlerLogger.instance.sendToHandler(
                "MidiController connectBle 蓝牙设备连接失败 $e"
            )
            DebugPrinter.log(context, "蓝牙设备连接失败 $e")
            AppLogger.log("MIDI Blue connectErr $e")
        }
    }
}

/*
 * Turns Bluetooth adapter state-change broadcasts into a simple on/off callback. A broadcast whose
 * new state is STATE_OFF calls the callback with false, and one whose state is STATE_ON calls it
 * with true. Any other action or state does nothing.
 */
package com.dorrerix.musicai.device.midi.bluetooth

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.AppLogger

class BluetoothStateBroadcastReceive(val callBack: (Boolean) -> Unit) : BroadcastReceiver() {
    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED -> {
                // If the state extra is missing, the fallback is 0, which matches neither branch.
                // Intermediate states such as turning on or off are also ignored.
                when (intent.getIntExtra(
                    android.bluetooth.BluetoothAdapter.EXTRA_STATE,
                    0
                )) {
                    android.bluetooth.BluetoothAdapter.STATE_OFF -> {
                        AppLogger.i("BluetoothStateBroadcastReceive BluetoothAdapter.STATE_OFF")
                        // The callback runs before the log call, so an exception inside it skips
                        // that log line.
                        callBack(false)
                        AppLogger.log("MidiController 蓝牙关闭")
                    }

                    android.bluetooth.BluetoothAdapter.STATE_ON -> {
                        AppLogger.i("BluetoothStateBroadcastReceive BluetoothAdapter.STATE_ON")
                        callBack(true)
                        AppLogger.log("MidiController 蓝牙打开")
                    }
                }
            }
        }
    }
}

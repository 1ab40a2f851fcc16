/*
 * Holds a GATT connection, one of its services and one characteristic together as a single value.
 */
package kr.co.renlavel.otoplugble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

class TargetGattCharacteristic(
    val gatt: BluetoothGatt,
    val service: BluetoothGattService,
    val characteristic: BluetoothGattCharacteristic)

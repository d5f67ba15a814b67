/*
 * Shows each paired Bluetooth device as one row holding its name, and passes the device of a
 * tapped row to the listener given at construction. Rows inflate item_device, and the holder keeps
 * the row's name view. Nothing outside the list changes, so the devices shown are whatever the
 * list held when it was last bound.
 */
package adapters

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.threemenmorris.R

/** The paired Bluetooth devices of the lobby, one name per row; a tap picks the device. */
class DeviceListAdapter(
    private val context: Context,
    private val devices: ArrayList<BluetoothDevice>,
    private val listener: OnDeviceClickListener
) : RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder>() {

    /**
     * Implemented by the lobby, which receives the device behind the tapped row.
     */
    interface OnDeviceClickListener {
        fun onDeviceClick(device: BluetoothDevice)
    }

    class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvDeviceName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
        DeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_device, parent, false))

    // The lobby lists devices only after the Bluetooth permissions are granted.
    @SuppressLint("MissingPermission")
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // The device comes from the same index that RecyclerView binds, so the list must not
        // shrink between a notify call and the bind.
        val device = devices[position]
        // When the device reports no name (null), its hardware address is shown instead.
        holder.name.text = device.name ?: device.address
        // The click listener is set again on every bind, so a recycled row reports the device now
        // bound to it and not the one it showed before.
        holder.itemView.setOnClickListener { listener.onDeviceClick(device) }
    }

    override fun getItemCount(): Int = devices.size
}

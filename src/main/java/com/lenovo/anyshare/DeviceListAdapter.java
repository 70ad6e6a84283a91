/*
 * Backs a device list view with ApDevice rows. setDevices replaces the adapter's own list and asks
 * the view to redraw. getView then binds each row's name, its user icon and a type badge that
 * iconResourceFor picks from the device's OS and link type. Each row stores its device as its tag,
 * and DeviceClickListener reads that tag to pass clicks to the listener given at construction.
 * Views are looked up by resource name through ResourceHelper, so the item layout must hold views
 * named name, icon and type.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter
        extends BaseAdapter {

    /**
     * Raw list of devices. getDevice and getView cast each entry to ApDevice, so setDevices must
     * only be given ApDevice objects.
     */
    private List devices = new ArrayList();

    private Context context;

    /**
     * Layout resource id that is inflated for a new row when no recycled view is supplied.
     */
    private int itemLayout;

    /**
     * Package-visible so DeviceClickListener can reach it. When it is null, rows get no click
     * handler.
     */
    OnDeviceClickListener listener;

    public DeviceListAdapter(
            Context context,
            int itemLayoutId,
            OnDeviceClickListener listener) {
        this.context = context;
        this.itemLayout = itemLayoutId;
        this.listener = listener;
    }

    /**
     * The index must lie in 0..getCount()-1, because List.get rejects anything else.
     */
    public ApDevice getDevice(int index) {
        return (ApDevice) this.devices.get(index);
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen until the next setDevices call. An empty list clears every row.
     */
    public void setDevices(List apDevices) {
        Preconditions.checkNotNull(apDevices);
        this.devices.clear();
        this.devices.addAll(apDevices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not device identity.
        return position;
    }

    @Override
    public View getView(
            int position,
            View convertView,
            ViewGroup parent) {
        ApDevice device = (ApDevice) this.devices.get(position);
        // A recycled row is reused as it is; a new row is inflated only when convertView is null.
        if (convertView == null) {
            convertView = View.inflate(this.context, itemLayout, null);
        }
        // The tag must be set on every bind, recycled or not, because a reused row still holds the
        // device it showed before.
        convertView.setTag(device);
        
        if (this.listener != null) {
            // A new listener object is made on every bind, and it reads the device from the tag at
            // click time.
            convertView.setOnClickListener(new DeviceClickListener(this));
        }

        ((TextView) convertView.findViewById(
                ResourceHelper.getIdentifier(context, "id", "name"))).setText(device.getName());
        
        View userIconView = convertView.findViewById(ResourceHelper.getIdentifier(context, "id", "icon"));
        // An icon value of 9 selects the device's custom icon; any other value is passed to
        // UserIconUtil directly.
        if (device.getIcon() == 9) {
            userIconView.setBackgroundDrawable(UserIconUtil.getIcon(context, device.getCustomIcon()));
        } else {
            userIconView.setBackgroundDrawable(UserIconUtil.getIcon(context, device.getIcon()));
        }

        View typeView = convertView.findViewById(
                ResourceHelper.getIdentifier(context, "id", "type"));
        // Visibility is forced on at each bind, so a recycled row never keeps a hidden badge.
        typeView.setVisibility(View.VISIBLE);
        typeView.setBackgroundResource(iconResourceFor(device));

        ((TextView) convertView.findViewById(
                ResourceHelper.getIdentifier(context, "id", "name"))).setText(device.getName());
        return convertView;
    }

    /**
     * Picks the badge drawable id. In each OS branch a WIFI link wins, then WIDI, and any other
     * link type falls to the _lan variant. For example, an IOS device on WIDI gets
     * anyshare_scan_type_apple_widi. An OS type that the switch does not list keeps the plain
     * Android drawable set before the switch.
     */
    private int iconResourceFor(ApDevice device) {
        boolean isWidi;
        boolean isAp;
        int type = ResourceHelper.getIdentifier(this.context, "drawable",
                "anyshare_scan_type_android");
        switch (device.getOsType()) {
            case WINDOWS:
                isWidi = device.getLinkType().equals(LinkType.WIDI);
                isAp = device.getLinkType().equals(LinkType.WIFI);
                type = isAp ? ResourceHelper.getIdentifier(this.context, "drawable",
                        "anyshare_scan_type_pc")
                        : isWidi ? ResourceHelper.getIdentifier(this.context, "drawable",
                                "anyshare_scan_type_pc_widi")
                                : ResourceHelper.getIdentifier(this.context, "drawable",
                                        "anyshare_scan_type_pc_lan");
                break;
            case IOS:
                isWidi = device.getLinkType().equals(LinkType.WIDI);
                isAp = device.getLinkType().equals(LinkType.WIFI);
                type = isAp ? ResourceHelper.getIdentifier(this.context, "drawable",
                        "anyshare_scan_type_apple")
                        : isWidi ? ResourceHelper.getIdentifier(this.context, "drawable",
                                "anyshare_scan_type_apple_widi")
                                : ResourceHelper.getIdentifier(this.context, "drawable",
                                        "anyshare_scan_type_apple_lan");
                break;
            case WINPHONE:
                isWidi = device.getLinkType().equals(LinkType.WIDI);
                isAp = device.getLinkType().equals(LinkType.WIFI);
                type = isAp ? ResourceHelper.getIdentifier(this.context, "drawable",
                        "anyshare_scan_type_winphone")
                        : isWidi ? ResourceHelper.getIdentifier(this.context, "drawable",
                                "anyshare_scan_type_winphone_widi")
                                : ResourceHelper.getIdentifier(this.context, "drawable",
                                        "anyshare_scan_type_winphone_lan");
                break;
            case ANDROID:
                isWidi = device.getLinkType().equals(LinkType.WIDI);
                isAp = device.getLinkType().equals(LinkType.WIFI);
                type = isAp ? ResourceHelper.getIdentifier(this.context, "drawable",
                        "anyshare_scan_type_android")
                        : isWidi ? ResourceHelper.getIdentifier(this.context, "drawable",
                                "anyshare_scan_type_android_widi")
                                : ResourceHelper.getIdentifier(this.context, "drawable",
                                        "anyshare_scan_type_android_lan");
                break;
        }
        return type;
    }
}

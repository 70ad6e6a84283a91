/*
 * Parcelable record of a device as the device service reports it, including its services and MAC
 * entries. writeToParcel and readFromParcel must keep the same field order, because a Parcel is
 * read back in write order. toDevice converts the record to the Device2 that DeviceServiceApi
 * callers see. The add, update and remove service methods keep services keyed by their value
 * string.
 */
package com.lenovo.meplus.deviceservice;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SFDeviceInfo
    implements Parcelable
{
    public String sessionKey;
    public List<SFServiceInfo> services;
    public String address;
    public String brand;
    public Vector<MacsInfo> macs;
    /**
     * Bit mask that toDevice hands to Device2.setFlags. It is 0 until set or read from a Parcel.
     */
    private int version;
    public String extra;
    public String platform;
    public String model;
    public String ip;
    public String serialNumber;
    public String token;
    public String publicKey;
    public String state;
    public String type;
    public String mac;
    public String deviceId;
    public String deviceName;
    public String group;
    public int port;
    public String location;
    /**
     * Android uses this to rebuild instances from a Parcel through SFDeviceInfoCreator.
     */
    public static final Parcelable.Creator<SFDeviceInfo> CREATOR = new SFDeviceInfoCreator();
    public String ssid;

    public SFDeviceInfo()
    {
        // The defaults are port 20000, empty services and macs, and version 0. The Parcel
        // constructor sets the same defaults before reading.
        port = 20000;
        services = new Vector<>();
        macs = new Vector<>();
        version = 0;
    }

    public SFDeviceInfo(Parcel parcel)
    {
        port = 20000;
        services = new Vector<>();
        macs = new Vector<>();
        version = 0;
        readFromParcel(parcel);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field to one method
     * without the other shifts every later read.
     */
    private void readFromParcel(Parcel parcel)
    {
        serialNumber = parcel.readString();
        type = parcel.readString();
        state = parcel.readString();
        deviceId = parcel.readString();
        deviceName = parcel.readString();
        ip = parcel.readString();
        mac = parcel.readString();
        model = parcel.readString();
        brand = parcel.readString();
        address = parcel.readString();
        location = parcel.readString();
        sessionKey = parcel.readString();
        token = parcel.readString();
        extra = parcel.readString();
        group = parcel.readString();
        publicKey = parcel.readString();
        platform = parcel.readString();
        version = parcel.readInt();
        ssid = parcel.readString();
        port = parcel.readInt();
        // The services and MAC entries read here are appended to the lists the constructor just
        // created, so those lists start empty.
        Parcelable aparcelable[] = parcel.readParcelableArray(SFServiceInfo.class.getClassLoader());
        int i = aparcelable.length;
        for(int j = 0; j < i; j++)
        {
            SFServiceInfo sfserviceinfo = (SFServiceInfo)aparcelable[j];
            services.add(sfserviceinfo);
        }

        Parcelable aparcelable1[] = parcel.readParcelableArray(MacsInfo.class.getClassLoader());
        int k = aparcelable1.length;
        for(int l = 0; l < k; l++)
        {
            MacsInfo macsinfo = (MacsInfo)aparcelable1[l];
            macs.add(macsinfo);
        }

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Builds a new Device2. version becomes its flags. The state string maps case-insensitively to
     * ONLINE, LEAVE or BUSY, and anything else, including null, gives OFFLINE. The type string
     * maps to PHONE, PAD or PC, and anything else gives TV. Optional string fields are copied only
     * when non-null, and each service is copied into a new ServiceInfo.
     */
    public Device2 toDevice()
    {
        Device2 device2 = new Device2();
        device2.setDeviceId(deviceId);
        // For example, version 5 makes the device available and secure but not paired.
        device2.setFlags(version);
        if(ip != null)
        {
            device2.setModel(ip);
        }
        if(address != null)
        {
            device2.setDeviceName(address);
        }
        if(location != null)
        {
            device2.setDeviceType(location);
        }
        if("online".equalsIgnoreCase(state))
        {
            device2.setState(DeviceServiceManager.OnlineState.ONLINE);
        } else
        if("leave".equalsIgnoreCase(state))
        {
            device2.setState(DeviceServiceManager.OnlineState.LEAVE);
        } else
        if("busy".equalsIgnoreCase(state))
        {
            device2.setState(DeviceServiceManager.OnlineState.BUSY);
        } else
        {
            device2.setState(DeviceServiceManager.OnlineState.OFFLINE);
        }
        if("phone".equalsIgnoreCase(type))
        {
            device2.setChannel(Device2.DeviceType.PHONE);
        } else
        if("pad".equalsIgnoreCase(type))
        {
            device2.setChannel(Device2.DeviceType.PAD);
        } else
        if("pc".equalsIgnoreCase(type))
        {
            device2.setChannel(Device2.DeviceType.PC);
        } else
        {
            device2.setChannel(Device2.DeviceType.TV);
        }
        if(deviceName != null)
        {
            device2.setIp(deviceName);
        }
        if(group != null)
        {
            device2.setMac(group);
        }
        // macArray keeps the order of macs. With no MAC entries, setMacAddresses is not called and
        // the Device2 array stays null.
        if(macs != null && !macs.isEmpty())
        {
            String macArray[] = new String[macs.size()];
            for(int i = 0; i < macs.size(); i++)
            {
                macArray[i] = macs.get(i).getMac();
            }

            device2.setMacAddresses(macArray);
        }
        List<SFServiceInfo> list = getServices();
        for(int j = 0; j < list.size(); j++)
        {
            SFServiceInfo sfserviceinfo = list.get(j);
            ServiceInfo serviceinfo = new ServiceInfo();
            serviceinfo.setName(sfserviceinfo.getName());
            serviceinfo.setValue(sfserviceinfo.getValue());
            serviceinfo.setType(sfserviceinfo.getType());
            // Name, value, type and extra are copied field by field into new objects, so later
            // changes to this list do not reach the Device2.
            serviceinfo.setExtra(sfserviceinfo.getExtra());
            device2.addService(serviceinfo);
        }

        return device2;
    }

    /**
     * The alias (address field) is the name the device shows.
     */
    public DeviceInfo toDeviceInfo()
    {
        return new DeviceInfo(deviceId, address, type, state);
    }

    public void setVersion(int i)
    {
        version = i;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(serialNumber);
        parcel.writeString(type);
        parcel.writeString(state);
        parcel.writeString(deviceId);
        parcel.writeString(deviceName);
        parcel.writeString(ip);
        parcel.writeString(mac);
        parcel.writeString(model);
        parcel.writeString(brand);
        parcel.writeString(address);
        parcel.writeString(location);
        parcel.writeString(sessionKey);
        parcel.writeString(token);
        parcel.writeString(extra);
        parcel.writeString(group);
        parcel.writeString(publicKey);
        parcel.writeString(platform);
        parcel.writeInt(version);
        parcel.writeString(ssid);
        parcel.writeInt(port);
        // Writes services and then macs as Parcelable arrays, matching the read order in
        // readFromParcel.
        parcel.writeParcelableArray(services.toArray(new Parcelable[services.size()]), i);
        parcel.writeParcelableArray(macs.toArray(new Parcelable[macs.size()]), i);
    }

    /**
     * Appends only a non-null service with a non-empty value that no stored service shares. For
     * example, adding value a twice keeps one entry. Null services and empty values are dropped
     * silently.
     */
    public void addService(SFServiceInfo sfserviceinfo)
    {
        if(sfserviceinfo != null)
        {
            String serviceValue = sfserviceinfo.getValue();
            if(!TextUtils.isEmpty(serviceValue))
            {
                Iterator<SFServiceInfo> iterator = services.iterator();
                // The loop ends either by appending when the iterator runs out or by leaving the
                // method when a stored value equals the new one.
                do
                {
                    if(!iterator.hasNext())
                    {
                        services.add(sfserviceinfo);
                        return;
                    }
                } while(!serviceValue.equals(iterator.next().getValue()));
            }
        }
    }

    public void setExtra(String s)
    {
        extra = s;
    }

    public List<SFServiceInfo> getServices()
    {
        return services;
    }

    /**
     * Works like addService, but a service with a matching value is not replaced. Only its type is
     * overwritten with the new one, and its name, extra and other fields stay as they were.
     */
    public void updateService(SFServiceInfo sfserviceinfo)
    {
        if(sfserviceinfo != null)
        {
            String serviceValue = sfserviceinfo.getValue();
            if(!TextUtils.isEmpty(serviceValue))
            {
                Iterator<SFServiceInfo> iterator = services.iterator();
                SFServiceInfo existing;
                do
                {
                    if(!iterator.hasNext())
                    {
                        services.add(sfserviceinfo);
                        return;
                    }
                    existing = iterator.next();
                } while(!serviceValue.equals(existing.getValue()));
                existing.setType(sfserviceinfo.getType());
            }
        }
    }

    public void setState(String s)
    {
        state = s;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Removes the first stored service whose value equals the given one. Null services, empty
     * values and values with no match leave the list unchanged.
     */
    public void removeService(SFServiceInfo sfserviceinfo)
    {
        if(sfserviceinfo != null)
        {
            String serviceValue = sfserviceinfo.getValue();
            if(!TextUtils.isEmpty(serviceValue))
            {
                Iterator<SFServiceInfo> iterator = services.iterator();
                SFServiceInfo existing;
                do
                {
                    if(!iterator.hasNext())
                    {
                        return;
                    }
                    existing = iterator.next();
                } while(!serviceValue.equals(existing.getValue()));
                services.remove(existing);
            }
        }
    }

    public void setType(String s)
    {
        type = s;
    }

    public String getExtra()
    {
        return extra;
    }

}

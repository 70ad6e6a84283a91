package com.lenovo.meplus.deviceservice.webserver.servlet.message;

public interface DataStoreLocations {
    /** indicate that the data is all on the phone data store */
    int PHONE = -1;
    /** indicate that the data is all on the SIM card */
    int SIM = 0;
    /**
     * ALL is ~0x7E = -127 and NONE is ~0xFE = -255. Neither clashes with PHONE (-1) or the SIM
     * indices.
     */
    int SIM1 = 1;
    int SIM2 = 2;
    /** indicate that the data is all on the phone data store and all SIM cards */
    int ALL = ~0x7E;
    /** indicate that the data is neither on the phone data store nor the SIM card */
    int NONE = ~0xFE;
}

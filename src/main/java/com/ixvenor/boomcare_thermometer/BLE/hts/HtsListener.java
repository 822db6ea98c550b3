package com.ixvenor.boomcare_thermometer.BLE.hts;

import d.a.a.a.u1;

/**
 * Joins the measurement callback with the connection callbacks under a single type.
 */
interface HtsListener extends d.a.a.a.v2.b.a.b_2,u1 {

}

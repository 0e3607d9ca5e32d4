/*
 * Maps the Chinese labels for lifts, escalators, stairs, security checks and entrances to keys
 * ending in "_route"; every label here also appears in PoiTypeMap.
 */
package com.jalbemex.frm.utils;

import java.util.HashMap;

@SuppressWarnings({"serial"})
class RouteTypeMap extends HashMap {
    RouteTypeMap() {
        put("电梯", "elevator_route");
        put("自动扶梯", "escalator_route");
        put("楼梯", "stairs_route");
        put("安全检查", "anjian_route");
        put("国内出发安全检查", "anjian_route");
        put("国际出发安全检查", "anjian_route");
        put("出入口", "gate_route");
    }
}

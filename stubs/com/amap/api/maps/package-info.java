/**
 * Plain stand-in for the AMap map SDK (the real one is a map renderer backed by its maker's
 * servers, whose native engine cannot load on a JVM). Written from the app's calls: MapView is a
 * FrameLayout holding one AMap, which keeps the camera, map type, markers, polygons, listeners and
 * info-window adapter; the projection is Web Mercator with 256-pixel tiles. It draws no map.
 */
package com.amap.api.maps;

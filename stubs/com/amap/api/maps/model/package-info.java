/**
 * Plain stand-in for the AMap map SDK's model classes (the real SDK is a map renderer backed by
 * its maker's servers). Written from the app's calls: it keeps what the app hands it and draws no
 * map.
 */
package com.amap.api.maps.model;
